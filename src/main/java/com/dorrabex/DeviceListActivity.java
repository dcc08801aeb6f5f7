/*
 * Shows two lists and returns the tapped row's address as its result. Paired devices are filled in
 * once in onCreate, and unpaired ones are added as a scan reports them. A scan starts only when
 * the scan button is tapped. A receiver, registered in onCreate and removed in onDestroy, adds
 * each device found and restores the title when the scan ends. Both lists share one click
 * listener, which stops any scan, cuts the address from the end of the row's text and finishes
 * with RESULT_OK.
 */
package com.dorrabex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and those that a scan finds. A tap on one returns its address to
 * the caller as EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    // a MAC address ends each row: "name\n00:11:22:33:44:55"
    private static final int ADDRESS_LENGTH = 17;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // the result is CANCELED if the user backs out
        setResult(Activity.RESULT_CANCELED);

        // The button is hidden after one tap, so this screen offers a single scan.
        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                v.setVisibility(View.GONE);
            }
        });

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The registerReceiver form with flags exists from API 33. RECEIVER_NOT_EXPORTED keeps
        // other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        // Each paired device becomes a row in the form name, newline, address, which the click
        // listener depends on.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs on the adapter, not on this screen, so a scan still running is stopped
        // here.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setTitle(R.string.scanning);
        // A scan that is already running is cancelled and then started again.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Discovery is stopped before the caller connects, because a running scan slows a
            // connection.
            mBtAdapter.cancelDiscovery();
            String info = ((TextView) v).getText().toString();
            // The address is the row's last 17 characters. Example: "Unit\nAA:BB:CC:DD:EE:FF"
            // gives "AA:BB:CC:DD:EE:FF".
            String address = info.substring(info.length() - ADDRESS_LENGTH);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // the devices that a scan finds, and its end
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already in the paired list, so only unbonded ones are added.
                // Nothing here checks for a device that is reported twice.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Restores the title that doDiscovery replaced with the scanning text.
                setTitle(R.string.select_device);
            }
        }
    };
}
