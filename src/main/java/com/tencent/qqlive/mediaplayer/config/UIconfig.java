/*
 * Mutable static defaults grouped by subtitle style; nothing here scales them, and any code can
 * change them for the whole process at run time.
 */
package com.tencent.qqlive.mediaplayer.config;

/** Layout of the player's own overlays: subtitle sizes and offsets, in sp and dp at the base screen width. */
public class UIconfig {
    /** Whether the recommendation request asks for the default message type rather than the one by cid. */
    public static boolean useDefaultMsgType = true;

    public static class DefaultSubtitle {
        public static int mainFontSize = 20;
        public static int subFontSize = 18;
        public static int mainOffsetX = 0;
        /**
         * In each style the main offset Y equals subBottomMarginHeight: 19 here and 30 in the new
         * style.
         */
        public static int mainOffsetY = 19;
        public static int subMarginHeight = 100;
        public static int subBottomMarginHeight = 19;
        public static int lineSpacingMain = 5;
        public static int lineSpacingSub = 5;
    }

    public static class NewUiSubtitle {
        public static int mainFontSize = 24;
        public static int subFontSize = 20;
        public static int mainOffsetX = 0;
        public static int mainOffsetY = 30;
        public static int subMarginHeight = 100;
        public static int subBottomMarginHeight = 30;
        /**
         * Only this style records a base screen width, and its sizes are given against it.
         */
        public static int screenWidth = 1920;
        public static int lineSpacingMain = 5;
        public static int lineSpacingSub = 5;
    }
}
