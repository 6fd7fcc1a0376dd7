package com.lib.view;

public final class R {
    public static final class drawable {
        public static final int sidebar_focus_shadow = 2130968890;
        public static final int tab_mask_drawable = 2130968972;
    }
    public static final class id {
        public static final int pop_cancle_flag = 2131034651;
        public static final int pop_cancle_listener = 2131034652;
        public static final int pop_in_anim = 2131034655;
        public static final int pop_out_anim = 2131034656;
    }
}
