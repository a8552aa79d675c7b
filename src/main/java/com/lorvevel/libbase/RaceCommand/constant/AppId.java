/*
 * Byte ids for applications: MMI is 0 and FOTA is 16.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class AppId {

    public static final byte MMI = 0;
    public static final byte FOTA = 16;
}
