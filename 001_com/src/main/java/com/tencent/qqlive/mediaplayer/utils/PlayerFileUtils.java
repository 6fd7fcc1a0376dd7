package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;

public class PlayerFileUtils {
    /** The app's files folder, or null without a context. */
    public static File getFilesDir(Context context) {
        return context == null ? null : context.getFilesDir();
    }
}
