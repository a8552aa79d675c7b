/*
 * Callback interface that delivers an updated PCInfo snapshot to implementers.
 */
package com.teltario.rog.librogcore.service.listener

import com.teltario.rog.librogcore.service.pojo.PCInfo

interface MonitorDataListener {
    fun onPcInfoChanged(pcInfo: PCInfo)
}
