/*
 * Wraps one token string taken from the JSON key token, and parcels it as a single string. Creator
 * reads that one string back; the !! makes a null string in the parcel throw instead of producing
 * a FeedbackToken.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FeedbackToken(
        @Json(name = "token")
        val token:String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only field written, so a parcel of this object holds exactly one string.
        dest.writeString(token)
    }

    class Creator : Parcelable.Creator<FeedbackToken> {
        override fun createFromParcel(parcel: Parcel): FeedbackToken {
            return FeedbackToken(
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FeedbackToken?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackToken> = Creator()
    }
}
