/*
 * Byte codes 0x00 through 0x05 naming race channel types, from UART and USB up to the peer
 * channel, kept as plain constants.
 */
package com.lorvevel.libbase.RaceCommand.constant;

public class AvailabeDst {
    public static final byte RACE_CHANNEL_TYPE_UART = 0X00;
    public static final byte RACE_CHANNEL_TYPE_USB = 0X01;
    public static final byte RACE_CHANNEL_TYPE_AIRAPP = 0X02;
    public static final byte RACE_CHANNEL_TYPE_SOFTWARE = 0X03;
    public static final byte RACE_CHANNEL_TYPE_AIRUPDATE = 0X04;
    public static final byte RACE_CHANNEL_TYPE_AWSPEER = 0X05;
}
