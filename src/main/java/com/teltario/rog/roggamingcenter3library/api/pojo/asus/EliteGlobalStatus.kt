/*
 * Carries a JSON reply's Status string and its Result, read as an EliteResult, and is parcelized
 * for passing between Android components.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class EliteGlobalStatus(
    @Json(name = "Status")
    val status: String,
    @Json(name = "Result")
    val result: EliteResult
) : Parcelable
