/*
 * Adapts a three-argument function type so that a firmware version list, file and T_RET result
 * pass unchanged to the view model's onFirmwareFileGot.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import java.io.File

internal class FirmwareFileCallback(private val receiver: DashboardViewModel) :
        (List<Int>?, File?, T_RET) -> Unit {

    override fun invoke(
        version: List<Int>?,
        file: File?,
        result: T_RET
    ) = receiver.onFirmwareFileGot(version, file, result)
}
