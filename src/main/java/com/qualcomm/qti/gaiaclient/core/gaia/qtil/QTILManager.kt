package com.qualcomm.qti.gaiaclient.core.gaia.qtil

import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature

/**
 * Public interface representing the QTIL Manager for managing QTIL Plugins
 */
interface QTILManager{
    /**
     * Get the QTIL Plugin for the given feature
     */
    fun getPlugin(feature: QTILFeature): Plugin?
}
