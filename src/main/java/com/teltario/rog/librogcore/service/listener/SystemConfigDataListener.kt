/*
 * Callback interface that delivers the current PcKey state to implementers.
 */
package com.teltario.rog.librogcore.service.listener

import com.teltario.rog.librogcore.service.pojo.PcKey

interface SystemConfigDataListener {
    fun onKeyStatusChanged(pcKey: PcKey)
}
