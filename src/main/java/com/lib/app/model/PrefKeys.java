/*
 * Groups shared constants: integer on and off states, string keys for member, user-centre,
 * guide-image and auto-start settings, and tags for where a screen was opened from. Only constants
 * are declared here; nothing reads or stores them.
 */
package com.lib.app.model;

public class PrefKeys {

    /**
     * Two int states, 0 for off and 1 for on.
     */
    public static class StateFlags {
        public final static int STATE_OFF = 0;
        public final static int STATE_ON = 1;
    }

    public static class MemberKeys {
        public final static String MARKCODE_HISTORY_KEY = "KEY_MEMBER_MARKCODE_HISTORY";
        public final static String MARKCODE_COLLECT_KEY = "KEY_MEMBER_MARKCODE_COLLECT";
    }

    public static class UserCenterKeys {
        public static final String WATCH_TIME_KEY = "KEY_UC_WATCH_CUMULATIVE_TIME";
        public static final String BABY_SLEEP_KEY = "KEY_UC_BABY_SLEEPING_TIME";
        public static final String BABY_WAKE_HOUR_KEY = "KEY_UC_BABY_GET_UP_TIME_HOUR";
        public static final String BABY_WAKE_MINUTE_KEY = "KEY_UC_BABY_GET_UP_TIME_MINUTE";
        public static final String BABY_AGE_KEY = "KEY_UC_BABY_AGE";
        public static final String BABY_BIRTHDAY_KEY = "KEY_UC_BABY_BIRTHDAY";
        public static final String BABY_SLEEP_HOUR_KEY = "KEY_UC_BABY_SLEEPING_TIME_HOUR";
        public static final String EDIT_BABY_ID_KEY = "KEY_UC_EDIT_BABY_ID";
    }

    public static final String GUIDE_IMAGE_STATUS_KEY = "KEY_GUIDE_IMAGE_STATUS";

    public static final String AUTO_START_TYPE_KEY = "key_auto_start_type";

    /**
     * Interface fields are implicitly public static final, so these are constants just like the
     * class fields above.
     */
    public interface FromKeys{
        String FROM = "from";
        String AD_OPEN_SCREEN = "ad_open_screen";
        String FROM_VIP_ACTIVITY = "from_vip_activity";
        String FROM_H5 = "from_h5";
    }
}
