/*
 * Shared ARGB colour constants, each resolved once from a hex string by Color.parseColor when the
 * interface is initialised. Six-digit strings are fully opaque, and eight-digit strings carry a
 * leading alpha byte. Interface fields are implicitly public static final.
 */
package com.hm.playsdk.resource;

import android.graphics.Color;

/**
 * Description: 存储常用的颜色
 */
public interface ColorPalette {

    /**
     * 透明度
     */
    int colorWhite = Color.parseColor("#ffffff");//100%

    int colorWhite16 = Color.parseColor("#16ffffff");//9%

    /**
     * The first hex pair is alpha out of 255. Here 0x33 = 51, and 51/255 = 20%, which is the
     * percentage in the trailing comment.
     */
    int colorWhite20 = Color.parseColor("#33ffffff"); //20%
    int colorWhite30 = Color.parseColor("#4cffffff"); //30%
    int colorWhite40 = Color.parseColor("#66ffffff"); //40%
    int colorWhite50 = Color.parseColor("#80ffffff"); //50%
    int colorWhite60 = Color.parseColor("#99ffffff"); //60%
    int colorWhite63 = Color.parseColor("#a1ffffff");//63%
    int colorWhite80 = Color.parseColor("#ccffffff"); //80%
    int colorWhite90 = Color.parseColor("#e6ffffff"); //90%

    int colorBlack = Color.parseColor("#000000");//100%
    int colorBlack8 = Color.parseColor("#16000000"); //9%
    int colorBlack20 = Color.parseColor("#33000000"); //20%
    int colorBlack30 = Color.parseColor("#4c000000"); //30%
    int colorBlack65 = Color.parseColor("#A5000000"); //65%

    int colorBlack40 = Color.parseColor("#66000000"); //40%
    int colorBlack60 = Color.parseColor("#99000000"); //60%
    int colorBlack80 = Color.parseColor("#cc000000"); //80%
    int colorBlack90 = Color.parseColor("#e6000000"); //90%

    /**
     * textWhite and pureWhite resolve to the same opaque white as colorWhite.
     */
    int textWhite = Color.parseColor("#ffffff");
    int pureWhite = Color.parseColor("#ffffff");
    int colorGray = Color.parseColor("#4d4d4d");
    int colorBlue = Color.parseColor("#0061e9");
    int colorLightBlue = Color.parseColor("#3388ff");
    int colorDarkBlue = Color.parseColor("#01050d");
    int colorNavy = Color.parseColor("#000e2e");
    /**
     * The leading e6 is alpha 230 of 255, about 90%, so this dark blue is slightly see-through.
     */
    int colorTransparentBlue = Color.parseColor("#e6050c1a");
    /**
     * The leading ff makes this fully opaque, the same as giving only six digits.
     */
    int colorGreen = Color.parseColor("#ff28ab76");
    int colorDarkGray = Color.parseColor("#1f1f1f");


}
