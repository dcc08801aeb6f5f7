package com.dorrabex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The frame rules that every command from the unit rests on, in the app's own BluetoothManager. */
public class BluetoothManagerTest extends AppTestBase {

    @Test
    public void framesAreTakenWholeFromReadsOfAnySize() {
        startConnected();
        BluetoothManager manager = BluetoothManager.getInstance();
        // volume 25, CRC-8 0xF2 over LEN and DATA, split across three reads
        manager.analyzeCommand(bytes(0xAA));
        manager.analyzeCommand(bytes(0x55, 0x02, 0x07));
        assertEquals(12, saved("volume.value"));
        manager.analyzeCommand(bytes(0x19, 0xF2));
        assertEquals(25, saved("volume.value"));

        // two frames in one read: mute on, volume 30
        manager.analyzeCommand(bytes(0xAA, 0x55, 0x02, 0x06, 0x01, 0xAF, 0xAA, 0x55, 0x02, 0x07, 0x1E, 0xE7));
        assertEquals(1, saved("mute.value"));
        assertEquals(30, saved("volume.value"));
    }

    @Test
    public void badFramesAndStrayBytesAreDropped() {
        startConnected();
        BluetoothManager manager = BluetoothManager.getInstance();
        // volume 33 with a wrong CRC, then stray bytes and an empty frame, then mute on
        manager.analyzeCommand(bytes(0xAA, 0x55, 0x02, 0x07, 0x21, 0x5B, 0x00, 0x13, 0xAA, 0x55, 0x00, 0x00));
        manager.analyzeCommand(bytes(0xAA, 0x55, 0x02, 0x06, 0x01, 0xAF));
        assertEquals(12, saved("volume.value"));
        assertEquals(1, saved("mute.value"));
    }
}
