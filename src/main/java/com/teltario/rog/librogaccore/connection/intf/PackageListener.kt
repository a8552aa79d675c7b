/*
 * Callbacks for received ROGPackage objects, reading-thread failures and a sent disconnect.
 */
package com.teltario.rog.librogaccore.connection.intf

import com.teltario.rog.librogaccore.connection.cmds.ROGPackage

interface PackageListener {
    fun onPackageReceived(packageClass: ROGPackage)
    fun onReadingThreadException()
    fun onDisconnectSent()
}
