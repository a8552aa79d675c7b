/*
 * Defines seven fixed constants naming the states a login view can be in.
 */
package com.teltario.rog.librogaccore.ui.login.intent

enum class LoginViewState {
    Initial,
    GlobalService,
    ChinaService,
    Login,
    Success,
    GDPR,
    NetworkError
}
