/*
 * Checks the device picker on its own, with no connection to the unit. The unit paired in
 * AppTestBase is listed from the start. The scan button starts discovery, found devices arrive by
 * broadcast, and picking one ends the screen with that device's address as its result.
 */
package com.dorrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeviceListActivityTest extends AppTestBase {

    @Test
    public void listsPairedAndFoundDevicesAndReturnsThePick() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, paired.getCount());
        // Each entry is the device name and its address on two lines.
        assertEquals("Car head unit\n" + unit.address, paired.getItemAtPosition(0));

        View scan = list.findViewById(R.id.button_scan);
        // While discovery runs, the scan button is gone and the title shows the scanning text.
        scan.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(list.getString(R.string.scanning), list.getTitle());

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(other).setName("Other unit");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // a paired device that the scan finds again is listed once
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Running the main looper lets the broadcasts be handled before the found list is counted.
        // The title then goes back to the select text.
        idle();
        assertEquals(1, found.getCount());
        assertEquals(list.getString(R.string.select_device), list.getTitle());

        // Picking an entry returns RESULT_OK with the address in EXTRA_DEVICE_ADDRESS, the extra
        // that startConnected hands back to MainActivity.
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("AA:BB:CC:DD:EE:FF",
                shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }
}
