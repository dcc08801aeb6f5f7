/*
 * Keeps device-wide flags and identity codes as public fields. These are feature-support bytes,
 * the current main and sub view ids, a customer code, and the model code and scheme flag derived
 * from it. setCustomerCode assigns a fixed customer code, then picks modelCode and, for two of the
 * codes, sets dualScheme. setCustomerCodeToDefault only resets customerCode, so the derived fields
 * keep whatever the last setCustomerCode left.
 */
package com.dorrabex.ap;

import android.util.Log;

public class SystemAp {

    private final static String TAG = "SystemAp";

    /*
   * model range 
   */

    public class MODEL_CODE {
        public final static byte NORMAL = 0;
        public final static byte NAKAMICHI_711 = 3;

    }
     /**
      * Only the first branch sets dualScheme, and no branch clears it, so it stays true once set
      * and otherwise keeps its default false.
      */
     public void setCustomerCode() {
       
        // 35 matches none of the CUSTOMER_CODE constants, which run 0 to 33, so the else branch
        // below runs: modelCode becomes NORMAL and dualScheme is left as it was.
        customerCode = 35;
        if (customerCode == CUSTOMER_CODE.AXXERA||customerCode == CUSTOMER_CODE.DUAL) {
            modelCode = MODEL_CODE.NORMAL;
             dualScheme = true;

             Log.d(TAG, "BuildConfig.BUILD_CODE DUAL");

        } else if (customerCode == CUSTOMER_CODE.NAKAMICHI) {
            modelCode = MODEL_CODE.NAKAMICHI_711;
            Log.d(TAG, "BuildConfig.BUILD_CODE VENDORX");
        }else {
            modelCode = MODEL_CODE.NORMAL;
            Log.d(TAG, "BuildConfig.BUILD_CODE NORMAL");
        }
       
    }
      /**
       * Sets the DEMO code 0 without rerunning the branch logic, so modelCode and dualScheme are
       * not updated to match.
       */
      public void setCustomerCodeToDefault() {
        customerCode = CUSTOMER_CODE.DEMO;
    }

    public byte supportEq;
    public byte supportMhl;

    public byte supportSd;
    public byte supportCard;
    public byte supportUsb;

    public byte supportAvIn;
    public byte supportAvIn1;
    public byte supportAvIn2;
    public byte supportTv;
    public byte supportIsdbt;
    public byte supportRadio;
    public byte supportSxm;
    public byte supportSxmSimple;
    public byte supportAuxIn;
    public byte supportAuxInF;
    public byte supportAuxInR;
    public byte supportBtMusic;
    public byte supportUsbAudio;
    public byte supportUsbVideo;
    public byte supportDvbt;
    public byte supportDisc;
    public byte supportSetup;
    public byte supportSdCard;

    public byte currentMainViewId;
    public byte currentSubViewId;

    public byte customerCode;
    public byte modelCode;
    public byte supportGps;
    /**
     * Byte constants compared against customerCode in setCustomerCode. Only three of them are
     * checked there, and every other code falls to the NORMAL model.
     */
    public class CUSTOMER_CODE {
        public static final byte AXXERA =1;
        public static final byte NAKAMICHI =2;
        public static final byte HURRICANE = 3;
        public static final byte SANSUI = 4;
        public static final byte PROLOGY =5;
        public static final byte NAPOLI = 6;
        public static final byte B52 = 7;
        public static final byte WORLDTECH =8;
        public static final byte SOUNDSTREAM = 9;
        public static final byte XOMAX = 10;
        public static final byte PYLE = 11;
        public static final byte POWERACOUSTIK = 12;
        public static final byte XOVISION =13;
        public static final byte BLAUPUNKT = 14;
        public static final byte DECCON = 15;
        public static final byte DUAL =16;
        public static final byte STEELPRO = 17;
        public static final byte CALIBER = 18;
        public static final byte SPJ =19;
        public static final byte AMERICAN_MUSCLE =20;
        public static final byte WANTO =21;
        public static final byte HINO = 22;
        public static final byte POLARPANDER = 23;
        public static final byte DNS = 24;
        public static final byte PRICOL =25;
        public static final byte UNPLUG = 26;
        public static final byte MAXIS = 27;
        public static final byte BOSS =28;
        public static final byte CADENCE = 29;
        public static final byte AAC = 30;
        public static final byte CYCLONE= 31;
          public static final byte CARDIO = 32;
        public static final byte FLIPKART = 33;
        public static final byte DEMO = 0;
    }
    public boolean dualScheme;
}
