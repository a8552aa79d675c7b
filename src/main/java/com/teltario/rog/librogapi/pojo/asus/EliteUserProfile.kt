/*
 * Holds a user profile whose fields Moshi maps from capitalized JSON keys, and lets Android pass
 * it between components as a Parcelable. Data enters either through Moshi decoding into the
 * primary constructor or through CREATOR, which calls the secondary constructor to read a Parcel.
 * writeToParcel and that constructor share one fixed field order, so adding, removing or
 * reordering a field means changing both together, or later reads pick up the wrong values.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteUserProfile(

        @Json(name = "Birthdate")
        val birthdate: String,
        @Json(name = "Picture")
        val picture: String,
        @Json(name = "NickName")
        val nickName: String,
        @Json(name = "IsAgreeTermsAndCondition")
        val isAgreeTermsAndCondition: Boolean,
        @Json(name = "IsAgreePrivacyPolicy")
        val isAgreePrivacyPolicy: Boolean,
        @Json(name = "Point")
        val point: Int,
        @Json(name = "ExpiringPoint")
        val expiringPoint: Int?,
        @Json(name = "PointExpiredDate")
        val pointExpiredDate: Int?,
        @Json(name = "LevelId")
        val levelID: Int,
        @Json(name = "LevelName")
        val levelName: String,
        @Json(name = "LevelStartDate")
        val levelStartDate: String,
        @Json(name = "LevelExpiredDate")
        val levelExpiredDate: String,
        @Json(name = "PointStartRange")
        val pointStartRange: Int,
        @Json(name = "PointEndRange")
        val pointEndRange: Int,
        @Json(name = "LevelIcon")
        val levelIcon: String,
        @Json(name = "LevelType")
        val levelType: Int,
        @Json(name = "LevelPriority")
        val levelPriority: Int

) : Parcelable {

    /**
     * Reads values in the exact order writeToParcel writes them. Booleans come back as nonzero
     * ints, and each nullable int is preceded by a flag, read first, that decides whether a value
     * follows.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(birthdate)
        parcel.writeString(picture)
        parcel.writeString(nickName)
        parcel.writeInt(if (isAgreeTermsAndCondition) 1 else 0)
        parcel.writeInt(if (isAgreePrivacyPolicy) 1 else 0)
        parcel.writeInt(point)
        // Nullable ints are written with a presence flag: null writes only 0, while expiringPoint
        // = 50 writes 1 then 50, matching the constructor's two reads.
        if (expiringPoint == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(expiringPoint)
        }

        if (pointExpiredDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pointExpiredDate)
        }
        parcel.writeInt(levelID)
        parcel.writeString(levelName)
        parcel.writeString(levelStartDate)
        parcel.writeString(levelExpiredDate)
        parcel.writeInt(pointStartRange)
        parcel.writeInt(pointEndRange)
        parcel.writeString(levelIcon)
        parcel.writeInt(levelType)
        parcel.writeInt(levelPriority)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding instances; newArray only
     * allocates an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<EliteUserProfile> {
        override fun createFromParcel(parcel: Parcel): EliteUserProfile {
            return EliteUserProfile(parcel)
        }

        override fun newArray(size: Int): Array<EliteUserProfile?> {
            return arrayOfNulls(size)
        }
    }
}
