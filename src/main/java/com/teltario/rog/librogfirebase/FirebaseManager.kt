/*
 * Process-wide holder that gets the Firebase Analytics instance and builds the two event senders
 * on top of it. Callers must call init before reading deviceEventManager or eventManager, because
 * both stay null until then.
 */
package com.teltario.rog.librogfirebase

import com.teltario.rog.librogfirebase.event.DeviceEventManager
import com.teltario.rog.librogfirebase.event.EventManager
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import javax.inject.Singleton

@Singleton
object FirebaseManager {
    private var analytics: FirebaseAnalytics? = null
    var deviceEventManager: DeviceEventManager? = null
        private set
    var eventManager: RogGAEvent? = null
        get() = field
        private set

    /**
     * Each call builds new sender objects and replaces the old ones, and it always returns true.
     */
    fun init(): Boolean {
        analytics = Firebase.analytics
        analytics?.run {
            deviceEventManager = DeviceEventManager(this)
            eventManager = EventManager(this)
        }
        return true
    }
}
