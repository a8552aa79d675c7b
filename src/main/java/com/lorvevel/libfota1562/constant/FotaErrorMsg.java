/*
 * Turns a FOTA error code into a short English message.
 */
package com.lorvevel.libfota1562.constant;

public class FotaErrorMsg {
    /**
     * A null argument throws NullPointerException, because a switch on an enum reads its ordinal.
     */
    public static String findErrorMsg(FotaErrorEnum e) {
        switch (e) {
            case SUCCESS:
                return "Success";
            case EXCEPTION:
                return "Exception";
            case INTERRUPTED:
                // INTERRUPTED is reported as all partitions already being the same, not as a
                // thread interrupt.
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
            case ABNORMALLY_DISCONNECTED:
                return "Abnormally disconnected";
            case USER_CANCELLED:
                return "User cancel FOTA";
            case DEVICE_CANCELLED:
                return "Device cancel FOTA";
            case CONNECTION_ERROR:
                return "Failed to connect device";
            // The case order does not matter here. CONNECTION_ERROR sits before the device-cancel
            // cases even though it comes later in the enum.
            case DEVICE_CANCELLED_PARTNER_LOSS:
                return "Device cancel FOTA because partner loss";
            case DEVICE_CANCELLED_FOTA_FAIL:
                return "Device cancel FOTA because FOTA is fail";
            case DEVICE_CANCELLED_FOTA_TIMEOUT:
                return "Device cancel FOTA because FOTA is timeout";
            case ERROR_SHA256:
                return "SHA256 values are different";
            case PARTNER_NOT_FOUND:
                return "Partner not found";
            case FILESYSTEM_SIZE_FAIL:
                return "Filesystem size are larger than partition";

            // The RESERVED constants have no case of their own and end up here, giving Unknown
            // Error.
            default:
                return "Unknown Error";
        }
    }
}
