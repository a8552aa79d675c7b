/*
 * Both extensions return true when the Wi-Fi radio is on, or otherwise when the current Wi-Fi
 * connection reports a network id other than -1. The Activity and Application versions repeat the
 * same logic.
 */
package com.teltario.rog.librogaccore.util.ext

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager

fun Activity.isNetworkEnabled(): Boolean {
    var enable = false
    with(getSystemService(Context.WIFI_SERVICE) as WifiManager) {
        if (isWifiEnabled)
            enable = true
        else if (this.connectionInfo.networkId != -1)
            enable = true
    }
    return enable
}


fun Application.isNetworkEnabled(): Boolean {
    var enable = false
    with(getSystemService(Context.WIFI_SERVICE) as WifiManager) {
        if (isWifiEnabled)
            enable = true
        else if (this.connectionInfo.networkId != -1)
            enable = true
    }
    return enable
}
