package com.zenbefen.android.factory.jni;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020346;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0043;
        public static final int AppTheme=0x7f0c00bd;
    }
    public static final class string {
        public static final int app_name=0x7f08002e;
        public static final int hello_world=0x7f0805a0;
        public static final int title_activity_main=0x7f0806d8;
    }
    public static final class layout {
        public static final int activity_main=0x7f030025;
    }
}
