package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The signed-in account as XmlSoapRequest.parseToReturnData reads it from the account service's XML
 * (this version's fields; librogapi's ReturnData is the later shape).
 */
@Parcelize
data class ReturnData(
    val cusId: String,
    val birthday: String,
    val nickName: String,
    val ssoFlag: String,
    val login: String,
    val firstName: String,
    val lastName: String,
    val pictureUrl: String,
    val rogId: String,
    val email: String,
    val mobile: String,
    val active: Boolean,
    val expiredTime: String,
    val country: String,
    val birthdate: String,
    val mcode: String,
    val levels: Int,
    val points: Int,
    val eliteExpiredTime: String
) : Parcelable
