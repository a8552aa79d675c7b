/*
 * Holds a JSON reply whose Status and Message strings come with a Result read as an
 * EliteUserProfile. The type is parcelized.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class AsusEliteMember(
    @Json(name = "Status")
    val status: String,
    @Json(name = "Message")
    val message: String,
    @Json(name = "Result")
    val eliteMember: EliteUserProfile
) : Parcelable
