/*
 * Race packet type bytes: command needing a response, response, command with no response, and
 * indication.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class RaceType {
    public static final byte CMD_NEED_RESP=0X5A;
    public static final byte RESPONSE=0X5B;
    public static final byte CMD_NO_RESP=0X5C;
    public static final byte INDICATION=0X5D;

}
