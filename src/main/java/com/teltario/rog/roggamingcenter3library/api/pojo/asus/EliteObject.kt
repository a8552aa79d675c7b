/*
 * Maps the JSON keys RedirectFlag and WebsiteCode onto two non-null string properties, and is
 * parcelized for passing between components.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class EliteObject(
    @Json(name = "RedirectFlag")
    val flag: String,
    @Json(name = "WebsiteCode")
    val websiteCode: String
) : Parcelable
