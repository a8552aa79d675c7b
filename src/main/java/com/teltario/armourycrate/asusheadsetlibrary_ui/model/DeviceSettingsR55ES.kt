/*
 * DeviceSettingsR55ES holds the R55ES noise-cancelling settings as three mutable, nullable
 * protocol status fields on top of the base settings.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ANCLevelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ANCModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.AdaptiveANCStatus

class DeviceSettingsR55ES(
    address: String,
    deviceType: DeviceType,
): DeviceSettingsBase(address, deviceType) {

    /**
     * All three start null, so readers must handle a missing value until something assigns one.
     */
    var mAncMode: ANCModeStatus? = null
    var mAncLevel: ANCLevelStatus? = null
    var mAncAdaptive: AdaptiveANCStatus? = null
}
