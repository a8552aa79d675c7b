/*
 * Wraps a list of TokenObj entries and parcels them as a count followed by each entry written
 * inline.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TokenResult constructor(
    @Json(name = "Obj")
    val obj: List<TokenObj>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        mutableListOf<TokenObj>().apply {
            // The count written first tells how many TokenObj records to rebuild. An empty list
            // writes 0 and reads back as an empty list. Each entry is read through the CREATOR, so
            // it consumes that entry's three strings.
            val len = parcel.readInt()
            for (i in 0 until len) {
                add(TokenObj.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(obj.size)
        for (t in obj) {
            t.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TokenResult> {
        override fun createFromParcel(parcel: Parcel): TokenResult = TokenResult(parcel)

        override fun newArray(size: Int): Array<TokenResult?> = arrayOfNulls(size)
    }
}
