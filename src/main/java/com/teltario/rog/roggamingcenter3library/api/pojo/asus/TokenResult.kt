/*
 * Wraps the token list and flattens it into a Parcel as a count followed by each TokenObj written
 * in place; CREATOR rebuilds it by reading the count and then that many entries.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class TokenResult(
        @Json(name = "Obj") val obj: List<TokenObj>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(obj.size)
        for (data in obj){
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TokenResult> {
        override fun createFromParcel(parcel: Parcel): TokenResult {
            // The count is the only marker between entries, so an empty list writes 0 and reads
            // back as an empty list.
            val size = parcel.readInt()
            val list = ArrayList<TokenObj>(size)
            for (i in 0 until size){
                list.add( TokenObj.CREATOR.createFromParcel(parcel))
            }

            return TokenResult(list)
        }

        override fun newArray(size: Int): Array<TokenResult?> {
            return arrayOfNulls(size)
        }
    }
}
