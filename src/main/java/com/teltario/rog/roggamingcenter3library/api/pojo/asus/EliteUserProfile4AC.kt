/*
 * Carries a user profile parsed from JSON, with Moshi mapping each property to the server's key,
 * and lets it travel inside an Android Parcel. writeToParcel and CREATOR.createFromParcel must
 * keep the same field order. That order is ten nullable strings, then the TierInfo fields written
 * inline, then a count followed by that many ActivityHistory records, then the reward string list.
 * TierInfo and ActivityHistory are written with no null marker or type name, so reading works only
 * if their creators consume exactly what their writeToParcel produced.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.parcelableCreator

data class EliteUserProfile4AC(
        @Json(name = "Username") val userName: String?,
        @Json(name = "Email_address") val email: String?,
        @Json(name = "Blackuser") val blackUser: String?,
        @Json(name = "Elitemember") val eliteMember: String?,
        @Json(name = "MediaUrl") val mediaUrl: String?,
        @Json(name = "Firstname") val firstName: String?,
        @Json(name = "Lastname") val lastName: String?,
        @Json(name = "Birthdate") val birthday: String?,
        @Json(name = "Expiration_date") val expirationData: String?,
        @Json(name = "ExpiredPoints") val expirationPoint: String?,
        @Json(name = "TierInfo") val tierInfo: TierInfo,
        @Json(name = "ActivityHistory") val activityHistory: List<ActivityHistory>,
        @Json(name = "RewardHistory") val rewardHistory: List<String>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(email)
        parcel.writeString(blackUser)
        parcel.writeString(eliteMember)
        parcel.writeString(mediaUrl)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(birthday)
        parcel.writeString(expirationData)
        parcel.writeString(expirationPoint)
        // TierInfo is written inline rather than through writeParcelable, so the reader must call
        // TierInfo.CREATOR at this same position.
        tierInfo.writeToParcel(parcel, flags)

        activityHistory.let {
            // The size prefix tells the reader how many records follow; an empty list writes just
            // 0.
            parcel.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(parcel, flags)
            }
        }

        // This is read back by readStringList at the end of createFromParcel, so it must stay the
        // last value written.
        parcel.writeStringList(rewardHistory)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR name, which this named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<EliteUserProfile4AC> {
        override fun createFromParcel(parcel: Parcel): EliteUserProfile4AC {
            return EliteUserProfile4AC(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    TierInfo.CREATOR.createFromParcel(parcel),
                    mutableListOf<ActivityHistory>().apply {
                        // Uses the count written by writeToParcel; for example, 2 means two
                        // ActivityHistory records follow back to back.
                        val size = parcel.readInt()
                        for (i in 0 until size) {
                            // parcelableCreator from kotlinx.parcelize looks up the
                            // ActivityHistory creator, which reads one record from the current
                            // parcel position.
                            add(parcelableCreator<ActivityHistory>().createFromParcel(parcel))
                        }
                    },
                    mutableListOf<String>().apply {
                        // readStringList fills the given empty list with the strings written by
                        // writeStringList.
                        parcel.readStringList(this)
                    })
        }

        override fun newArray(size: Int): Array<EliteUserProfile4AC?> {
            return arrayOfNulls(size)
        }
    }
}
