/*
 * Callback that receives the PCInfo snapshot after it changes.
 */
package com.teltario.rog.roggamingcenter3library.service.listener

import com.teltario.rog.roggamingcenter3library.service.pojo.PCInfo

interface MonitorDataListener {
    fun onPcInfoChanged(pcInfo: PCInfo)
}
