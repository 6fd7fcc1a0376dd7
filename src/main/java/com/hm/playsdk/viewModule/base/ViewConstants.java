/*
 * Shared constants for player views, grouped in nested interfaces: integer values for animation
 * keyframes, directions, flags, capabilities and view ids, and string names for view groups and
 * view tags.
 */
package com.hm.playsdk.viewModule.base;

/**
 * 播放器视图常量类
 */
public class ViewConstants {

    //动画进度关键帧
    public interface Progress {
        /**
         * Keyframe positions given as percentages from 0 to 100.
         */
        int PROGRESS_0 = 0;
        int PROGRESS_10 = 10;
        int PROGRESS_20 = 20;
        int PROGRESS_30 = 30;
        int PROGRESS_60 = 60;
        int PROGRESS_70 = 70;
        int PROGRESS_75 = 75;
        int PROGRESS_80 = 80;
        int PROGRESS_90 = 90;
        int PROGRESS_100 = 100;
    }

    //动画运行方向
    public interface Direction {
        int DIRECTION_0 = 0;
        int DIRECTION_1 = 1;
        int DIRECTION_2 = 2;
    }

    /**
     * 标志位
     */
    public interface Flags {
        /**
         * Single-bit values (FLAG_16 is 0x10, i.e. 16), so flags can be combined with bitwise OR
         * and tested with AND; FLAG_0 is the empty set.
         */
        int FLAG_0 = 0x00000000;
        int FLAG_1 = 0x00000001;
        int FLAG_2 = 0x00000002;
        int FLAG_4 = 0x00000004;
        int FLAG_16 = 0x00000010;
    }

    public interface Capabilities {
        /**
         * One bit each, from 1 to 8, so they combine into a mask.
         */
        int CAP_1 = 0x00000001;
        int CAP_2 = 0x00000002;
        int CAP_4 = 0x00000004;
        int CAP_8 = 0x00000008;
    }

    public interface ViewId {
        int VIEW_ID_0 = 0;
        int VIEW_ID_1 = 1;
        int VIEW_ID_2 = 2;
        int VIEW_ID_3 = 3;
        int VIEW_ID_4 = 4;
        int VIEW_ID_5 = 5;
        int VIEW_ID_6 = 6;
        int VIEW_ID_7 = 7;
    }

    /**
     * 两层分组用
     */
    public interface ViewGroup2 {
        String LIST_GROUP = "list";

        String EXIT_GROUP = "exit";

        String INFO_GROUP = "info";

        String KIDS_CLOCK_GROUP = "kidsclock";

        String MENU_GROUP = "menu";

        String PRELOAD_GROUP = "preload";

        String TIPS_GROUP = "tips";
    }

    /**
     * 视图对应的标记
     */
    public interface ViewTag {
        /**
         * Values returned by PlayView.getTag; ScaleFilter compares LOADING, WATERMASK,
         * EXCEPTION_TIP, VOD_PRELOAD, PREAD_TIP, TVB_PREAD_TIP, TIME and VOD_INFO with equals, so
         * each string must stay unique and match the tag its module is built with.
         */
        String CAROUSEL_LIST = "carousellist";
        //加载中
        String LOADING = "loading";

        String CYCLE_GUIDE = "cycleguide";
        //时间Tip
        String TIME = "time";

        String SING_CYCLE = "singcycle";

        String CYCLE_INFO_TIP = "cycleinfotip";

        String PLAY_TO_SEE = "playtosee";

        //水印
        String WATERMASK = "watermask";

        String WAITING_LOADING = "waitingloading";

        String NOTICE_TIP = "noticetip";

        String EXCEPTION_TIP = "exceptiontip";

        //课程退出提示tips
        String EXIT_COURSE = "exitcourse";

        String REWARD = "reward";

        String PRACTICE = "practice";

        String VOD_PRELOAD = "vodpreload";

        String EXIT_GENERAL = "exitgeneral";

        String EXIT_MOVIE = "exitmovie";

        String EXIT_TV = "exittv";

        String EXIT_SHORT = "exitshort";

        String VOD_INFO = "vodinfo";

        String UNIVERSAL_MENU = "universalmenu";

        String PREAD_TIP = "preadtip";

        //tag广告tip
        String TAG_AD_TIP = "tagadtip";

        //tvb单独的前贴片tip
        String TVB_PREAD_TIP = "tvbpreadtip";
    }
}
