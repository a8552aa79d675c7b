package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1

import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusPluginV1
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature

/**
 * Base implementation for V1 plugins of the Qualcomm Technology International Limited (QTIL).
 */
abstract class QTILPlugin(feature: QTILFeature, sender: GaiaSender) : AsusPluginV1(feature.value, sender)
