/*
 * Maps each FotaErrorEnum value to a fixed English message, one case per constant. It keeps no
 * state, so it can be called at any point in an update.
 */
package com.lorvevel.libfota155x.constant;

public class FotaErrorMsg {
    /**
     * Builds nothing: each case returns a string literal, so equal inputs always yield the
     * identical string.
     */
    public static String findErrorMsg(FotaErrorEnum fee){
        // Switching on a null argument throws NullPointerException before any case is tried, so
        // callers must pass a real value.
        switch(fee) {
            case SUCCESS:
                return "Success";
            case EXCEPTION:
                return "Exception";
            case INTERRUPTED:
                return "All partitions are the same, interrupt FOTA";
            case ERROR_STATUS:
                return "Status of response is error";
            case RESPONSE_TIMEOUT:
                return "Response timeout";
            case BATTERY_LOW:
                return "Battery is Low";
            case WRONG_PARTITION_ADDR:
                return "Wrong Partition Address";
            case FOTA_BIN_FILE_NOT_FOUND:
                return "FOTA bin file not found";
            case USER_CANCELLED:
                return "User cancel FOTA";
            case DEVICE_CANCELLED:
                return "Device cancel FOTA";
            case ABNORMALLY_DISCONNECTED:
                return "Abnormally disconnected";
            // The DEVICE_CANCELLED_* cases refine DEVICE_CANCELLED with the device's reason, and
            // their names parallel the StopReason constants.
            case DEVICE_CANCELLED_PARTNER_LOSS:
                return "Device cancel FOTA because partner loss";
            case DEVICE_CANCELLED_FOTA_FAIL:
                return "Device cancel FOTA because FOTA is fail";
            case DEVICE_CANCELLED_FOTA_TIMEOUT:
                return "Device cancel FOTA because FOTA is timeout";
            // This one message covers both a not-allowed cancel and an idle-timeout cancel.
            case DEVICE_CANCELLED_FOTA_NOT_ALLOWED:
                return "Device cancel FOTA because FOTA is not allowed or idle timeout.";
            case DEVICE_CANCELLED_FOTA_SP_LOST:
                return "Device cancel FOTA because smart phone loss";
            case DEVICE_CANCELLED_FOTA_AGENT_LOST:
                return "Device cancel FOTA because agent loss";
            case DEVICE_CANCELLED_FOTA_BT_OFF:
                return "Device cancel FOTA because BT is OFF";
            case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING:
                return "Device cancel FOTA because unexpected RHO ongoing";
            case DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE:
                return "Device cancel FOTA because unexpected RHO done";
            case DEVICE_CANCELLED_FOTA_UNKNOWN_REASON:
                return "Device cancel FOTA because unknown reason";
            case CONNECTION_ERROR:
                return "Connection error";
            // The size limit in this message is the target partition's size, not a fixed number.
            case FOTA_BIN_FILE_SIZE_TOO_LARGE:
                return "FOTA bin file size is larger than partition size";
            case PING_FAIL:
                return "Failed in Ping Device ";
            case RHO_FAIL:
                return "Failed in Role Switch";
            case COMMIT_FAIL:
                return "Failed in Commit";
            // Any constant without its own case lands here and yields "Unknown Error"; adding an
            // enum value without a case gives no compile error.
            default:
                return "Unknown Error";
        }
    }
}
