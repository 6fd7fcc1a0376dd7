/*
 * Shared names, command codes and the fixed JSON replies sent back to the requester.
 */
package com.lib.wechat;

import com.app.tools.SystemInfo;
import com.lib.control.PageManager;

public class PlayConstants {
    public static final String PLATFORM_NAME = "wechat";

    /**
     * Computed once when the class is first loaded, from whatever activity is on top then.
     */
    public static final String APP_VERSION = SystemInfo.getAppVersion(PageManager.getInstance().getTopActivity());;

    public static final String errorResponse = "{\"status\":-2," + "\"appversion\":\"" + APP_VERSION + "\"" + "}";

    /**
     * Meant to follow a callback name, so "cb" plus this gives
     * cb({"status":-2,"appversion":"..."}).
     */
    public static final String callbackErrorResponse = "(" + errorResponse + ")";

    /**
     * Status 1 marks success and -2 failure; PlayRouter's metadata reply uses 0 and -1 instead.
     */
    public static final String okResponse = "{\"status\":1," + "\"appversion\":\"" + APP_VERSION + "\"" + "}";

    public static final String callbackOkResponse = "(" + okResponse + ")";

    public class ActionNames {
        public static final String EVENT_ACTION = "event";

        public static final String WX_PLAY_ACTION = "wxPlay";

        public static final String PUSH_PLAY_ACTION = "pushplay";
    }

    /**
     * eventType code
     */
    public class CommandCodes {
        /**
         * Values of the request's eventType field matched by CommandHandler; LIMIT_CODE has no
         * case there.
         */
        public static final int KEY_EVENT_CODE = 100;

        public static final int DANMU_CODE = 103;

        public static final int LIMIT_CODE = 300;
    }

    public class KeyNames {
        public static final String keyName = "keyName";

        public static final String DANMU_PUSH_PLAY = "danmuPushPLAY";

        public static final String DANMU_COMMENT = "danmuComment";
    }
}
