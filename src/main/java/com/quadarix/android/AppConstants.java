/*
 * Shared constants: nested enums for launch mode and login state, plus int flag values.
 */
package com.quadarix.android;

public class AppConstants {
    /**
     * StartActivity reports both third modes as a non-native entry.
     */
    public enum LaunchMode {
        MODE_NORMAL_LAUNCH,
        MODE_THIRD_LAUNCH,
        MODE_THIRD_VOICE_LAUNCH
    }

    public enum LoginStatus {
        STATUS_UNLOGIN,    // 未登录
        STATUS_LOGINING,   // 正在登录
        STATUS_LOGINED     // 已登录
    }

    public static class Flags {
        public static final int FLAG_DEFAULT = 0;
        public static final int FLAG_ALT = 2;
    }
}
