/*
 * Shared sharing policy that keeps upstream flows alive for 500 ms after their last subscriber
 * leaves.
 */
package com.teltario.rog.libroguicore.ui

import kotlinx.coroutines.flow.SharingStarted

object ROGUtil {
    private const val TIME_SHARING_STARTED = 500L
    val whileUiSubscribed = SharingStarted.WhileSubscribed(TIME_SHARING_STARTED)
}
