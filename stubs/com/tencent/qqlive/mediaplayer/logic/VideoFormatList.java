// Stand-in for the closed TVK player engine: the file formats it can play, as file name endings.
package com.tencent.qqlive.mediaplayer.logic;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoFormatList {
    private static final ArrayList<String> formats = new ArrayList<String>(Arrays.asList("mp4"));

    public static ArrayList<String> getFormats() {
        return formats;
    }
}
