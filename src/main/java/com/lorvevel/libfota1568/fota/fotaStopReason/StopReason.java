/*
 * Names five byte codes, 0 through 4, for why a FOTA run stopped.
 */
package com.lorvevel.libfota1568.fota.fotaStopReason;

public class StopReason {
    public static final byte Cancel = 0;
    public static final byte Fail = 1;
    public static final byte Timeout = 2;
    public static final byte PartnerLost = 3;
    public static final byte NotAllowed = 4;
}
