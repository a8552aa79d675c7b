package com.lorvevel.libcommon.constant;

/**
 * Every stage returns this same key from getLockerKey, so all stages share a single lock.
 */
public class CommonLockerKey {
    /**
     * To prevent 2 or more stage sending data at the same time
     */
    public static final String Key = "LorvevelCommon";
}
