/*
 * Holds the string keys used in player event bundles. It has getters for three of them, each
 * returning its matching constant.
 */
package com.hm.playsdk.handler.listener;

/**
 * 播放事件参数键
 *
 *
 */
public class PlayBundleKeys {

    public static final String WHAT_KEY = "what";
    public static final String EXTRA_KEY = "extra";
    public static final String CUR_DEF_KEY = "curDef";
    public static final String DEF_LIST_KEY = "defList";
    public static final String TYPE_KEY = "type";

    public static final String RESULT_TYPE_KEY = "resultType";

    public static String getWhatKey() {
        return WHAT_KEY;
    }

    public static String getExtraKey() {
        return EXTRA_KEY;
    }

    public static String getCurDefKey() {
        return CUR_DEF_KEY;
    }

}
