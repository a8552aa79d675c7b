/*
 * Holds a signed-in user's login type, email, IDs and birthday, plus a derived openId.
 */
package com.teltario.rog.librogapi.pojo.asus

import com.teltario.rog.librogapi.login.LoginType

/**
 * openId is set once at construction, so later changes to userId or businessId leave it stale; a
 * null businessId becomes the text null after the comma.
 */
data class OpenUserInfo (var loginType: LoginType,
                         var email: String,
                         var userId: String,
                         var businessId: String?,
                         var birthday: String) {

        //combine user id and businessId as the openId
        var openId: String = "$userId,$businessId"
}
