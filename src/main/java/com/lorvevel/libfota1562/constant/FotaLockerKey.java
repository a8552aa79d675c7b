/*
 * Holds the fixed string exposed as the FOTA locker key.
 */
package com.lorvevel.libfota1562.constant;

public class FotaLockerKey {
    public static final String Key = "LorvevelFOTA";
}
