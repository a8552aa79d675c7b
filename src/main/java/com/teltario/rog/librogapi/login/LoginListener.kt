/*
 * Callback contract through which login outcomes reach interested observers.
 */
package com.teltario.rog.librogapi.login

import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo

interface LoginListener {
    fun onLoginSuccess(openUserInfo: OpenUserInfo)

    fun onLoginFailed(e: String)
}
