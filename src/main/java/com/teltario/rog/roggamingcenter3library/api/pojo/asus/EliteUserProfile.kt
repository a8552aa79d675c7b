/*
 * Holds a user's profile, points and level, parsed from the JSON field names given by @Json, and
 * flattens it into a Parcel field by field. writeToParcel and Creator.createFromParcel must list
 * the fields in the same order and with the same types, because a Parcel stores no names.
 * Reordering or adding a field on only one side shifts every later read.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteUserProfile(
        @Json(name = "Birthdate") val birthdate: String,
        @Json(name = "Picture") val picture: String,
        @Json(name = "NickName") val nickName: String,
        @Json(name = "IsAgreeTermsAndCondition") val isAgreeTermsAndCondition: Boolean,
        @Json(name = "IsAgreePrivacyPolicy") val isAgreePrivacyPolicy: Boolean,
        @Json(name = "Point") val point: Int,
        @Json(name = "ExpiringPoint") val expiringPoint: Int?,
        @Json(name = "PointExpiredDate") val pointExpiredDate: Int?,
        @Json(name = "LevelId") val levelID: Int,
        @Json(name = "LevelName") val levelName: String,
        @Json(name = "LevelStartDate") val levelStartDate: String,
        @Json(name = "LevelExpiredDate") val levelExpiredDate: String,
        @Json(name = "PointStartRange") val pointStartRange: Int,
        @Json(name = "PointEndRange") val pointEndRange: Int,
        @Json(name = "LevelIcon") val levelIcon: String,
        @Json(name = "LevelType") val levelType: Int,
        @Json(name = "LevelPriority") val levelPriority: Int) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(birthdate)
        writeString(picture)
        writeString(nickName)
        // Booleans go out as 1 or 0, and the reader treats any nonzero int as true.
        writeInt(if (isAgreeTermsAndCondition) 1 else 0)
        writeInt(if (isAgreePrivacyPolicy) 1 else 0)
        writeInt(point)
        // Nullable ints are written as a presence flag followed by the value
        expiringPoint.run {
            // Example: null writes a single 0, while 250 writes 1 and then 250, so the reader
            // consumes either one or two ints.
            if (this == null) writeInt(0) else {
                writeInt(1)
                writeInt(this)
            }
        }
        pointExpiredDate.run {
            if (this == null) writeInt(0) else {
                writeInt(1)
                writeInt(this)
            }
        }
        // Non-nullable ints take exactly one slot, with no presence flag.
        writeInt(levelID)
        writeString(levelName)
        writeString(levelStartDate)
        writeString(levelExpiredDate)
        writeInt(pointStartRange)
        writeInt(pointEndRange)
        writeString(levelIcon)
        writeInt(levelType)
        writeInt(levelPriority)
    }

    class Creator : Parcelable.Creator<EliteUserProfile> {
        /**
         * Kotlin evaluates these arguments left to right, so each read lines up with the matching
         * write in writeToParcel.
         */
        override fun createFromParcel(source: Parcel): EliteUserProfile = EliteUserProfile(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt(),
                source.readInt().run { if (this == 0) null else source.readInt() },
                source.readInt().run { if (this == 0) null else source.readInt() },
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readInt(),
                source.readInt()
        )

        /**
         * Entries start as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<EliteUserProfile?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EliteUserProfile> = Creator()
    }
}
