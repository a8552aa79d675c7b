/*
 * Byte codes for why FOTA stopped. Codes 0 to 3 match CancelInfo.Reason, and 4 adds
 * ActiveFotaStopped.
 */
package com.lorvevel.libfota1562.constant;

public class StopReason {
    public static final byte Cancel = 0x00;
    public static final byte Fail = 0x01;
    public static final byte Timeout = 0x02;
    public static final byte PartnerLost = 0x03;
    public static final byte ActiveFotaStopped = 0x04;
}
