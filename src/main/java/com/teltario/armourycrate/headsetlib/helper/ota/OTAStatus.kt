/*
 * Stages and outcomes an update reports through OnOTAListener.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

enum class OTAStatus {
    UPDATE_STARTED, REBOOT, UPDATE_SUCCEED, UPDATE_FAILED, REBOOT_FAILED
}
