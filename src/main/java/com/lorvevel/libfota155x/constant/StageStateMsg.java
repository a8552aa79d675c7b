/*
 * Turns a numeric stage state code into its symbolic name for readable output. Codes group by high
 * byte: 0x01xx for working-area moves and package states, 0x02xx for erase, write, integrity and
 * NV key steps, and 0x03xx for the MCS versions of those steps.
 */
package com.lorvevel.libfota155x.constant;

public class StageStateMsg
{
    /**
     * state is an int, so a code built from two bytes must be combined unsigned; a sign-extended
     * 0xFFFF arrives as -1 and falls to the default.
     */
    public static String findStateMsg(int state)
    {

        switch (state)
        {
            case 0x0300:
                return "MCS_ERASE_START";
            case 0x0301:
                return "MCS_ERASE_COMPLETE";
            case 0x0310:
                return "MCS_WRITE_START";
            case 0x0311:
                return "MCS_INTEGRITY_CHECK_SUCCESS";
            case 0x0330:
                return "MCS_START_UPDTAE_NV_KEY";
            case 0x0340:
                return "MCS_RESULT_FOTA_NV_SUCCESS";
            case 0x0240:
                return "RESULT_FOTA_NV_SUCCESS";
            case 0x0211:
                return "INTEGRITY_CHECK_SUCCESS";
            case 0x0230:
                return "NV_KEY_UPDATE_START";
            case 0x0200:
                return "ERASE_START";
            case 0x0201:
                return "ERASE_COMPLETE";
            case 0x0210:
                return "WRITE_START";
            case 0x0100:
                return "FW_MOVE_WORKING_AREA_START";
            case 0x0101:
                return "FW_MOVE_WORKING_AREA_COMPLETE";
            case 0x0102:
                return "FW_MOVE_WORKING_AREA_FAIL";
            case 0x0103:
                return "FW_STATE_ERASE_PACKAGE";
            case 0x0104:
                return "FW_STATE_PACKAGE_NG";
            // 0xFFFF gets "UNKNOWN", which differs from the default "Unknown State" that any
            // unlisted code gets.
            case 0xFFFF:
                return "UNKNOWN";
            default:
                return "Unknown State";
        }
    }
}
