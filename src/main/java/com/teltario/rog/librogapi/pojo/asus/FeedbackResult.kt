/*
 * Holds a feedback submission's success flag and optional message, decoded by Moshi from the
 * success and msg keys. It passes through a Parcel as an int followed by a string, read back in
 * the same order by Creator.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Object for storing the feedback result.
 */
data class FeedbackResult(@param:Json(name = "success")
                          val status: Boolean,
                          @param:Json(name = "msg")
                          val msg: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // status is stored as an int, 1 for true and 0 for false, and createFromParcel treats any
        // nonzero int as true.
        dest.writeInt(if (status) 1 else 0)
        dest.writeString(msg)
    }

    class Creator : Parcelable.Creator<FeedbackResult> {
        override fun createFromParcel(source: Parcel): FeedbackResult {
            // msg is nullable, so readString is not asserted here and a null message survives the
            // round trip.
            return FeedbackResult(source.readInt() != 0, source.readString())
        }

        override fun newArray(size: Int): Array<FeedbackResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackResult> = Creator()
    }
}
