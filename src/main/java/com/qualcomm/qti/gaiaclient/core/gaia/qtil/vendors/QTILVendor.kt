package com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusVendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.QTILPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SaveDevicePlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetFlashPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Class defining the QTIL custom vendor implementation.
 *
 * @param sender GaiaSender instance used to send packets through owned [com.qualcomm.qtil.gaia
 * .GaiaLink] instance.
 */
internal class QTILVendor(sender: GaiaSender) : AsusVendor(sender) {

    companion object {

        private const val LOG_METHODS: Boolean = false
        private const val TAG = "QTILVendor"

        /**
         * Defines the ID for the [QTILVendor] instance.
         */
        const val ID: Int = 0x0001
    }

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        ////
        // Adds all supported plugins.
        ////
        initPlugin(QTILFeature.GET_INFO_V1)
        // All plugins are added before startAll, so a single call starts every one of them.
        initPlugin(QTILFeature.SET_INFO_V1)
        initPlugin(QTILFeature.SET_FLASH_V1)
        initPlugin(QTILFeature.MULTI_POINT_V1)
        initPlugin(QTILFeature.SAVE_DEVICE_V1)
        ////
        // Starts all plugins.
        ////
        startAll()
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        ////
        // Stops and removes all plugins.
        ////
        stopAll()
        // Plugins are stopped before they are removed, so each one is stopped while it is still in
        // the map.
        removeAll()
    }

    override fun onUnhandledPacket(packet: GaiaPacket) {
        when {
            // Repeats the feature lookup so packets routed here directly, not only through
            // handleData, still reach a registered plugin; without one, the parent vendor handles
            // them.
            getPlugin(packet.feature) != null -> getPlugin(packet.feature)!!.onReceiveGaiaPacket(packet)
            else -> super.onUnhandledPacket(packet)
        }
    }

    override fun handleData(data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "handleData", "data" to data)
        val packet = AsusPacketFactory.buildPacket(data)
        // The map is keyed by the packet's feature, so a packet reaches the plugin registered for
        // that feature before any fallback handling runs.
        val plugin: Plugin? = mPlugins[packet.feature]
        if (plugin != null) {
            plugin.onReceiveGaiaPacket(packet)
            return
        }
        onUnhandledPacket(packet)
    }

    /**
     * Instantiates the plugin associated to the given [QTILFeature] and adds it to the plugin map
     * of the [Vendor] implementation.
     *
     * @param feature The [QTILFeature] defining which [Plugin] to initialize and add.
     */
    private fun initPlugin(feature: QTILFeature) {
        Logger.log(LOG_METHODS, TAG, "addPlugin", "feature" to feature)
        // Only the five V1 features map to a plugin; any other feature yields null and nothing is
        // added, so an unsupported feature is silently ignored.
        val plugin: QTILPlugin? = when (feature) {
            QTILFeature.GET_INFO_V1 -> GetInfoPlugin(sender)
            QTILFeature.SET_INFO_V1 -> SetInfoPlugin(sender)
            QTILFeature.SET_FLASH_V1 -> SetFlashPlugin(sender)
            QTILFeature.SAVE_DEVICE_V1 -> SaveDevicePlugin(sender)
            QTILFeature.MULTI_POINT_V1 -> MultiPointPlugin(sender)
            else -> null
        }
        if (plugin != null) {
            // Plugins are registered under this vendor's ID, which is what ties them to this
            // vendor in the plugin map.
            addPlugin(ID, plugin)
        }
    }
}
