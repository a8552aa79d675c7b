/*
 * Holds a feedback submission that Moshi serializes to JSON under snake_case keys, and makes it
 * parcelable. Each nullable string goes through writeString and readString, which carry null
 * themselves. The template comment list instead needs its own presence flag before its size.
 * createFromParcel reads the values back in the exact order that writeToParcel writes them.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FeedbackBody(
        @Json(name = "api_ver") val apiVer: String?,
        @Json(name = "os_type") val osType: String?,
        @Json(name = "os_ver") val osVer: String?,
        @Json(name = "os_language") val osLang: String?,
        @Json(name = "ac_ver_mobile") val acMobileVer: String?,
        @Json(name = "ac_ver_uwp") val acUwpVer: String?,
        @Json(name = "template_comment") val tComment: List<Int>?,
        @Json(name = "user_comment") val userComment: String?,
        @Json(name = "email") val email: String?,
        @Json(name = "user_feedback_id") val uuid: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiVer)
        parcel.writeString(osType)
        parcel.writeString(osVer)
        parcel.writeString(osLang)
        parcel.writeString(acMobileVer)
        parcel.writeString(acUwpVer)
        tComment.let {
            if (it == null) {
                // Flag 0 marks a null list, and no size follows, so the reader must stop after the
                // flag.
                parcel.writeInt(0)
            } else {
                // For a non-null list the layout is flag 1, size, then each int; for example, [3,
                // 5] writes 1, 2, 3, 5.
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (item in it) {
                    parcel.writeInt(item)
                }
            }
        }
        // These three strings come after the list data, so the reader can reach them only after
        // consuming the flag and any items.
        parcel.writeString(userComment)
        parcel.writeString(email)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackBody> {
        override fun createFromParcel(parcel: Parcel): FeedbackBody {
            return FeedbackBody(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) {
                        // A 0 flag restores null rather than an empty list, so null and empty
                        // survive the round trip as different values.
                        null
                    } else {
                        mutableListOf<Int>().apply {
                            // The size is present only when the flag was non-zero.
                            val size = parcel.readInt()
                            for (i in 0 until size) {
                                add(parcel.readInt())
                            }
                        }
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<FeedbackBody?> {
            return arrayOfNulls(size)
        }
    }
}
