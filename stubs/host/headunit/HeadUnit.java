// Stand-in (a device): the car head unit that the app remote-controls.
package headunit;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the car head unit. The unit is a device, so it is not rebuilt: this plain
 * stand-in speaks the app's frames (0xAA 0x55 LEN DATA CRC, CRC-8 with polynomial 0x07 over LEN
 * and DATA) with its own encoder and decoder, keeps a unit's state and answers from it. The app
 * reaches it through the phone's Bluetooth under Robolectric: ShadowUnitDevice wires the RFCOMM
 * socket that the app opens to the unit at that address. It keeps every frame the app sent, and
 * its user may send any frame, as a person at the unit would.
 */
public class HeadUnit {

    public final String address;
    public final String name;

    // the unit's functions (0x0A: radio, usb, bt music, aux; setup) and setup bits (0x0B)
    public int[] functions = {0xC5, 0x00, 0x02};
    public int[] setup = {0x47, 0x01};
    public int disc = 0;
    public int usb = 1;
    public int sd = 0;
    public int mute = 0;
    public int volume = 12;
    public int source = 1;
    public int mainView = 0xA0;
    // time alignment: max, delay range and step, the gain steps; car size, delays, phases
    public int alignmentMax = 6;
    public int delayRange = 1000;
    public int delayStep = 10;
    public int[] gains = {-6, -5, -4, -3, -2, -1, 0};
    public int car = 0;
    public int[] delays = {0, 0, 0, 0, 0, 0};
    public int[] phases = {0, 0, 0, 0, 0, 0};

    private final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
    private OutputStream toApp;
    private Thread reader;

    public HeadUnit(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The DATA of every frame that the app sent, oldest first. */
    public List<byte[]> received() {
        return received;
    }

    public synchronized boolean isConnected() {
        return toApp != null;
    }

    /** The app opened its link to the unit: the unit greets it (the handshake) and listens. */
    synchronized void connected(final OutputStream toApp, final InputStream fromApp) {
        this.toApp = toApp;
        reader = new Thread(new Runnable() {
            public void run() {
                // this thread writes first: a pipe's reader fails once its last writer has ended
                try {
                    send(0x01);
                } catch (IllegalStateException e) {
                    return;
                }
                readFrames(new DataInputStream(fromApp));
                // the link ended, at either side
                synchronized (HeadUnit.this) {
                    if (HeadUnit.this.toApp == toApp) {
                        disconnect();
                    }
                }
            }
        }, "head unit " + address);
        reader.setDaemon(true);
        reader.start();
    }

    /** The unit leaves: the app's side of the link ends. */
    public synchronized void disconnect() {
        if (toApp == null) {
            return;
        }
        try {
            toApp.close();
        } catch (IOException e) {
            // already closed
        }
        toApp = null;
        reader.interrupt();
    }

    /** Sends one frame around DATA = the given bytes. */
    public synchronized void send(int... data) {
        if (toApp == null) {
            throw new IllegalStateException("the unit is not connected");
        }
        try {
            toApp.write(frame(data));
            toApp.flush();
        } catch (IOException e) {
            throw new IllegalStateException("the link is gone", e);
        }
    }

    /** The frame around DATA. */
    public static byte[] frame(int... data) {
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        frame[frame.length - 1] = (byte) crc(frame, 2, data.length + 1);
        return frame;
    }

    private static int crc(byte[] bytes, int from, int count) {
        int crc = 0;
        for (int i = from; i < from + count; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private void readFrames(DataInputStream in) {
        try {
            while (true) {
                if (in.readUnsignedByte() != 0xAA || in.readUnsignedByte() != 0x55) {
                    continue;
                }
                byte[] frame = new byte[in.readUnsignedByte() + 4];
                frame[2] = (byte) (frame.length - 4);
                in.readFully(frame, 3, frame.length - 3);
                if ((frame[frame.length - 1] & 0xFF) != crc(frame, 2, frame.length - 3)) {
                    continue;
                }
                byte[] data = new byte[frame.length - 4];
                System.arraycopy(frame, 3, data, 0, data.length);
                received.add(data);
                answer(data);
            }
        } catch (IOException | IllegalStateException e) {
            // the link ended
        }
    }

    private synchronized void answer(byte[] data) {
        if (data.length == 0) {
            return;
        }
        switch (data[0]) {
            case 0x01: // the app's handshake: the unit tells all it has
                send(0x0A, functions[0], functions[1], functions[2]);
                send(0x0B, setup[0], setup[1]);
                send(0x09, disc, usb, sd);
                send(0x06, mute);
                send(0x07, volume);
                send(0x08, source);
                int[] ranges = new int[6 + gains.length];
                ranges[0] = 0x10;
                ranges[1] = alignmentMax;
                ranges[2] = delayRange & 0xFF;
                ranges[3] = delayRange >> 8;
                ranges[4] = delayStep;
                ranges[5] = gains.length;
                System.arraycopy(gains, 0, ranges, 6, gains.length);
                send(ranges);
                int[] all = new int[20];
                all[0] = 0x14;
                all[1] = car;
                for (int ch = 0; ch < 6; ch++) {
                    all[2 + 2 * ch] = delays[ch] & 0xFF;
                    all[3 + 2 * ch] = delays[ch] >> 8;
                    all[14 + ch] = phases[ch];
                }
                send(all);
                mainView = 0xA0;
                send(0x04, mainView);
                break;
            case 0x03: // a key: 0x5B leaves the setting view
                if ((data[1] & 0xFF) == 0x5B) {
                    send(0x05, 0xFE);
                }
                break;
            case 0x04: // main view
                mainView = data[1] & 0xFF;
                send(0x04, mainView);
                if (mainView >= 1 && mainView <= 8) {
                    source = mainView;
                    send(0x08, source);
                }
                break;
            case 0x05: // sub view
                send(0x05, data[1] & 0xFF);
                break;
            case 0x06: // mute toggles
                mute ^= 1;
                send(0x06, mute);
                break;
            case 0x07:
                volume = data[1] & 0xFF;
                send(0x07, volume);
                break;
            default:
                break;
        }
    }
}
