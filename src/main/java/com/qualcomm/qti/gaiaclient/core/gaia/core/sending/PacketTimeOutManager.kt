/*
 * Process-wide timeout registry: one daemon Timer thread runs every task and the feature
 * listeners, and tasks are tracked by packet key so that an answer can cancel its timer.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.sending

import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Times the answer to each sent packet; when none comes in time, the listener registered for the
 * packet's feature is told.
 */
object PacketTimeOutManager {

    /**
     * Timeout listeners by feature.
     */
    val listeners: MutableMap<Int, (GaiaPacket) -> Unit> = ConcurrentHashMap()

    private val timer = Timer("PacketTimeOut", true)
    private val tasks = ConcurrentHashMap<Int, TimerTask>()

    fun start(packet: GaiaPacket, timeoutMs: Long) {
        val task = object : TimerTask() {
            override fun run() {
                // Only the task still registered for the key acts, so a task that was cancelled or
                // replaced but is already running does nothing.
                if (tasks.remove(packet.key, this)) {
                    packet.timeoutCount++
                    listeners[packet.feature]?.invoke(packet)
                }
            }
        }
        tasks.put(packet.key, task)?.cancel()
        // Timer.schedule rejects a negative timeoutMs with IllegalArgumentException.
        timer.schedule(task, timeoutMs)
    }

    fun cancel(key: Int) {
        tasks.remove(key)?.cancel()
    }

    fun cancelAll() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }
}
