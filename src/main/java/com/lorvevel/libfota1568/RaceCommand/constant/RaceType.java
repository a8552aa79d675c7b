package com.lorvevel.libfota1568.RaceCommand.constant;

/**
 * Packet type bytes of the 1568 FOTA library: its packet classes, stages and managers send and match these.
 */
public class RaceType {
    public final static byte CMD_NEED_RESP = 0x5A;
    public final static byte RESPONSE = 0x5B;
    public final static byte INDICATION = 0x5D;
    public final static byte CMD_NO_RESP = 0x5C;
}
