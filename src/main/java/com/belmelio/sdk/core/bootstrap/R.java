package com.belmelio.sdk.core.bootstrap;

public final class R {

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f08001b;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0006;
    }

    public static final class dimen {
        public static final int default_10dp = 0x7f090069;
        public static final int default_12dp = 0x7f09006a;
        public static final int default_14dp = 0x7f09006b;
        public static final int default_16dp = 0x7f09006c;
        public static final int default_24dp = 0x7f09006d;
        public static final int default_2dp = 0x7f09006e;
        public static final int default_32dp = 0x7f09006f;
        public static final int default_4dp = 0x7f090070;
        public static final int default_6dp = 0x7f090071;
        public static final int default_8dp = 0x7f090072;
        public static final int default_text_16sp = 0x7f090074;
    }

    public static final class color {
        public static final int colorPrimary = 0x7f0d001f;
        public static final int colorPrimaryDark = 0x7f0d0020;
        public static final int colorAccent = 0x7f0d001e;
    }
}
