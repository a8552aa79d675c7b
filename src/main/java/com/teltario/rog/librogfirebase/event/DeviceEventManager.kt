/*
 * Logs a named analytics event whose bundle carries a fixed team tag plus string pairs supplied by
 * the caller.
 */
package com.teltario.rog.librogfirebase.event

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class DeviceEventManager(private val firebaseAnalytics: FirebaseAnalytics) {

    companion object {
        const val ID_AC_OP = "AC_MOBILE_OP"
        const val EVENT_TEAM_NAME = "team_name"
    }

    fun sendEvent(event: String, params: ArrayList<Pair<String, String>>) {
        val bundle = Bundle()
        // The tag is put first, so a pair keyed team_name overwrites it, and when keys repeat the
        // last value wins.
        bundle.putString(EVENT_TEAM_NAME, ID_AC_OP)
        for (p in params) {
            bundle.putString(p.first, p.second)
        }
        firebaseAnalytics.logEvent(event, bundle)
    }
}
