package com.zalverel;

public final class R {
    public static final class xml {
        public static final int method = 2130837504;
    }
    public static final class mipmap {
        public static final int ic_launcher = 2130771968;
    }
}
