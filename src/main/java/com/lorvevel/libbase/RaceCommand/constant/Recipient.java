/*
 * Recipient bytes. SP and DontCare are cast from values above 127, so as Java bytes they are
 * negative.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class Recipient {

    public static final byte Agent = 1;
    public static final byte Client = 2;
    public static final byte SP = (byte)0x80;
    public static final byte Twin = 3;
    public static final byte DontCare = (byte)0XFF;
}
