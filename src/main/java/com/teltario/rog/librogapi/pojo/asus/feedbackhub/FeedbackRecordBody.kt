/*
 * Builds the JSON body of a feedback record, with Moshi mapping each property to its snake-case
 * key, and implements Parcelable so it can be handed between Android components. Every property is
 * a string with a default, and osType defaults to "Android", so callers can set only the fields
 * they have. writeToParcel and createFromParcel move the ten strings in declaration order.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FeedbackRecordBody(
        @Json(name = "email") val email: String = "",
        @Json(name = "category_id") val categoryId: String = "",
        @Json(name = "description") val description: String = "",
        @Json(name = "phone_mobile") val modelName: String = "",
        @Json(name = "os_type") val osType: String = "Android",
        @Json(name = "os_version") val osVersion: String = "",
        @Json(name = "os_language") val language: String = "",
        @Json(name = "ac_ver_mobile") val appVersion: String = "",
        @Json(name = "ac_ver_uwp") val uwpVersion: String = "",
        @Json(name = "privacy_agreed_at") val ppDateTime: String = ""
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(categoryId)
        dest.writeString(description)
        // The model name goes out under the JSON key phone_mobile, not under a key of its own
        // name.
        dest.writeString(modelName)
        dest.writeString(osType)
        dest.writeString(osVersion)
        dest.writeString(language)
        dest.writeString(appVersion)
        dest.writeString(uwpVersion)
        dest.writeString(ppDateTime)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<FeedbackRecordBody> {
            override fun createFromParcel(parcel: Parcel): FeedbackRecordBody {
                // Reads must stay in writeToParcel's order. Because all ten values are strings, a
                // swap would not fail but would put, for example, the email into categoryId.
                return FeedbackRecordBody(
                        email = parcel.readString()!!,
                        categoryId = parcel.readString()!!,
                        description = parcel.readString()!!,
                        modelName = parcel.readString()!!,
                        osType = parcel.readString()!!,
                        osVersion = parcel.readString()!!,
                        language = parcel.readString()!!,
                        appVersion = parcel.readString()!!,
                        uwpVersion = parcel.readString()!!,
                        ppDateTime = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FeedbackRecordBody?> {
                return arrayOfNulls(size)
            }
        }
    }
}
