/*
 * Holds the id string and success flag read from the JSON keys id and success, and lets the object
 * pass between Android components as a Parcelable. writeToParcel and Creator.createFromParcel must
 * keep the same order: id first, then success.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * {"id":"g3zqsfta","success":true}
 */
data class FeedbackRecordResult (

    @Json(name = "id")
    val id:String = "",
    @Json(name = "success")
    val success:Boolean = false

):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The flag is written as the int 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (success) 1 else 0)
    }

    class Creator : Parcelable.Creator<FeedbackRecordResult> {
        override fun createFromParcel(parcel: Parcel): FeedbackRecordResult {
            // Reads in the order the values were written; the !! throws if a null string comes
            // back for id.
            return FeedbackRecordResult(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<FeedbackRecordResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackRecordResult> = Creator()
    }

}
