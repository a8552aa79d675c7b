/*
 * Byte codes for who sent a cancel (Agent 0, SP 7) and for its reason: cancel, fail, timeout or
 * partner lost.
 */
package com.lorvevel.libfota1562.constant;

public class CancelInfo {
    public class Sender {
        public static final byte Agent = 0x00;
        public static final byte SP = 0x07;
    }

    public class Reason {
        public static final byte Cancel = 0x00;
        public static final byte Fail = 0x01;
        public static final byte TimeOut = 0x02;
        public static final byte PartnerLost = 0x03;
    }
}
