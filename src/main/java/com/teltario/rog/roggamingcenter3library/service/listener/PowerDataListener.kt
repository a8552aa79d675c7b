/*
 * Callback that receives a ThrottleGearMode value when notified of a change.
 */
package com.teltario.rog.roggamingcenter3library.service.listener

import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode

interface PowerDataListener {
    fun onPCInfoChanged(throttleGearMode: ThrottleGearMode)
}
