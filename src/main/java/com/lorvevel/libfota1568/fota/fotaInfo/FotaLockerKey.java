/*
 * Exposes a single public string constant for use as a shared key.
 */
package com.lorvevel.libfota1568.fota.fotaInfo;

public class FotaLockerKey {
    public static final String Key= "LorvevelFOTA";
}
