package com.dorrabex.utils;

public class FontUtils {

    public static final int FONT_TYPE_ZEKTONFREE = 0;
    public static final int FONT_TYPE_ROBOTO_REGULAR = 1;

    private static int m_nFontType = FONT_TYPE_ROBOTO_REGULAR;

    /** Keeps the font type that the screens are to use. */
    public static void setCustomFont(int fontType) {
        m_nFontType = fontType;
    }
}
