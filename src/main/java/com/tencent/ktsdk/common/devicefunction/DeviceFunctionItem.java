/*
 * Holds the key names and flag values for per-device feature settings, plus a record of those
 * settings with default values. DeviceFunctionManager uses each key string both to read the
 * server's "data" object and as the key it stores the value under, so a key string must match the
 * server's field name exactly.
 */
package com.tencent.ktsdk.common.devicefunction;

public class DeviceFunctionItem {


    /**
     * The three SUPPORT_FUNCTION_* values form a tri-state: -1 means the value is unset, 0 means
     * not supported, and 1 means supported.
     */
    public static final int SUPPORT_FUNCTION_DEFAULT = -1;

    //不支持
    public static final int SUPPORT_FUNCTION_NOT_SUPPORT = 0;

    //支持
    public static final int SUPPORT_FUNCTION_SUPPORTED = 1;

    /**
     * The server sends this entry as JSON text holding device_512M, device_768M, device_1G and
     * device_above_1G limits. The limit chosen for this device is stored as an int under this same
     * key.
     */
    public static final String P2P_SDK_MEMORY = "p2p_sdk_memory";

    // 支持4K
    public static final String IS_SUPPORT_4K = "is_support_4k";
    /**
     * Consulted only when is_support_4k is not 1. Its value then replaces the stored 4K value.
     */
    public static final String IS_SUPPORT_4K_CORP = "is_support_4k_corp";

    public static final String IS_SUPPORT_P2P = "is_support_p2p";

    public static final String SDK_DEVICE = "sdk_device";
    public static final String SDK_HEVCLV = "sdk_hevclv";

    public static final String IS_SUPPORT_DOLBY = "is_support_dolby";

    public static final String HOOK_ALL_SOPATH = "hook_all_sopath";

    public static final String H5_LAYER_TYPE = "h5_layer_type";

    public static final String PLAY_EXTEND_PARAM = "play_extend_param";
    public static final String PLAY_CONTROL_PARAM = "play_control_param";

    /**
     * This key and PRELOAD_FLAG use camelCase, unlike the rest of the keys. Changing them to match
     * the others would stop them matching the reply's fields.
     */
    public static final String WEBKEY_FLAG = "webkeyFlag";
    public static final String PRELOAD_FLAG = "IsPreloadFlag";
    public static final String PLAYER_CONFIG = "player_config";
    public static final String PLAY_MENU_FLAG = "playMenuFlag";
    public static final String UP_DOWN_VOL_FLAG = "upDownVolFlag";
    public static final String H5_RELOAD_POLICY = "h5_reload_policy";

    public static final String SUPPORT_TOAST_POSSETTING = "support_toast_possetting";
    public static final String SUPPORT_H5_RECOMMEND_PAGE = "is_support_h5_recommend_page";

    //FFR长按松手后毫秒数
    public static final String FFR_KEY_RELEASE_DURATION = "ffr_key_release_duration";
    public static final String IS_NEED_SYSTEM_EXIT = "is_need_system_exit";
    public static final String IS_SUPPORT_LIVE = "is_support_live";


    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_HEVCLV = "hevclv";
    public static final String ROTATE_MODEL = "rotate_model";
    public static final String IS_SUPPORT_TRAILER_LOOP_PLAY =
            "trailer_loop_support";
    public int mSdkDevice;
    public int mSdkHevcLv;
    public int mSupportTrailerLoopPlay = 1; // 1 支持尾部循环播放
    /**
     * Starts at -1, the SUPPORT_FUNCTION_DEFAULT value, as do mSupport4KType and
     * mSupportDolbyType, so these start out as unset rather than unsupported.
     */
    public int mSupportP2pType = -1;

    // 旋转角度
    public int mRotateModel = 0;

    // 支持4K
    public int mSupport4KType = -1;

    // 杜比
    public int mSupportDolbyType = -1;

    public int mWebkeyFlag = 1;

    public String mHook_All_Sopath = "";
    //预加载标志控制
    public int mIsPreloadFlag = 2;
    public int mPlayerConfig = 0;
    public int mPlayMenuFlag = 0;
    public int mUpDownVolFlag = 1;
    public int mH5_reload_policy = 0;
    public int mIsSupportLive = 1;
    public int mFFRKeyReleaseDuration = 200;

    public int mIsNeedSystemExit = 0;

    public int mIsH5DialogSupported = 0;
    public String mH5_Layer_Type = "";

    public int mSupportToastPosstting = 1;
}
