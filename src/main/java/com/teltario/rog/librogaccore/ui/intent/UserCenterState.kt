/*
 * Lists the user center's four states, each with an integer code.
 */
package com.teltario.rog.librogaccore.ui.intent

enum class UserCenterState(val `val`: Int) {
    Login(0),
    Normal(1),
    Elite(2),
    GDPR(3)
}
