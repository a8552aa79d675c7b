/*
 * Fixed build metadata: the application id string, a release build type and debug turned off.
 */
package com.realsil.sdk.audioconnect.hearingaid.internal;

public final class BuildConfig2 {
    public static final String APPLICATION_ID = "com.realsil.sdk.audioconnect.hearingaid";
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
