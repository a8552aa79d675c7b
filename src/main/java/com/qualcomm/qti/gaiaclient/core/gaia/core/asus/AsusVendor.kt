/*
 * Vendor base that keeps plugins in a map keyed by feature and drives them as a group: addPlugin
 * registers a plugin after casting it to the base matching the vendor id, startAll starts each one
 * and then has one of them send a first packet, stopAll and removeAll stop or forget them, and
 * getPlugin looks one up by feature. The map is a ConcurrentHashMap, so lookups and iteration can
 * run alongside registration without extra locking.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.asus

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.Vendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.QTILVendor
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors.QTILVendorV2
import com.qualcomm.qti.gaiaclient.core.utils.Logger
import java.util.concurrent.ConcurrentHashMap

abstract class AsusVendor(sender: GaiaSender) : Vendor(sender) {

    /**
     * List of all the GaiaPlugins locally implemented.
     */
    protected val mPlugins: ConcurrentHashMap<Int, Plugin> = ConcurrentHashMap()

    public fun startAll() {
        // ConcurrentHashMap has no defined iteration order, so which plugin ends up here is
        // arbitrary; it stays null only when no plugin is registered, and then nothing is sent.
        var anyPlugin: Plugin? = null // we keep any plugin for next operation
        for (plugin in mPlugins.values) {
            anyPlugin = plugin
            plugin.start()
        }
        // Now that all the plugins are started, we can send our first packet.
        anyPlugin?.sendTempPacket()

    }

    public fun stopAll() {
        Logger.log(LOG_METHODS, TAG, "stopAll", "count=" to mPlugins.size)
        for (plugin in mPlugins.values) {
            plugin.stop()
        }
    }

    public fun removeAll() {
        Logger.log(LOG_METHODS, TAG, "unregisterAll", "count=" to mPlugins.size)
        // Clears the map without stopping the plugins, so call stopAll first if they are running.
        mPlugins.clear()
    }

    protected fun addPlugin(vendorId: Int, plugin: Plugin) {
        // The plugin must match vendorId or the cast throws ClassCastException; any other vendorId
        // registers nothing, and a second plugin with the same feature replaces the first.
        when (vendorId) {
            QTILVendor.ID -> {
                val pluginCast = plugin as AsusPluginV1
                Logger.log(LOG_METHODS, TAG, "addPlugin", "feature" to pluginCast.feature)
                mPlugins[pluginCast.feature] = pluginCast
            }

            QTILVendorV2.ID -> {
                val pluginCast = plugin as AsusPluginV2
                Logger.log(LOG_METHODS, TAG, "addPlugin", "feature" to pluginCast.feature)
                mPlugins[pluginCast.feature] = pluginCast
            }
        }
    }

    public fun getPlugin(feature: Int): Plugin? {
        Logger.log(LOG_METHODS, TAG, "getPlugin", "feature" to feature)
        return mPlugins[feature]
    }

    protected abstract override fun onStarted()

    protected abstract override fun onStopped()

    protected open fun onUnhandledPacket(packet: GaiaPacket) {
        Logger.logE(
            LOG_METHODS,
            TAG,
            "handleData",
            "no plugin implemented for feature=" + packet.feature
        )
    }

    public fun release() {
        stop()
    }

    companion object {
        private const val TAG = "AsusVendor"
        private const val LOG_METHODS = false
    }
}
