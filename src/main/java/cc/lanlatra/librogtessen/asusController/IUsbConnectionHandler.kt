/*
 * Listener callbacks for USB device connection, disconnection, absence and permission outcomes.
 */
package cc.lanlatra.librogtessen.asusController

interface IUsbConnectionHandler {

    fun onDeviceConnected()
    fun onDeviceDisconnected()
    fun onDeviceNotFound()
    fun onDevicePermissionDenied()
    fun onRequestPermissionSuccess()
}
