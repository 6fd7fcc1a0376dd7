// Stand-in for the closed device id (mid) service: a random id kept in the app's preferences.
package com.tencent.mid.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MidService {
    private static String requestUrl;

    public static void setMidRequestUrl(String url) {
        requestUrl = url;
    }

    public static synchronized String getMid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mid_stand_in", Context.MODE_PRIVATE);
        String mid = sp.getString("mid", null);
        if (mid == null) {
            mid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("mid", mid).apply();
        }
        return mid;
    }
}
