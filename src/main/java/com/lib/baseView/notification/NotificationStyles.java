/*
 * Turns a numeric notification type into a background drawable and an icon drawable, and bundles
 * them with a title and an optional time label into a NotificationItem. Callers either pass a type
 * code, which the two private switch lookups resolve when the item is built, or pass drawable ids
 * themselves. NotificationServiceImpl queues these items and hands each one to NotificationView
 * when its turn comes.
 */
package com.lib.baseView.notification;

import com.lib.common.R;

/**
 * Holds only static nested classes, so callers build items as new
 * NotificationStyles.NotificationItem(...) without an outer instance.
 */
public class NotificationStyles {
    /**
     * Type codes carried by incoming messages. Any code not listed in backgroundFor/iconFor gets
     * the default style.
     */
    public static class NotificationType{
        //消息通知类Notification
        public static final int TYPE_NONE = -1;
        public static final int TYPE_1 = 1;//追剧收藏
        public static final int TYPE_2 = 2;//新增profile消息
        /**
         * Types 3, 4 and 22 to 35 have constants but no case in either lookup, so they fall to the
         * default blue background and notice icon.
         */
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;//影视预约
        public static final int TYPE_6 = 6;//综艺平道预约
        public static final int TYPE_7 = 7;//标签更新
        public static final int TYPE_8 = 8;//明星更新
        public static final int TYPE_20 = 20;//节目预约
        public static final int TYPE_21 = 21;//节目预约
        public static final int TYPE_22 = 22;
        public static final int TYPE_23 = 23;
        public static final int TYPE_24 = 24;
        public static final int TYPE_25 = 25;
        public static final int TYPE_26 = 26;
        public static final int TYPE_27 = 27;
        public static final int TYPE_28 = 28;
        public static final int TYPE_29 = 29;
        public static final int TYPE_30 = 30;
        public static final int TYPE_31 = 31;
        public static final int TYPE_32 = 32;
        public static final int TYPE_33 = 33;
        public static final int TYPE_34 = 34;
        public static final int TYPE_35 = 35;
        public static final int TYPE_36 = 36;//会员相关
        public static final int TYPE_37 = 37;//活动相关
    }

    /**
     * Display data for one notification. NotificationView reads these fields directly.
     */
    public static class NotificationItem{
        /**
         * Each constructor sets this field, either from backgroundFor or from the caller's
         * argument.
         */
        protected int backgroundRes;
        protected int iconRes;
        protected String title;
        protected String time;

        /**
         * Style is derived from the type, e.g. TYPE_36 gives a blue background and the member
         * icon. No time is shown.
         */
        public NotificationItem(int type, String title){
            // Both lookups read no fields, so the order of these four assignments does not change
            // the result.
            backgroundRes = backgroundFor(type);
            iconRes = iconFor(type);
            time = null;
            this.title = title;
        }

        /**
         * Takes the drawable ids directly. An iconRes of 0 hides the icon.
         */
        public NotificationItem(int backgroundRes, int iconRes, String title) {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.time = null;
            this.title = title;
        }

        /**
         * Same as the type constructor, but with a time label. A null or empty time is hidden.
         */
        public NotificationItem(int type, String time, String title){
            backgroundRes = backgroundFor(type);
            iconRes = iconFor(type);
            this.time = time;
            this.title = title;
        }

        /**
         * The fully explicit form that the other constructors match, e.g. new
         * NotificationItem(TYPE_5, title) holds the same values as this one called with the orange
         * background, the order icon, a null time and that title.
         */
        public NotificationItem(int backgroundRes, int iconRes, String time, String title) {
            this.backgroundRes = backgroundRes;
            this.iconRes = iconRes;
            this.time = time;
            this.title = title;
        }

        /**
         * Only TYPE_2 is green. The other listed reminder types are orange, and 36, 37 and unknown
         * types are blue.
         */
        private int backgroundFor(int type){
            // This local hides the field of the same name; the method only returns the id, and the
            // constructor stores it.
            int backgroundRes;
            switch (type){
                // Types 1, 5, 6, 7, 8, 20 and 21 each resolve to the same orange drawable, so a
                // new orange type needs its own case here or it turns blue through the default.
                case NotificationType.TYPE_1:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_2:
                    backgroundRes = R.drawable.common_notification_bg_green_focused;
                    break;
                case NotificationType.TYPE_5:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_6:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_7:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_8:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_20:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                case NotificationType.TYPE_21:
                    backgroundRes = R.drawable.common_notification_bg_orange_focused;
                    break;
                // TYPE_36 and TYPE_37 give the same drawable as the default branch, so a type
                // reaches blue either through these cases or by having no case at all.
                case NotificationType.TYPE_36:
                    backgroundRes = R.drawable.common_notification_bg_blue_focused;
                    break;
                case NotificationType.TYPE_37:
                    backgroundRes = R.drawable.common_notification_bg_blue_focused;
                    break;
                default:
                    backgroundRes = R.drawable.common_notification_bg_blue_focused;
                    break;
            }
            // Every branch assigns a value, so the result is always one of the orange, green or
            // blue drawables.
            return backgroundRes;
        }

        /**
         * Returns an icon drawable id. TYPE_5, 20 and 21 share
         * the order icon, and unknown types get the notice icon.
         */
        private int iconFor(int type){
            // Works like backgroundFor, e.g. TYPE_2 gives the green background from there and the
            // updata icon from here.
            int iconId;
            switch (type){
                case NotificationType.TYPE_1:
                    iconId = R.drawable.common_notification_bg_zhuiju;
                    break;
                case NotificationType.TYPE_2:
                    iconId = R.drawable.common_notification_bg_updata;
                    break;
                case NotificationType.TYPE_5:
                    iconId = R.drawable.common_notification_bg_order;
                    break;
                case NotificationType.TYPE_6:
                    iconId = R.drawable.common_notification_bg_variety;
                    break;
                case NotificationType.TYPE_7:
                    iconId = R.drawable.common_notification_bg_tag;
                    break;
                case NotificationType.TYPE_8:
                    iconId = R.drawable.common_notification_bg_star;
                    break;
                case NotificationType.TYPE_20:
                    iconId = R.drawable.common_notification_bg_order;
                    break;
                case NotificationType.TYPE_21:
                    iconId = R.drawable.common_notification_bg_order;
                    break;
                case NotificationType.TYPE_36:
                    iconId = R.drawable.common_notification_bg_member;
                    break;
                // TYPE_37 returns the same notice icon as the default branch.
                case NotificationType.TYPE_37:
                    iconId = R.drawable.common_notification_bg_notice;
                    break;
                default:
                    // Both switches must be kept in step when a type is added; a case in only one
                    // of them gives that type a default background or a default icon.
                    iconId = R.drawable.common_notification_bg_notice;
                    break;
            }
            // Every branch assigns an Android resource id, which is never 0, so items built from a
            // type always carry an icon; the 0 that hides it can come only through the
            // constructors that take drawable ids.
            return iconId;
        }
    }
}
