// Stand-in for the outside image loader library (com.nostra13 universal-image-loader, modified copy): global switch that turns corner rounding off.
package com.nostra13.universalimageloader.utils;

public class UilNoRound {
    /** True: CornerAdapterBitmapDisplayer shows bitmaps with square corners. */
    public static boolean isNoRound = false;
}
