package com.lorvevel.libfota1568.fota.stage;

/**
 * Byte codes used in cancel notifications. The inner classes are non-static, but their constants
 * are static, so they are read as CancelInfo.Reason.Fail.
 */
public class CancelInfo {

    /**
     * Cancel Sender
     */
    public class Sender {

        /**
         * [Notify]Cancel Sender: Agent
         */
        public static final byte Agent = 0;

        /**
         * [Notify]Cancel Sender: SP
         */
        public static final byte SP = 7;
    }

    /**
     * Cancel Reason
     */
    public class Reason {

        /**
         * [Notify]Cancel Reason: Cancel button.
         */
        public static final byte Cancel = 0;

        /**
         * [Notify]Cancel Reason: Fail or Error.
         */
        public static final byte Fail = 1;

        /**
         * [Notify]Cancel Reason: Time out.
         */
        public static final byte TimeOut = 2;

        /**
         * [Notify]Cancel Reason: Partner Loss.
         */
        public static final byte PartnerLost = 3;
    }
}
