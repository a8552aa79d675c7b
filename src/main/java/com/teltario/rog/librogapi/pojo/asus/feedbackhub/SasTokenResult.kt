/*
 * Pairs an upload URL with an Obj of headers, both taken from JSON. The headers are parcelled by
 * nesting the Obj's layout inside this one. headers has no default value, so every construction
 * must supply an Obj.
 */
package com.teltario.rog.librogapi.pojo.asus.feedbackhub

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * Upload url together with its headers.
 */
data class SasTokenResult
    (@Json(name = "url")
    val url:String = "",
     @Json(name = "headers")
    val headers:Obj
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        // Writes the Obj's string straight into this same parcel, not as a separate Parcelable, so
        // no class marker comes before it.
        headers.writeToParcel(dest,flags)
    }

    class Creator : Parcelable.Creator<SasTokenResult> {
        override fun createFromParcel(parcel: Parcel): SasTokenResult {
            // After url, Obj.CREATOR reads the next string in the same parcel, which matches the
            // inline write in writeToParcel.
            return SasTokenResult(
                parcel.readString()!!, Obj.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SasTokenResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SasTokenResult> = Creator()
    }

}
