package com.telvino.lib.uisdk;

public final class R {
    public static final class raw {
        public static final int stackblur = 2131165186;
    }

    public static final class id {

        public static final int find_focus_view = 2131034311;
        public static final int intercept_find_focus = 2131034394;

        public static final int item_shake_tag = 2131034418;
        public static final int item_shake_unvalidate = 2131034419;
    }
}
