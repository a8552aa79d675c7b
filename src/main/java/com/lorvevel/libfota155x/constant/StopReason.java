/*
 * Byte codes for why an update stopped. 0x00 to 0x03 match CancelInfo.Reason, and NotAllowed adds
 * 0x04.
 */
package com.lorvevel.libfota155x.constant;

public class StopReason
{
    public static final byte Cancel = 0x00;

    public static final byte Fail = 0x01;

    public static final byte Timeout = 0x02;

    public static final byte PartnerLost = 0x03;

    public static final byte NotAllowed = 0x04;

    //Self define
    public static final byte SpLost = (byte) 0xF0;

    public static final byte AgentLost = (byte) 0xF1;

    public static final byte BtOff = (byte) 0xF2;

    public static final byte UnexpectedRhoOngoing = (byte) 0xF3;

    public static final byte UnexpectedRhoDone = (byte) 0xF4;
}
