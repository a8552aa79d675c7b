/*
 * Holds the account login state in one object: the logged-in flag, elite status, China-service
 * flag, customer id, and the returned data and profile. The flags are set by the asusReturnData
 * setter, onLoginSuccess and setEliteUserProfile, and logout clears them. As a LoginListener, it
 * records each login result and passes it on to the one listener given through setLoginListener.
 */
package com.teltario.rog.librogaccore.service

import com.teltario.rog.librogapi.login.LoginListener
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.teltario.rog.librogapi.pojo.asus.ReturnData

object LoginService: LoginListener {
    private var isLogin = false
    private var isElite = false
    private var isChinaService = false
    var cus_id: String? = null

    private var asusMemberReturnData: ReturnData? = null
    /**
     * Any assignment, null included, marks the user as logged in. cus_id is only overwritten when
     * the new data carries a non-null cus_id.
     */
    var asusReturnData: ReturnData?
        get() = asusMemberReturnData
        set(value) {
            asusMemberReturnData = value
            value?.cus_id?.let {
                cus_id = it
            }
            isLogin = true
        }
    var openUserInfo: OpenUserInfo? = null

    fun isLogin() = isLogin

    fun isElite() = isElite

    fun isChinaService() = isChinaService

    fun setChinaService(isChina: Boolean) {
        isChinaService = isChina
    }

    private var eliteUserProfile: EliteUserProfile4AC? = null

    fun getEliteUserProfile(): EliteUserProfile4AC? = eliteUserProfile

    /**
     * A profile without a userName is ignored, so the previous profile and elite flag stay as they
     * were.
     */
    fun setEliteUserProfile(profile: EliteUserProfile4AC) {
        if (profile.userName != null) {
            eliteUserProfile = profile
            isElite = true
        }
    }

    /**
     * Resets the flags and account data, but openUserInfo and the registered listener stay as they
     * are.
     */
    fun logout() {
        isLogin = false
        isElite = false
        isChinaService = false
        cus_id = null
        asusMemberReturnData = null
        eliteUserProfile = null
    }

    /**
     * Only the login flag changes here. The user info is forwarded without being stored in
     * openUserInfo.
     */
    override fun onLoginSuccess(openUserInfo: OpenUserInfo) {
        isLogin = true
        loginListener?.onLoginSuccess(openUserInfo)
    }

    override fun onLoginFailed(e: String) {
        isLogin = false
        loginListener?.onLoginFailed(e)
    }

    /**
     * A later call to setLoginListener replaces this listener.
     */
    private var loginListener: LoginListener? = null

    fun setLoginListener(listener: LoginListener) {
        loginListener = listener
    }
}
