/*
 * Callback interface that delivers a new ThrottleGearMode to implementers.
 */
package com.teltario.rog.librogcore.service.listener

import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode

interface PowerDataListener {
    fun onPCInfoChanged(throttleGearMode: ThrottleGearMode)
}
