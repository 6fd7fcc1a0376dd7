package com.lib.core;

public final class R {
    public static final class anim {
        public static final int dialog_enter = 2130771968;
    }
    public static final class color {
        public static final int black = 2130837509;
        public static final int black_10 = 2130837510;
        public static final int black_20 = 2130837512;
        public static final int black_30 = 2130837513;
        public static final int black_60 = 2130837515;
        public static final int black_80 = 2130837518;
        public static final int black_90 = 2130837520;
        public static final int corner_bg_color = 2130837533;
        public static final int dialog_bg = 2130837557;
        public static final int dialog_btn_shadow = 2130837558;
        public static final int douban_score_bg_color = 2130837559;
        public static final int preview_bg_color = 2130837573;
        public static final int prize_bg_color = 2130837574;
        public static final int toast_device_notification_icon_bg = 2130837601;
        public static final int toast_notification_icon_bg = 2130837602;
        public static final int toast_tip_bg = 2130837603;
        public static final int toast_tv_notification_icon_bg = 2130837604;
        public static final int toast_volume_track_color = 2130837605;
        public static final int transparent = 2130837606;
        public static final int transparent_20 = 2130837607;
        public static final int transparent_30 = 2130837608;
        public static final int transparent_40 = 2130837609;
        public static final int transparent_60 = 2130837610;
        public static final int white = 2130837613;
        public static final int white_10 = 2130837614;
        public static final int white_15 = 2130837616;
        public static final int white_20 = 2130837617;
        public static final int white_30 = 2130837618;
        public static final int white_4 = 2130837619;
        public static final int white_40 = 2130837620;
        public static final int white_50 = 2130837622;
        public static final int white_60 = 2130837623;
        public static final int white_70 = 2130837624;
        public static final int white_80 = 2130837625;
        public static final int white_90 = 2130837626;
    }
    public static final class dimen {
        public static final int dialog_bottom_padding = 2130903040;
        public static final int dialog_button_gap = 2130903041;
        public static final int dialog_button_height = 2130903042;
        public static final int dialog_button_textsize = 2130903043;
        public static final int dialog_button_width = 2130903044;
        public static final int dialog_content_gap = 2130903045;
        public static final int dialog_content_textsize = 2130903046;
        public static final int dialog_content_title_bottom_padding = 2130903047;
        public static final int dialog_content_width = 2130903048;
        public static final int dialog_icon_margin_right = 2130903049;
        public static final int dialog_icon_size = 2130903050;
        public static final int dialog_item_gap = 2130903051;
        public static final int dialog_item_line_gap = 2130903052;
        public static final int dialog_left_padding = 2130903053;
        public static final int dialog_message_max_height = 2130903054;
        public static final int dialog_message_min_height = 2130903055;
        public static final int dialog_message_right_padding = 2130903056;
        public static final int dialog_right_padding = 2130903057;
        public static final int dialog_subtitle_textsize = 2130903058;
        public static final int dialog_title_textsize = 2130903059;
        public static final int dialog_titles_gap = 2130903060;
        public static final int dialog_top_padding = 2130903061;
        public static final int dialog_width = 2130903062;
        public static final int menu_focus_drawable_height = 2130903063;
        public static final int menu_focus_drawable_width = 2130903064;
        public static final int menu_item_width = 2130903065;
        public static final int toast_icon_large_size = 2130903066;
        public static final int toast_icon_normal_size = 2130903067;
        public static final int toast_icon_padding = 2130903068;
        public static final int toast_normal_height = 2130903069;
        public static final int toast_normal_text_left_padding = 2130903070;
        public static final int toast_normal_text_max_width = 2130903071;
        public static final int toast_normal_text_min_width = 2130903072;
        public static final int toast_normal_text_right_padding = 2130903073;
        public static final int toast_notification_text_gap = 2130903074;
        public static final int toast_notification_text_left_padding = 2130903075;
        public static final int toast_notification_text_max_width = 2130903076;
        public static final int toast_notification_text_min_width = 2130903077;
        public static final int toast_notification_text_right_padding = 2130903078;
        public static final int toast_text_large_size = 2130903079;
        public static final int toast_text_normal_size = 2130903080;
        public static final int toast_text_small_size = 2130903081;
        public static final int toast_tip_text_left_padding = 2130903082;
        public static final int toast_tip_text_max_width = 2130903083;
        public static final int toast_tip_text_min_width = 2130903084;
        public static final int toast_tip_text_right_padding = 2130903085;
        public static final int toast_volume_height = 2130903086;
        public static final int toast_volume_trance_height = 2130903087;
        public static final int toast_volume_width = 2130903088;
    }
    public static final class drawable {
        public static final int sidebar_focus_shadow = 2130968890;
        public static final int tab_mask_drawable = 2130968972;
        public static final int white_back = 2130969017;
    }
    public static final class id {
        public static final int common_menu_firstmenu = 2131034143;
        public static final int common_menu_secondmenu = 2131034144;
        public static final int common_menu_thirdmenu = 2131034145;
        public static final int find_focus_view = 2131034311;
        public static final int img_cache_tag = 2131034393;
        public static final int intercept_find_focus = 2131034394;
        public static final int item_shake_tag = 2131034418;
        public static final int item_shake_unvalidate = 2131034419;
        public static final int lv_focus_list_view = 2131034551;
        public static final int menu_last = 2131034575;
        public static final int pop_cancle_flag = 2131034651;
        public static final int pop_cancle_listener = 2131034652;
        public static final int pop_dismiss_listener = 2131034653;
        public static final int pop_in_anim = 2131034655;
        public static final int pop_out_anim = 2131034656;
        public static final int top_frame_container = 2131034923;
    }
    public static final class layout {
        public static final int common_tab_widget = 2131099690;
    }
    public static final class raw {
        public static final int stackblur = 2131165186;
    }
    public static final class string {
        public static final int app_name = 2131230756;
    }
}
