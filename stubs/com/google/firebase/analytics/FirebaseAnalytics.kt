// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not rebuilt:
// events are written to the log under the tag "FirebaseAnalytics" instead of being sent to the
// analytics service. Only the members the app calls.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        val fields = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }
        Log.i(TAG, "$name {$fields}")
    }

    object Param {
        const val ITEM_CATEGORY = "item_category"
        const val ITEM_NAME = "item_name"
    }

    object Event {
        const val LOGIN = "login"
    }

    companion object {
        const val TAG = "FirebaseAnalytics"
        internal val instance by lazy { FirebaseAnalytics() }
    }
}

/**
 * Made on first use, without a Context; the real getter needs the default FirebaseApp and throws
 * without one.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}
