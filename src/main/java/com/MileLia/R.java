package com.MileLia;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int background=0x7f020001;
        public static final int filepickeritem=0x7f020002;
    }
    public static final class id {
        public static final int button1=0x7f060003;
        public static final int relativeLayout1=0x7f060000;
        public static final int textView1=0x7f060002;
        public static final int textView2=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int height=0x7f050008;
        public static final int hello=0x7f050000;
        public static final int pick_a_file_pref=0x7f050005;
        public static final int pick_a_file_title=0x7f050006;
        public static final int pref_title=0x7f050004;
        public static final int prefs_prefcat=0x7f050003;
        public static final int service_name=0x7f050002;
        public static final int wallpaper_description=0x7f050009;
        public static final int width=0x7f050007;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int service=0x7f040001;
    }
}
