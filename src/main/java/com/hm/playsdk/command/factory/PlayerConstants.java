/*
 * Holds the shared constants of the command layer: action strings, numeric command ids that pick a
 * handler, string status codes, completion event names and playback state ints. A command message
 * pairs a CommandIds value with a CommandNames action, as UserExitCommand does when it sends
 * RESET_WATER_MASK_INFO under WATER_MASK_ID.
 */
package com.hm.playsdk.command.factory;

public class PlayerConstants {


    /**
     * Values are literal strings and do not all follow one pattern (errorplay and errorparse are
     * lowercase), so match them by constant rather than by spelling rules.
     */
    public interface CommandNames {
        String GET_PLAY_STATUS = "getPlayStatus";
        String ACQUIRE_WAKE_LOCK = "acquireWakeLock";
        String RELEASE_WAKE_LOCK = "releaseWakeLock";

        String RECOMMEND_INIT = "recommendInit";
        String RECOMMEND_ITEM_LIST = "recommendItemList";
        String GET_RECOMMEND_DATA = "getRecommendData";

        String ON_GET_WATER_MASK_POSITION = "onGetWaterMaskPosition";
        String MAKE_WATER_MASK_VIEW = "makeWaterMaskView";
        String RESET_WATER_MASK_INFO = "resetWaterMaskInfo";
        String RESET_PLAY_EVENT_DATA = "resetPlayEventData";

        String TENCENT_AD_STATUS = "tencentADStatus";
        String CLEAR_AD_DATA = "clearADData";

        String DO_START_PLAY = "doStartPlay";
        String ON_START_PLAY = "onStartPlay";
        String START_PLAY_RELEASE = "startPlayRelease";

        String INIT_SOURCE = "initSource";
        String CHANGE_SOURCE = "changeSource";
        String AUTO_SOURCE = "autoSource";
        String SET_CHANGE_SOURCE_TYPE = "setChangeSourceType";
        String FINISH_PLAY = "finishPlay";
        String ON_EXIT = "onExit";

        String ON_KEY_DOWN = "onKeyDown";
        String ON_KEY_UP = "onKeyUp";

        String GET_DIFITION_LIST = "getDifitionList";
        String CHANGE_DIFITION = "changeDifition";

        String REFRESH_TIME = "refreshTime";
        String STOP_REFRESH_TIME = "stopRefreshTime";
        String UPDATE_TIME = "updateTime";
        String REGIST_TIME_LISTENER = "registTimeListener";
        String UNREGIST_TIME_LISTENER = "unRegistTimeListener";
        String ERROR_PLAY = "errorplay";
        String ERROR_PARSE = "errorparse";

        String CHANGE_SCALE_SAVE = "changeScaleSave";
        String CHANGE_SCALE_NO_SAVE = "changeScaleNoSave";

        String PLAY_AD = "playAd";

        String MEMBER_AUTH = "memberAuth";
        String SNM_PLAY_AUTH = "snmPlayAuth";
        String SET_PLAY_STATUS = "setPlayStatus";
    }

    /**
     * Ids are chained offsets and must stay unique, or two switch cases collide at compile time.
     * Values: 0 to 7, then 10 to 17, EXT_START_ID 21, EXT_STOP_ID 22, PLAY_STATUS_ID 27, WAKE_LOCK_ID
     * 28, AD_STATUS_ID 32. Gaps such as 8, 9 and 18 to 20 map to no handler.
     */
    public interface CommandIds {
        int START_PLAY_ID = 0;
        int CHANGE_SOURCE_ID = START_PLAY_ID + 1;
        int CHANGE_DEFINITION_ID = CHANGE_SOURCE_ID + 1;
        int DIRECT_PLAY_ID = CHANGE_DEFINITION_ID + 1;
        int FINISH_PLAY_ID = DIRECT_PLAY_ID + 1;
        int TOGGLE_PLAY_ID = FINISH_PLAY_ID + 1;
        int SCALE_ID = TOGGLE_PLAY_ID + 1;
        int SEEK_ID = SCALE_ID + 1;
        /**
         * KEY_ID is fixed at 10, not chained from SEEK_ID 7, so the first chain can gain only 8
         * and 9 before a new id would equal KEY_ID.
         */
        int KEY_ID = 10;
        int RECOMMEND_LIST_ID = KEY_ID + 1;
        /**
         * Siblings are offset from KEY_ID rather than chained, so changing KEY_ID
         * moves 11 to 17 and, through COMPLETE_PLAY_ID, every later id.
         */
        int USER_EXIT_ID = KEY_ID + 2;
        int WATER_MASK_ID = KEY_ID + 3;
        int ERROR_PLAY_ID = KEY_ID + 4;
        int FULL_SCREEN_ID = KEY_ID + 5;
        int TIME_ID = KEY_ID + 6;
        int COMPLETE_PLAY_ID = KEY_ID + 7;
        /**
         * Worked number: COMPLETE_PLAY_ID 17 + 4 gives 21, the first id handled only by
         * ExtCommandFactory.
         */
        int EXT_START_ID = COMPLETE_PLAY_ID + 4;
        int EXT_STOP_ID = EXT_START_ID + 1;

        /**
         * Offset 5 skips 23 to 26; because this chain starts from EXT_STOP_ID, moving the
         * extension ids also moves 27, 28 and 32.
         */
        int PLAY_STATUS_ID = EXT_STOP_ID + 5;
        int WAKE_LOCK_ID = PLAY_STATUS_ID + 1;
        /**
         * Offset 4 from 28 gives 32, leaving 29 to 31 unused.
         */
        int AD_STATUS_ID = WAKE_LOCK_ID + 4;
    }

    /**
     * Status codes are Strings, so compare them with equals, not ==.
     */
    public interface StatusCodes {
        String CODE_0 = "0";
        String CODE_1 = "1";
        String CODE_2 = "2";
    }

    public interface CompleteEvents {
        String COMPLETE_PLAYER = "completePlayer";
        String COMPLETE_PLAYER_NEXT = "completePlayerNext";
        String COMPLETE_PLAY_ERROR = "completePlayError";

    }

    /**
     * State ints 0 to 5 share values with the first command ids, so a number's meaning depends
     * only on where it is read.
     */
    public interface PlayStates {
        int STATE_INIT = 0;//初始化
        int STATE_PLAYING = 1;//播放中
        int STATE_PAUSED = 2;//暂停
        int STATE_STOPPED = 3;//非正常结束
        int STATE_COMPLETED = 4;//正常结束
        int STATE_ERROR = 5;
    }
}
