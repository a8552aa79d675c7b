/*
 * Holds a feedback check's result code and message, decoded by Moshi from the ResultCode and
 * ResultMsg keys, as a Parcelable. writeToParcel writes status then message, and Creator reads
 * them back in that same order.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Object for storing the feedback check result.
 */
data class FeedbackCheckResult(@param:Json(name = "ResultCode") val status: Int,
                               @param:Json(name = "ResultMsg") val message: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(status)
        dest.writeString(message)
    }

    class Creator : Parcelable.Creator<FeedbackCheckResult> {
        override fun createFromParcel(source: Parcel): FeedbackCheckResult {
            // The !! throws NullPointerException if the parcel holds null where message should be.
            return FeedbackCheckResult(source.readInt(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<FeedbackCheckResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackCheckResult> = Creator()
    }
}
