package com.qualcomm.qti.libraries.upgrade;

public final class BuildConfig {
    public final static String LIBRARY_PACKAGE_NAME = "com.qualcomm.qti.libraries.upgrade";
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release_user";
}
