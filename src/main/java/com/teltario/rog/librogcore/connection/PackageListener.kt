/*
 * Receives packages and link events from the communication thread ConnectionManager creates.
 */
package com.teltario.rog.librogcore.connection

import com.teltario.rog.librogcore.old.PackageClass

interface PackageListener {
    fun onPackageReceived(packageClass: PackageClass)

    fun onReadingThreadException()

    fun onDisconnectSent()
}
