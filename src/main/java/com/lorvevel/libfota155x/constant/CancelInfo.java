/*
 * Groups the byte codes sent when an update ends: Reason says why it stopped, as 0x00 to 0x03, and
 * Sender says which side reported it.
 */
package com.lorvevel.libfota155x.constant;

public class CancelInfo
{
    public class Reason
    {
        /**
         * 使用者自行停止
         */
        public static final byte Cancel = 0x00;
        /**
         * FW更新失敗
         */
        public static final byte Fail = 0x01;
        /**
         * FW更新逾時
         */
        public static final byte TimeOut = 0x02;
        /**
         * 夥伴端連線中斷
         */
        public static final byte PartnerLost = 0x03;
    }

    /**
     * Sender codes are not contiguous, since SmartPhone is 0x07 rather than 0x01.
     */
    public class Sender
    {
        /**
         * 表示此結束原因來源為 Fota Agent.
         */
        public static final byte Agent = 0x00;
        /**
         * 表示此結束原因來源為 SmartPhone.
         */
        public static final byte SP = 0x07;
    }
}
