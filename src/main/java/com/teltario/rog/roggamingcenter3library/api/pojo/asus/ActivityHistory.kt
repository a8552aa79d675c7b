/*
 * Maps one activity record from JSON, with Moshi renaming keys such as ActivityId onto properties.
 * Every field is a nullable String, and @Parcelize lets it travel between Android components.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class ActivityHistory(
    @Json(name = "ActivityId")
    val id: String?,
    @Json(name = "ActivityName")
    val name: String?,
    @Json(name = "ActivityDate")
    val date: String?,
    @Json(name = "Point")
    val point: String?,
    @Json(name = "Exp")
    val exp: String?
) : Parcelable
