// Stand-in (host): the phone's Bluetooth device under Robolectric, leading RFCOMM to the head unit.
package headunit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the head-unit stand-in: the phone's Bluetooth under Robolectric. The RFCOMM socket that
 * the app opens to a device leads to the HeadUnit at that address; where there is none, connecting
 * fails.
 */
@Implements(BluetoothDevice.class)
public class ShadowUnitDevice extends ShadowBluetoothDevice {

    private static final Map<String, HeadUnit> units = new ConcurrentHashMap<String, HeadUnit>();

    @RealObject
    private BluetoothDevice device;

    /** Puts the unit in reach, at its address. */
    public static void install(HeadUnit unit) {
        units.put(unit.address, unit);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowUnitSocket shadow = Shadow.extract(socket);
        shadow.unit = units.get(device.getAddress());
        return socket;
    }
}
