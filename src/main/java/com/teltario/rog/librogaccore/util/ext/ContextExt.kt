/*
 * Walks down the ContextWrapper chain through baseContext until it reaches a ROGComposeActivity,
 * returning null once a context is neither.
 */
package com.teltario.rog.librogaccore.util.ext

import android.content.Context
import android.content.ContextWrapper
import com.teltario.rog.librogaccore.ROGComposeActivity

internal fun Context.findActivity(): ROGComposeActivity? {
    when (this) {
        is ROGComposeActivity -> {
            return this
        }
        is ContextWrapper -> {
            return baseContext.findActivity()
        }
        else -> return null
    }
}
