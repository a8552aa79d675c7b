/*
 * Callback interface ConnectionManager hands to CommunicationHandlerThread for incoming packages
 * and read-side events.
 */
package com.teltario.rog.roggamingcenter3library.connection

import com.teltario.rog.roggamingcenter3library.old.PackageClass

interface PackageListener {
    fun onPackageReceived(packageClass: PackageClass)
    fun onDisconnectSent()
    fun onReadingThreadException()
}
