package com.valrovo.push;

public final class R {
    public static final class drawable {
        public static int ic_launcher=0x7f0201bf;
        public static int icon=0x7f0201c0;
    }
    public static final class id {
        public static int giant_push_custom_content=0x7f0c02dc;
        public static int giant_push_custom_icon=0x7f0c02d9;
        public static int giant_push_custom_time=0x7f0c02db;
        public static int giant_push_custom_title=0x7f0c02da;
    }
    public static final class layout {
        public static int giant_push_custom_view=0x7f0300c1;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f080000;
        public static int AppTheme=0x7f080001;
    }
}
