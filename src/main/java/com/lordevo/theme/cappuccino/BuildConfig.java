package com.lordevo.theme.cappuccino;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.lordevo.theme.cappuccino";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 504;
    public static final String VERSION_NAME = "1.0";
}
