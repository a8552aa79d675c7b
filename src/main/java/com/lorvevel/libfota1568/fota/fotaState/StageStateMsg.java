/*
 * Translates an integer FOTA stage state into a readable name through one static switch. The cases
 * are written in decimal; in hex, the FW_ names sit at 0x100–0x104, the MCS_ names at 0x3xx, and
 * the rest at 0x2xx.
 */
package com.lorvevel.libfota1568.fota.fotaState;

public class StageStateMsg {
    public static String findStateMsg(int state){
        switch (state){
            case 256:
                return "FW_MOVE_WORKING_AREA_START";
            case 257:
                return "FW_MOVE_WORKING_AREA_COMPLETE";
            case 258:
                return "FW_MOVE_WORKING_AREA_FAIL";
            case 259:
                return "FW_STATE_ERASE_PACKAGE";
            case 260:
                return "FW_STATE_PACKAGE_NG";
            case 768:
                return "MCS_ERASE_START";
            case 769:
                return "MCS_ERASE_COMPLETE";
            case 784:
                return "MCS_WRITE_START";
            case 785:
                return "MCS_INTEGRITY_CHECK_SUCCESS";
            case 528:
                return "WRITE_START";
            case 529:
                return "INTEGRITY_CHECK_SUCCESS";
            case 512:
                return "ERASE_START";
            case 513:
                return "ERASE_COMPLETE";
            case 560:
                return "NV_KEY_UPDATE_START";
            case 576:
                return "RESULT_FOTA_NV_SUCCESS";
            case 816:
                return "MCS_START_UPDTAE_NV_KEY";
            case 832:
                return "MCS_RESULT_FOTA_NV_SUCCESS";
            // 65535 is 0xFFFF, the largest unsigned 16-bit value, and it returns "UNKNOWN" rather
            // than the fallback below.
            case 65535:
                return "UNKNOWN";
        }
        // Any value no case matches, negatives included, gets this string, which differs from the
        // "UNKNOWN" returned for 65535.
        return "Unknown State";
    }
}
