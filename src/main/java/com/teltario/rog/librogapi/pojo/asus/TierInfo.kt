/*
 * Holds one tier record that Moshi maps from JSON and writes into an Android Parcel. writeToParcel
 * and the Parcel constructor must use the same field order: current title, score, image URL, score
 * to reach, then next title.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TierInfo constructor(
    @Json(name = "CurrentTierTitle")
    val currentTitle: String?,
    @Json(name = "Tier_Score")
    val score: Int?,
    @Json(name = "ImageUrl")
    val imgUrl: String?,
    @Json(name = "Score_Needed_To_Reach")
    val scoreToReach: Int?,
    @Json(name = "NextTierTitle")
    val nextTitle: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            parcel.readInt()
        },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            parcel.readInt()
        },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currentTitle)
        if (score == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(score)
        }
        parcel.writeString(imgUrl)
        if (scoreToReach == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(scoreToReach)
        }
        parcel.writeString(nextTitle)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TierInfo> {
        override fun createFromParcel(parcel: Parcel): TierInfo = TierInfo(parcel)

        override fun newArray(size: Int): Array<TierInfo?> = arrayOfNulls(size)
    }
}
