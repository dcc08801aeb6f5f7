/*
 * Holds the audio settings state for crossover, time alignment, volume and equalizer as public
 * fields, alongside integer code tables for each setting and a few conversion helpers. Callers
 * read and write the fields directly. The methods only rebuild a two-byte equalizer frequency into
 * eqFreq, shift equalizer levels between a signed form and a zero-based slider form using eqRange,
 * and turn frequency and phase numbers into display text. No method reads the crossover value
 * fields or lists, so their contents come entirely from callers.
 */
package com.dorrabex.ap;

import java.util.ArrayList;

public class AudioAp {
    
    private final String TAG = "audio_ap";

    //xover setting
    public static final class XOVER_TYPE {
        public static final int XOVER_TYPE_X2W = 0;
        public static final int XOVER_TYPE_X3W = 1;
    }
    
    public static final class XOVER_SPEAKER_TYPE {
        public static final int XOVER_SPEAKER_FRONT = 0;
        public static final int XOVER_SPEAKER_REAR = 1;
        public static final int XOVER_SPEAKER_SWF = 2;
    }
    
    public static final class XOVER_3W_TYPE {
        public static final int XOVER_TYPE_X3W_TMW = 0;
        public static final int XOVER_TYPE_X3W_MTW = 1;
    }
    
    public static final class SPEAKER_PHASE {
        public static final int ANGLE_0 = 0;
        public static final int ANGLE_180 = 1;
    }

    /**
     * Item codes 0 to 11. The twelve per-speaker value fields and lists below follow this same
     * order, ending with gain at 10 and phase at 11.
     */
    public static final class XOVER_ITEM_TYPE {
        public static final int XOVER_TWEETER_FRQ = 0;
        public static final int XOVER_TWEETER_SLOPE = 1;
        public static final int XOVER_TWEETER_GAIN_LEFT = 2;
        public static final int XOVER_TWEETER_GAIN_RIGHT = 3;
        public static final int XOVER_HPF_FRQ = 4;
        public static final int XOVER_HPF_SLOPE = 5;
        public static final int XOVER_HPF_GAIN = 6;
        public static final int XOVER_LPF_FRQ = 7;
        public static final int XOVER_LPF_SLOPE = 8;
        public static final int XOVER_LPF_GAIN = 9;
        public static final int XOVER_GAIN = 10;
        public static final int XOVER_PHASE = 11;
    }

    /**
     * These are byte fields, while the code classes above declare int constants, so assigning one
     * of those codes here needs an explicit cast.
     */
    public byte xoverType;
    public byte xover3WType;
    /**
     * Seventy-two labels in six blocks of twelve. The first three blocks, whose labels carry
     * front, rear and subwoofer prefixes, are the two-way set, and the last three are the
     * three-way set. The first ten entries of each block follow XOVER_ITEM_TYPE order.
     */
    public static final String xoverLabel[] = {
        //xover_type_2w
         "TWEETER FRQ", "TWEETER SLOPE", "TWEETER GAIN LEFT", "TWEETER GAIN RIGHT", "F-HPF FRQ", "F-HPF SLOPE",
         "F-HPF GAIN", "F-LPF FRQ", "F-LPF SLOPE", "F-LPF GAIN", "PHASE", "GAIN",
         "TWEETER FRQ", "TWEETER SLOPE", "TWEETER GAIN LEFT", "TWEETER GAIN RIGHT", "R-HPF FRQ", "R-HPF SLOPE",
         "R-HPF GAIN", "R-LPF FRQ", "R-LPF SLOPE", "R-LPF GAIN", "PHASE", "GAIN",
         "TWEETER FRQ", "TWEETER SLOPE", "TWEETER GAIN LEFT", "TWEETER GAIN RIGHT", "SW HPF FRQ", "SW HPF SLOPE",
         "SW HPF GAIN", "SW LPF FRQ", "SW LPF SLOPE", "SW LPF GAIN", "SW LPF PHASE", "GAIN",

         //xover_type_3w
         "TWEETER FRQ", "SLOPE", "GAIN LEFT", "GAIN RIGHT", "HPF FRQ", "HPF SLOPE", "HPF GAIN", "LPF FRQ", "LPF SLOPE", "LPF GAIN",
         "PHASE", "GAIN",
         "TWEETER FRQ", "SLOPE", "GAIN LEFT", "GAIN RIGHT", "HPF FRQ", "HPF SLOPE", "HPF GAIN", "LPF FRQ", "LPF SLOPE", "LPF GAIN",
         "PHASE", "GAIN",
         "TWEETER FRQ", "SLOPE", "GAIN LEFT", "GAIN RIGHT", "HPF FRQ", "HPF SLOPE", "HPF GAIN", "LPF FRQ",
         "LPF SLOPE", "LPF GAIN", "PHASE", "GAIN",
     };

    public byte xoverSpeakerType;
    /**
     * Front-speaker value per crossover item, one field per XOVER_ITEM_TYPE code in the same
     * order. The rear and subwoofer groups below repeat this layout.
     */
    public int frontSpeakerTweeterFrqValue;
    public int frontSpeakerTweeterSlopeValue;
    public int frontSpeakerTweeterGainLeftValue;
    public int frontSpeakerTweeterGainRightValue;
    public int frontSpeakerHpfFrqValue;
    public int frontSpeakerHpfSlopeValue;
    public int frontSpeakerHpfGainValue;
    public int frontSpeakerLpfFrqValue;
    public int frontSpeakerLpfSlopeValue;
    public int frontSpeakerLpfGainValue;
    public int frontSpeakerGainValue;
    public int frontSpeakerPhaseValue;

    public int rearSpeakerTweeterFrqValue;
    public int rearSpeakerTweeterSlopeValue;
    public int rearSpeakerTweeterGainLeftValue;
    public int rearSpeakerTweeterGainRightValue;
    public int rearSpeakerHpfFrqValue;
    public int rearSpeakerHpfSlopeValue;
    public int rearSpeakerHpfGainValue;
    public int rearSpeakerLpfFrqValue;
    public int rearSpeakerLpfSlopeValue;
    public int rearSpeakerLpfGainValue;
    public int rearSpeakerGainValue;
    public int rearSpeakerPhaseValue;

    public int swfSpeakerTweeterFrqValue;
    public int swfSpeakerTweeterSlopeValue;
    public int swfSpeakerTweeterGainLeftValue;
    public int swfSpeakerTweeterGainRightValue;
    public int swfSpeakerHpfFrqValue;
    public int swfSpeakerHpfSlopeValue;
    public int swfSpeakerHpfGainValue;
    public int swfSpeakerLpfFrqValue;
    public int swfSpeakerLpfSlopeValue;
    public int swfSpeakerLpfGainValue;
    public int swfSpeakerGainValue;
    public int swfSpeakerPhaseValue;

    /**
     * One list per value field above, with the same naming and order. Every list starts empty, and
     * nothing in this class adds to it.
     */
    public ArrayList<Integer> frontSpeakerTweeterFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerTweeterSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerTweeterGainLeftArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerTweeterGainRightArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerHpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerHpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerHpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerLpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerLpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerLpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> frontSpeakerPhaseArray = new ArrayList<Integer>();

    public ArrayList<Integer> rearSpeakerTweeterFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerTweeterSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerTweeterGainLeftArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerTweeterGainRightArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerHpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerHpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerHpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerLpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerLpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerLpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> rearSpeakerPhaseArray = new ArrayList<Integer>();

    public ArrayList<Integer> swfSpeakerTweeterFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerTweeterSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerTweeterGainLeftArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerTweeterGainRightArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerHpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerHpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerHpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerLpfFrqArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerLpfSlopeArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerLpfGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerGainArray = new ArrayList<Integer>();
    public ArrayList<Integer> swfSpeakerPhaseArray = new ArrayList<Integer>();

    public static final class ALIGNMENT_CAR_TYPE {
        public final static int ALIGNMENT_SMALL_CAR = 0;
        public final static int ALIGNMENT_MID_CAR = 1;
        public final static int ALIGNMENT_LARGE_CAR = 2;
    }
    
    public byte alignmentCarType;
    public byte alignmentMax;
    public short alignmentDelayRange;
    public byte alignmentDelayStep;
    public byte alignmentGainRangeMax;
    public static final class ALIGNMENT_UNIT_TYPE {
        public static final int ALIGNMENT_UNIT_MS = 0;
        public static final int ALIGNMENT_UNIT_CM = 1;
        public static final int ALIGNMENT_UNIT_INCH = 2;
    }
    
    public byte alignmentUnitType;
    
    public static final class ALIGNMENT_SPEAKER {
        public static final int FRONT_LEFT = 0;
        public static final int FRONT_RIGHT = 1;
        public static final int REAR_LEFT = 2;
        public static final int REAR_RIGHT = 3;
        public static final int SWF_LEFT = 4;
        public static final int SWF_RIGHT = 5;
    }
    
    public final String speaker_selected = "XOVER_SELECTED_SPEAKER";

    /**
     * Sizes the four per-speaker alignment arrays. Six matches the ALIGNMENT_SPEAKER codes 0 to 5,
     * so any of those codes indexes them in range.
     */
    private final int MAX_ALIGNMENT_DELAY = 6;
    /**
     * Capacity of the equalizer band arrays, so valid band indices run 0 to 30. eqNum is kept
     * separately and is not checked against this bound here.
     */
    private final int MAX_EQ_VALUE = 31;
    
    public short[] alignmentDelay = new short[MAX_ALIGNMENT_DELAY];
    public byte[] alignmentPhase = new byte[MAX_ALIGNMENT_DELAY];
    public byte[] alignmentPhaseEnable = new byte[MAX_ALIGNMENT_DELAY];
    /**
     * Starts empty, unlike the fixed-size alignment arrays around it.
     */
    public ArrayList<Byte> alignmentGainRange = new ArrayList<Byte>();
    public byte[] alignmentGainValue = new byte[MAX_ALIGNMENT_DELAY];

    public byte vol;
    public static final class EQ_TYPE {
        public static final int EQ_USER = 0;
        public static final int EQ_FLAT = 1;
        public static final int EQ_CLASSIC = 2;
        public static final int EQ_ROCK = 3;
        public static final int EQ_POP = 4;
        public static final int EQ_JAZZ = 5;
        public static final int EQ_ELECTRIC = 6;
        public static final int EQ_COUNTRY = 7;
        public static final int EQ_NATURAL = 8;
        public static final int EQ_EASY = 9;
        public static final int EQ_TOP40 = 10;
        public static final int EQ_POWERFUL = 11;
    }
    
    public byte eqType;
    public short[] eqFreq = new short[MAX_EQ_VALUE];
    public byte[] eqValue = new byte[MAX_EQ_VALUE];	
    public byte eqNum;
    /**
     * Offset between the slider form and the signed form of a level, read by formatEqValueToNormal
     * and formatEqValueToSeekBar.
     */
    public byte eqRange;
    
    /**
     * Rebuilds one band frequency from two bytes, low byte first. index must be 0 to 30, or the
     * array store throws ArrayIndexOutOfBoundsException.
     */
    public void setEqFreq(int index, byte lowByte, byte highByte) {    
        // Masking with 0xff stops a byte such as (byte)0xE8 from sign-extending to a negative int,
        // so low 0xE8 with high 0x03 gives 0x03E8, which is 1000. A high byte of 0x80 or more
        // makes the short cast negative.
        eqFreq[index] = (short) (((highByte & 0xff) << 8) +  (lowByte & 0xff));
    }
    
    /**
     * Formats a band frequency for display. Values of 1000 and up become kilohertz: whole values
     * use integer division (2000 gives 2kHz) and others use float division (12500 gives 12.5kHz).
     * Values below 1000 stay in Hz, including negative shorts.
     */
    public String eqFreqToStringWithUnit(short freq) {
        String freqStr;
                    
        if (freq >= 1000) {
            if (freq % 1000 == 0) {
                freqStr = freq / 1000 + "kHz";
            } else {
                freqStr = freq / 1000.0f + "kHz";
            }
        } else {
            freqStr = freq + "Hz";
        }
        
        return freqStr;
    }
    
    /**
     * Same branching as eqFreqToStringWithUnit, but with only a k suffix or no suffix at all: 1500
     * gives 1.5k and 125 gives 125.
     */
    public String eqFreqToString(short freq) {
        String freqStr;
                    
        if (freq >= 1000) {
            if (freq % 1000 == 0) {
                freqStr = freq / 1000 + "k";
            } else {
                freqStr = freq / 1000.0f + "k";
            }
        } else {
            freqStr = freq + "";
        }
        
        return freqStr;
    }

    /**
     * Turns a zero-based slider position into a signed level by subtracting eqRange. With eqRange
     * 12, position 0 gives -12 and position 24 gives 12.
     */
    public byte formatEqValueToNormal(byte value) {
        return (byte)(value - eqRange);
    }
    
    /**
     * Inverse of formatEqValueToNormal, adding eqRange back, so level -12 with eqRange 12 becomes
     * position 0. The byte cast wraps any sum outside -128 to 127.
     */
    public byte formatEqValueToSeekBar(byte value) {
        return (byte)(value + eqRange);
    }
        
    /**
     * Like the equalizer formatter, but for int crossover frequencies, and 0 shows as THROUGH. The
     * 1000-and-up test runs first, so only an exact 0 reaches that case, while 80 gives 80Hz and
     * 2500 gives 2.5kHz.
     */
    public String xoverFreqToStringWithUnit(int freq) {

        String freqStr;
                    
        if (freq >= 1000) {
            if (freq % 1000 == 0) {
                freqStr = freq / 1000 + "kHz";
            } else {
                freqStr = freq / 1000.0f + "kHz";
            }
        } else if (freq == 0) {
            freqStr = "THROUGH";    
        } else {
            freqStr = freq + "Hz";
        }
        
        return freqStr;
    }
    /**
     * Takes a phase in degrees: 0 gives NORMAL and 180 gives REVERSE. The SPEAKER_PHASE codes are
     * 0 and 1, so passing ANGLE_180 unchanged yields N/A rather than REVERSE.
     */
    public String xoverPhaseToString(int phase) {

        String phaseStr;
                    
        if (phase == 0) {
            phaseStr = "NORMAL";
        } else if (phase ==180) {
            phaseStr = "REVERSE";
        } else {
            phaseStr = "N/A";
        }
        
        return phaseStr;
    }

}
