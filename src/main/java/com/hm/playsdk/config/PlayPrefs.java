/*
 * Reads and writes player settings in StorageUtil's persistent store, each under a fixed key with
 * a fallback default. Definition and scale are stored as strings and parsed to ints. The BI play
 * UUID reads as an empty string until generateBiPlayUuid has stored one.
 */
package com.hm.playsdk.config;

import android.text.TextUtils;

import com.lib.util.StorageUtil;

import java.util.UUID;

public class PlayPrefs {

    /**
     * 获取播放清晰度
     */
    public static int getPlayDefinition() {
        // A stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException; an empty value falls back to 1.
        final String def = StorageUtil.getPersistent("key_play_definition", "1");
        if (TextUtils.isEmpty(def)) {
            return 1;
        }
        if (def.length() > 0) {
            return Integer.parseInt(def);
        } else {
            return 1;
        }
    }

    public static int getPlayScale() {
        final String def = StorageUtil.getPersistent("key_play_scale", "0");
        if (TextUtils.isEmpty(def)) {
            return 0;
        }
        if (def.length() > 0) {
            return Integer.parseInt(def);
        } else {
            return 0;
        }
    }

    public static boolean isSkipTitleTrailer() {
        final String skip = StorageUtil.getPersistent("key_play_skipTitleTrailer", "1");
        if (TextUtils.isEmpty(skip)) {
            return true;// 默认开启
        }
        // Only an exact "0" turns skipping off; empty, "1" or any other text keeps it on.
        return !skip.equals("0");// != 0
    }

    /**
     * 直播的引导次数
     */
    public static int getLiveGuaidCount() {
        return StorageUtil.getPersistent("live_guaid_308", 0);
    }

    /**
     * 设置直播引导已经展示过
     */
    public static void markLiveGuaidShown() {
        // The guide count is only ever set to 1 here, so getLiveGuaidCount reads 0 before this
        // call and 1 after it.
        StorageUtil.putPersistent("live_guaid_308", 1);
    }

    /**
     * 生成用于bi上报进入播放器的uuid
     */
    public static void generateBiPlayUuid() {
        String uuid = UUID.randomUUID().toString();
        // Each call replaces the previous UUID, so reports made after a new call carry the new
        // value.
        StorageUtil.putPersistent("key_bi_play_uuid", uuid);
    }

    /**
     * 获取用于bi上报进入播放器的uuid
     */
    public static String getBiPlayUuid() {
        return StorageUtil.getPersistent("key_bi_play_uuid", "");
    }
}
