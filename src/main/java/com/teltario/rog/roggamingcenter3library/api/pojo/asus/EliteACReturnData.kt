/*
 * Holds a JSON reply of Status, Message and a Result read as EliteUserProfileForACResult, with
 * Moshi mapping the capitalised keys. The type is parcelized.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class EliteACReturnData(
    @Json(name = "Status")
    val status: String,
    @Json(name = "Message")
    val message: String,
    @Json(name = "Result")
    val result: EliteUserProfileForACResult
) : Parcelable
