/*
 * Callback contract through which login outcomes reach interested observers.
 */
package com.teltario.rog.roggamingcenter3library.login

import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo

interface LoginListener{
    fun onLoginFailed(e:String)
    fun onLoginSuccess(openUserInfo: OpenUserInfo)
}
