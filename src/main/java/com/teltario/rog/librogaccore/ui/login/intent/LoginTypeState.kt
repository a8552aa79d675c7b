/*
 * Defines six fixed login-type constants, with NONE among them as a distinct value.
 */
package com.teltario.rog.librogaccore.ui.login.intent

enum class LoginTypeState {
    NONE,
    GOOGLE,
    FACEBOOK,
    QQ,
    ASUS,
    ASUS_CN
}
