package com.unionpay.mobile.android.style;

/**
 * Sizes of the plug-in's pages, in pixels.
 */
public final class LayoutConstants {

    public static int defaultMargin = 24;
    public static int buttonHeight = 64;
}
