package com.unionpay.mobile.android.style;

/**
 * Text sizes of the plug-in's pages, in sp.
 */
public final class TextConstants {

    public static float normalSize = 16.0F;
    public static float smallSize = 13.0F;
}
