package com.tencent.tmgp.tstanktencent;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f040000;
        public static int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static int app_icon=0x7f020000;
        public static int ic_launcher=0x7f020001;
        public static int ic_richpush_actionbar_back=0x7f020002;
        public static int ic_richpush_actionbar_divider=0x7f020003;
        public static int richpush_btn_selector=0x7f020004;
        public static int sample_yuanbao=0x7f020005;
    }
    public static final class id {
        public static int action_settings=0x7f080004;
        public static int actionbarLayoutId=0x7f080000;
        public static int imgRichpushBtnBack=0x7f080001;
        public static int imgView=0x7f080002;
        public static int tvRichpushTitle=0x7f080003;
    }
    public static final class layout {
        public static int activity_base=0x7f030000;
        public static int jpush_richpush_actionbar_layout=0x7f030001;
    }
    public static final class menu {
        public static int base=0x7f070000;
    }
    public static final class string {
        public static int action_settings=0x7f050002;
        public static int app_name=0x7f050000;
        public static int hello_world=0x7f050001;
        public static int title_activity_base=0x7f050003;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060000;
        public static int AppTheme=0x7f060001;
    }
}
