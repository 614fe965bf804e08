package com.example.playercontroller;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361817;
        public static final int activity_vertical_margin = 2131361818;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837655;
    }

    public static final class string {
        public static final int action_live_used_time = 2131165651;
        public static final int action_settings = 2131165652;
        public static final int app_name = 2131165222;
        public static final int hello_world = 2131165684;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427473;
        public static final int AppTheme = 2131427383;
    }
}
