package com.teltario.rog.librogaccore.ui.feedback

import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * Suspending only so callers in a coroutine can call it; the body itself never suspends.
 */
suspend fun navigateUp(navigator: DestinationsNavigator) {
    navigator.navigateUp()
}
