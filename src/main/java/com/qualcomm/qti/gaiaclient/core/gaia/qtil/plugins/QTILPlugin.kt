/*
 * Base for feature plugins; it passes the given QTILFeature's numeric value and the sender to
 * AsusPlugin.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins

import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature

abstract class QTILPlugin(feature: QTILFeature, sender: GaiaSender) :
    AsusPlugin(feature.value, sender)
