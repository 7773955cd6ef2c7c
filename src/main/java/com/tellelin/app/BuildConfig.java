package com.tellelin.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.tellelin";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.4";
    public static final int VERSION_CODE = 9;
    public static final boolean DEBUG = false;
    public static final String BASE_URL = "https://backend.example/";
}
