/*
 * Lists the remote-controller navigation screens, each paired with the string resource id used as
 * its title.
 */
package com.teltario.rog.librogaccore.ui

import com.teltario.rog.librogaccore.R

enum class RemoteControllerNav(val title: Int) {
    Root(R.string.nav_rc_root),
    QRScanConfirm(R.string.nav_rc_qrscan_confirm),
    QRScan(R.string.nav_rc_qrscan_camera),
    ROGID(R.string.nav_rc_rogid),
    Operating(R.string.nav_rc_operating),
    SystemInfo(R.string.nav_rc_system_info),
    SystemConfig(R.string.nav_rc_system_config),
    AppConfig(R.string.nav_rc_app_config),
    Paring(R.string.nav_rc_paring),
    /**
     * Shares its title resource with Paring, so the title alone cannot tell these two screens
     * apart.
     */
    ParingMulticast(R.string.nav_rc_paring),
    ERROR(R.string.nav_rc_app_error),
    ERROR_QRCode(R.string.nav_rc_app_error_qrcode),
}
