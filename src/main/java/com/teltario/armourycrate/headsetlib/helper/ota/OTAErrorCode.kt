/*
 * Numeric error codes for firmware update failures, grouped in the 30001 and 30101 ranges.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

enum class OTAErrorCode(val value: Int) {
    ERR_OTA_BATTERY_LOW(30001), ERR_OTA_DOWNLOAD_INFO(30002), ERR_OTA_CHECK_VERSION(30003), ERR_OTA_DOWNLOAD_FW(
        30004
    ),
    ERR_OTA_DOWNLOAD_CHECK(30005),

    ERR_OTA_INIT(30101), ERR_OTA_UPDATE(30102), ERR_OTA_CHECK(30103),
}
