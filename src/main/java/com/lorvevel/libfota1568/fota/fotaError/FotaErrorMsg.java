/*
 * Maps FOTA error enum constants to fixed message strings through one static switch with no shared
 * state. Any constant without its own case falls through to a generic fallback.
 */
package com.lorvevel.libfota1568.fota.fotaError;

import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;

public class FotaErrorMsg {
    /**
     * A null argument throws NullPointerException at the switch, because switching on an enum
     * reference dereferences it and there is no null check.
     */
    public static String findErrorMsg(LorvevelFotaErrorEnum error){
        switch (error){
            case Device_Cancelled_PartnerLoss:
                return "FotaCanceled_ByDevice_PartnerLoss";
            case Device_Cancelled_FOTA_TIMEOUT:
                return "FOTA_TIMEOUT";
            case BATTERY_LEVEL_LOW:
                return "BATTERY_LEVEL_LOW";
            case ABNORMALLY_DISCONNECTED:
                return "DISCONNECTED";
            case Device_Cancelled_FOTA_FAIL:
                return "FOTA_FAIL";
            case Device_Cancelled_FOTA_NOT_ALLOWED:
                return "FOTA_NOT_ALLOWED";
            case FotaCanceled_ByDevice_UnKnownReason:
                return "FotaCanceled_ByDevice_UnKnownReason";
            case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                return "FOTA_BIN_FILE_SIZE_TOO_LARGE";
            case PING_FAIL:
                return "PING_FAIL";
            case RHO_FAIL:
                return "RHO_FAIL";
            case COMMIT_FAIL:
                return "COMMIT_FAIL";
            // Some messages differ from the constant names, e.g. RESPONSE_TIMEOUT yields
            // "CMD_RESP_TIMEOUT", so anything matching on text must use the returned string.
            case RESPONSE_TIMEOUT:
                return "CMD_RESP_TIMEOUT";
            case CMD_RETRY_FAIL:
                return "CMD_RETRY_FAIL";
            case FOTA_START_FAIL:
                return "FOTA_START_FAIL";
            case USER_CANCELED:
                return "FOTA_CANCELED_BY_USER";
            case DEVICE_CANCELLED:
                return "FOTA_CANCEL";
            case INTERRUPTED:
                return "INTERRUPTED";
            case UNEXPECTED_RHO:
                return "Unexpected RHO";
            // Reached by any enum constant that has no case above.
            default:
                return "Unknown Error";
        }
    }
}
