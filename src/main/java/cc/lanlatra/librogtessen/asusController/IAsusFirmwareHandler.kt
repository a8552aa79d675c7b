/*
 * Callbacks reported during firmware work: bootloader switch, run to application, version reads,
 * and the start, progress, success and failure of an update.
 */
package cc.lanlatra.librogtessen.asusController

import androidx.work.Data

import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FLASH_MCU

interface IAsusFirmwareHandler {
    fun onSwitchRightBootloader()
    fun onRunToApplication(mcu: FLASH_MCU)
    fun onStartDeviceFinish()
    fun onGetFirmwareVersion(version: String, mcu: FLASH_MCU)
    /**
     * Callers that omit mcu report the right MCU.
     */
    fun onStartUpdateFirmware(mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU)
    fun onUpdateFirmwareProgress(currentPacket: Int, totalPacket: Int, mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU)
    fun onUpdateFirmwareSuccess(mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU)
    fun onUpdateFirmwareFailure(data: Data)

}
