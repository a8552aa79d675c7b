package com.qualcomm.qti.gaiaclient.core.gaia.qtil.vendors

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusPluginV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusVendor
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.NotificationPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Class defining the QTILs custom vendor implementation.
 *
 * @param sender GaiaSender instance used to send packets through owned [GaiaLink] instance.
 */
internal class QTILVendorV2(sender: GaiaSender) : AsusVendor(sender) {

    companion object {

        private const val LOG_METHODS: Boolean = false
        private const val TAG = "QTILVendorV2"

        /**
         * Defines the ID for the [QTILVendorV2] instance.
         *
         * ID set to 2.
         */
        const val ID: Int = 0x0002
    }

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        ////
        // Adds all supported plugins.
        ////
        initPlugin(QTILFeature.GET_INFO_V2)
        initPlugin(QTILFeature.SET_INFO_V2)
        initPlugin(QTILFeature.NOTIFICATION_V2)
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
        removeAll()
    }

    override fun onUnhandledPacket(packet: GaiaPacket) {
        when {
            // A registered plugin takes the packet first; only packets whose feature has no plugin
            // fall through to the parent vendor.
            getPlugin(packet.feature) != null -> getPlugin(packet.feature)!!.onReceiveGaiaPacket(packet)
            else -> super.onUnhandledPacket(packet)
        }
    }

    override fun handleData(data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "handleData", "data" to data)
        // V2 packets are built with the V2 factory; the V1 builder is not used here, so the two
        // vendors parse incoming bytes differently.
        val packet = AsusPacketFactory.buildPacketV2(data)
        val plugin: Plugin? = mPlugins[packet.feature]
        sender.onDataReceived(packet.key)
        if (plugin != null) {
            plugin.onReceiveGaiaPacket(packet)
            return
        }
        onUnhandledPacket(packet)
    }

    /**
     * Instantiates the plugin associated to the given [QTILFeature] and adds it to the plugin map
     * of the [AsusVendor] implementation.
     *
     * @param feature The [QTILFeature] defining which [AsusPluginV2] to initialize and add.
     */
    private fun initPlugin(feature: QTILFeature) {
        Logger.log(LOG_METHODS, TAG, "addPlugin", "feature" to feature)
        // Only GET_INFO_V2, SET_INFO_V2 and NOTIFICATION_V2 produce a plugin; any other feature
        // gives null and is skipped without error.
        val plugin: AsusPluginV2? = when (feature) {
            QTILFeature.GET_INFO_V2 -> GetPlugin(sender)
            QTILFeature.SET_INFO_V2 -> SetPlugin(sender)
            QTILFeature.NOTIFICATION_V2 -> NotificationPlugin(sender)
            else -> null
        }
        if (plugin != null) {
            // Registered under ID 2, so these plugins belong to this vendor and not to the V1 one.
            addPlugin(ID, plugin)
        }
    }
}
