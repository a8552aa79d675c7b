/*
 * Callback that receives the PcKey states after they change.
 */
package com.teltario.rog.roggamingcenter3library.service.listener

import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey

interface SystemConfigDataListener {
    fun onKeyStatusChanged(pcKey: PcKey)
}
