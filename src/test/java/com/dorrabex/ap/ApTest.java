/*
 * Checks AudioAp's and SystemAp's value conversions on their own, with no activity or link: the EQ
 * frequency bytes and their labels, EQ values shifted by eqRange, crossover labels, and SystemAp's
 * customer and model codes.
 */
package com.dorrabex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApTest {

    @Test
    public void audioApFormatsEqAndXoverValues() {
        AudioAp audio = new AudioAp();
        // The bytes are read low then high: 0xE8 + 0x03 × 256 = 1000.
        audio.setEqFreq(3, (byte) 0xE8, (byte) 0x03);
        assertEquals(1000, audio.eqFreq[3]);
        assertEquals("2kHz", audio.eqFreqToStringWithUnit((short) 2000));
        assertEquals("1.5kHz", audio.eqFreqToStringWithUnit((short) 1500));
        assertEquals("500Hz", audio.eqFreqToStringWithUnit((short) 500));
        assertEquals("2k", audio.eqFreqToString((short) 2000));
        assertEquals("1.5k", audio.eqFreqToString((short) 1500));
        assertEquals("500", audio.eqFreqToString((short) 500));

        // With a range of 12, a raw 0 becomes -12 and a value of 12 becomes 24 on the seek bar, so
        // the two conversions move by the range in opposite directions.
        audio.eqRange = 12;
        assertEquals(-12, audio.formatEqValueToNormal((byte) 0));
        assertEquals(24, audio.formatEqValueToSeekBar((byte) 12));

        assertEquals("THROUGH", audio.xoverFreqToStringWithUnit(0));
        assertEquals("2.5kHz", audio.xoverFreqToStringWithUnit(2500));
        assertEquals("80Hz", audio.xoverFreqToStringWithUnit(80));
        // Only 0 and 180 degrees have names; any other phase reads "N/A".
        assertEquals("NORMAL", audio.xoverPhaseToString(0));
        assertEquals("REVERSE", audio.xoverPhaseToString(180));
        assertEquals("N/A", audio.xoverPhaseToString(1));
    }

    @Test
    public void systemApCustomerCode() {
        SystemAp system = new SystemAp();
        // With no input, setCustomerCode yields code 35, the NORMAL model and no dual scheme.
        system.setCustomerCode();
        assertEquals(35, system.customerCode);
        assertEquals(SystemAp.MODEL_CODE.NORMAL, system.modelCode);
        assertFalse(system.dualScheme);
        system.setCustomerCodeToDefault();
        assertEquals(SystemAp.CUSTOMER_CODE.DEMO, system.customerCode);
    }
}
