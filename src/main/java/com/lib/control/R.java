package com.lib.control;

public final class R {

    public static final class string {

        /**
         * 程序名称
         */
        public static final int app_name = 2131230756;
    }

    public static final class raw {
        public static final int stackblur = 2131165186;
    }

    public static final class layout {
        /**
         * 公共TAB视图布局文件
         */
        public static final int common_tab_widget = 2131099690;
    }

    public static final class id {

        public static final int img_cache_tag = 2131034393;

        public static final int item_shake_tag = 2131034418;

        public static final int common_menu_firstmenu = 2131034143;

        public static final int common_menu_secondmenu = 2131034144;

        public static final int common_menu_thirdmenu = 2131034145;

        public static final int menu_last = 2131034575;

        public static final int find_focus_view = 2131034311;

        public static final int pop_cancle_flag = 2131034651;

        public static final int pop_cancle_listener = 2131034652;

        public static final int pop_dismiss_listener = 2131034653;

        public static final int pop_in_anim = 2131034655;

        public static final int pop_out_anim = 2131034656;

        public static final int lv_focus_list_view = 2131034551;
    }

    public static final class drawable {
        /**
         * 对话框内容的背景
         */
        public static final int dialog_content_bg = 2130968680;

        /**
         * 侧边栏焦点阴影
         */
        public static final int sidebar_focus_shadow = 2130968890;

        /**
         * TAB的蒙版
         */
        public static final int tab_mask_drawable = 2130968972;

        /**
         * Toast提示框的阴影背景
         */
        public static final int toast_tip_shadow = 2130968981;

        public static final int white_back = 2130969017;
    }

    public static final class dimen {

        /**
         * Dialog底部边距
         */
        public static final int dialog_bottom_padding = 2130903040;

        /**
         * 对话框按钮间隔
         */
        public static final int dialog_button_gap = 2130903041;

        /**
         * 对话框按钮高度
         */
        public static final int dialog_button_height = 2130903042;

        /**
         * 对话框按钮字体大小
         */
        public static final int dialog_button_textsize = 2130903043;

        /**
         * 对话框按钮宽度
         */
        public static final int dialog_button_width = 2130903044;

        /**
         * 对话框内容间隔
         */
        public static final int dialog_content_gap = 2130903045;

        /**
         * 对话框内容文本的字体大小
         */
        public static final int dialog_content_textsize = 2130903046;

        /**
         * 对话框内容标题底部边距
         */
        public static final int dialog_content_title_bottom_padding = 2130903047;

        /**
         * 对话框内容文本的宽度
         */
        public static final int dialog_content_width = 2130903048;

        /**
         * 对话框图标右边距
         */
        public static final int dialog_icon_margin_right = 2130903049;

        /**
         * 对话框图标大小
         */
        public static final int dialog_icon_size = 2130903050;

        public static final int dialog_item_gap = 2130903051;

        public static final int dialog_item_line_gap = 2130903052;

        /**
         * Dialog对话左边距
         */
        public static final int dialog_left_padding = 2130903053;

        /**
         * 对话框内容最大高度
         */
        public static final int dialog_message_max_height = 2130903054;

        /**
         * 对话框内容最小高度
         */
        public static final int dialog_message_min_height = 2130903055;

        /**
         * 对话框内容文本的右边距
         */
        public static final int dialog_message_right_padding = 2130903056;

        /**
         * Dialog对话右边距
         */
        public static final int dialog_right_padding = 2130903057;

        /**
         * 对话框副标题字体大小
         *
         * @see #dialog_title_textsize
         */
        public static final int dialog_subtitle_textsize = 2130903058;

        /**
         * 对话框标题字体大小
         */
        public static final int dialog_title_textsize = 2130903059;

        /**
         * 对话框标题行间距
         */
        public static final int dialog_titles_gap = 2130903060;

        /**
         * Dialog顶部边距
         */
        public static final int dialog_top_padding = 2130903061;

        /**
         * Dialog宽度
         */
        public static final int dialog_width = 2130903062;

        /**
         * 菜单焦点图片高度
         */
        public static final int menu_focus_drawable_height = 2130903063;

        /**
         * 菜单焦点图片宽度
         */
        public static final int menu_focus_drawable_width = 2130903064;

        /**
         * 菜单项目宽度
         */
        public static final int menu_item_width = 2130903065;

        /**
         * Toast加大图标大小
         */
        public static final int toast_icon_large_size = 2130903066;

        /**
         * Toast正常图标大小
         */
        public static final int toast_icon_normal_size = 2130903067;

        /**
         * Toast图标边距
         */
        public static final int toast_icon_padding = 2130903068;

        /**
         * Toast正常的高度
         */
        public static final int toast_normal_height = 2130903069;

        /**
         * Toast正常的文本左边距
         */
        public static final int toast_normal_text_left_padding = 2130903070;

        /**
         * Toast正常的文本最大宽度
         */
        public static final int toast_normal_text_max_width = 2130903071;

        /**
         * Toast正常的文本最小宽度
         */
        public static final int toast_normal_text_min_width = 2130903072;

        /**
         * Toast正常的文本右边距
         */
        public static final int toast_normal_text_right_padding = 2130903073;

        /**
         * Toast通知的文本间隔
         */
        public static final int toast_notification_text_gap = 2130903074;

        /**
         * Toast通知的文本左边距
         */
        public static final int toast_notification_text_left_padding = 2130903075;

        /**
         * Toast通知的文本最大宽度
         */
        public static final int toast_notification_text_max_width = 2130903076;

        /**
         * Toast通知的文本最小宽度
         */
        public static final int toast_notification_text_min_width = 2130903077;

        /**
         * Toast通知的文本右边距
         */
        public static final int toast_notification_text_right_padding = 2130903078;

        /**
         * Toast加大文本大小
         */
        public static final int toast_text_large_size = 2130903079;

        /**
         * Toast正常文本大小
         */
        public static final int toast_text_normal_size = 2130903080;

        public static final int toast_text_small_size = 2130903081;

        /**
         * Toast浮层的文本左边距
         */
        public static final int toast_tip_text_left_padding = 2130903082;

        /**
         * Toast浮层的文本最大宽度
         */
        public static final int toast_tip_text_max_width = 2130903083;

        /**
         * Toast浮层的文本最小宽度
         */
        public static final int toast_tip_text_min_width = 2130903084;

        /**
         * Toast浮层的文本右边距
         */
        public static final int toast_tip_text_right_padding = 2130903085;

        /**
         * Toast音量条的高度
         *
         * @see #toast_volume_width
         */
        public static final int toast_volume_height = 2130903086;

        /**
         * Toast音量条轨道的高度
         *
         * @see #toast_volume_height
         * @see #toast_volume_width
         */
        public static final int toast_volume_trance_height = 2130903087;

        /**
         * Toast音量条的宽度
         *
         * @see #toast_volume_height
         */
        public static final int toast_volume_width = 2130903088;
    }

    public static final class color {

        /**
         * 纯黑色
         */
        public static final int black = 2130837509;

        /**
         * 纯黑色（透明度为10%）
         */
        public static final int black_10 = 2130837510;

        /**
         * 纯黑色（透明度为20%）
         */
        public static final int black_20 = 2130837512;

        /**
         * 纯黑色（透明度为30%）
         */
        public static final int black_30 = 2130837513;

        /**
         * 纯黑色（透明度为60%）
         */
        public static final int black_60 = 2130837515;

        /**
         * 纯黑色（透明度为80%）
         */
        public static final int black_80 = 2130837518;

        /**
         * 纯黑色（透明度为90%）
         */
        public static final int black_90 = 2130837520;

        /**
         * 角标的背景颜色
         */
        public static final int corner_bg_color = 2130837533;

        /**
         * Dialog对话框背景
         */
        public static final int dialog_bg = 2130837557;

        /**
         * 对话框按钮的阴影颜色
         */
        public static final int dialog_btn_shadow = 2130837558;

        /**
         * 豆瓣评分标签的背景颜色
         */
        public static final int douban_score_bg_color = 2130837559;

        /**
         * 预览界面背景
         */
        public static final int preview_bg_color = 2130837573;

        /**
         * 奖品弹出框背景色
         */
        public static final int prize_bg_color = 2130837574;

        /**
         * Toast设备通知的图标背景
         *
         * @see #toast_notification_icon_bg
         */
        public static final int toast_device_notification_icon_bg = 2130837601;

        /**
         * Toast通知的图标背景
         *
         * @see #toast_device_notification_icon_bg
         */
        public static final int toast_notification_icon_bg = 2130837602;

        /**
         * Toast中tip的标签背景
         */
        public static final int toast_tip_bg = 2130837603;

        /**
         * Toast电视通知的图标背景
         *
         * @see #toast_device_notification_icon_bg
         * @see #toast_notification_icon_bg
         */
        public static final int toast_tv_notification_icon_bg = 2130837604;

        /**
         * Toast音量条的已用部分颜色值
         */
        public static final int toast_volume_track_color = 2130837605;

        /**
         * 透明色
         */
        public static final int transparent = 2130837606;

        /**
         * 透明色（20%）
         */
        public static final int transparent_20 = 2130837607;

        /**
         * 透明色（30%）
         */
        public static final int transparent_30 = 2130837608;

        /**
         * 透明色（40%）
         */
        public static final int transparent_40 = 2130837609;

        /**
         * 透明色（60%）
         */
        public static final int transparent_60 = 2130837610;

        /**
         * 纯白色
         */
        public static final int white = 2130837613;

        /**
         * 纯白色（透明度为10%）
         */
        public static final int white_10 = 2130837614;

        /**
         * 纯白色（透明度为15%）
         */
        public static final int white_15 = 2130837616;

        /**
         * 纯白色（透明度为20%）
         */
        public static final int white_20 = 2130837617;

        /**
         * 纯白色（透明度为30%）
         */
        public static final int white_30 = 2130837618;

        /**
         * 纯白色（透明度为4%）
         */
        public static final int white_4 = 2130837619;

        /**
         * 纯白色（透明度为40%）
         */
        public static final int white_40 = 2130837620;

        /**
         * 纯白色（透明度为50%）
         */
        public static final int white_50 = 2130837622;

        /**
         * 纯白色（透明度为60%）
         */
        public static final int white_60 = 2130837623;

        /**
         * 纯白色（透明度为70%）
         */
        public static final int white_70 = 2130837624;

        /**
         * 纯白色（透明度为80%）
         */
        public static final int white_80 = 2130837625;

        /**
         * 纯白色（透明度为90%）
         */
        public static final int white_90 = 2130837626;
    }

    public static final class anim {
        /**
         * 对话框进入动画
         */
        public static final int dialog_enter = 2130771968;
    }
}
