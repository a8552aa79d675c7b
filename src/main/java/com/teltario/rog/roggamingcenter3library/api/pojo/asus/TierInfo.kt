/*
 * Carries tier data mapped from JSON by Moshi and lets it travel through Android Parcels. Each
 * nullable score is written as a presence flag followed by its value. The Parcel constructor reads
 * the fields back in the same order that writeToParcel writes them.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * 這大概是積分的狀態
 */
data class TierInfo(
        @Json(name = "CurrentTierTitle") val currentTitle: String?,
        @Json(name = "Tier_Score") val score: Int?,
        @Json(name = "ImageUrl") val imgUrl: String?,
        @Json(name = "Score_Needed_To_Reach") val scoreToReach: Int?,
        @Json(name = "NextTierTitle") val nextTitle: String?
) : Parcelable {
    /**
     * A flag of 0 gives null and reads no further int for that field; any other flag reads the
     * next int as the value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currentTitle)
        // For example, score 5 writes 1 then 5, while a null score writes only 0; the elvis branch
        // runs only when score is null.
        score?.let { parcel.writeInt(1); parcel.writeInt(score); } ?: parcel.writeInt(0)
        parcel.writeString(imgUrl)
        scoreToReach?.let { parcel.writeInt(1); parcel.writeInt(scoreToReach); } ?: parcel.writeInt(0)
        parcel.writeString(nextTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TierInfo> {
        override fun createFromParcel(parcel: Parcel): TierInfo {
            return TierInfo(parcel)
        }

        override fun newArray(size: Int): Array<TierInfo?> {
            return arrayOfNulls(size)
        }
    }
}
