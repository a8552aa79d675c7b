/*
 * Wraps a list of FBBusinessData and an FBPaging, mirroring a paged JSON response. It parcels as
 * an item count, then each item in list order, then the paging block, and the creator reads them
 * back in exactly that sequence.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FBBusinessIds(
        @Json(name = "data") val dataList: List<FBBusinessData>,
        @Json(name = "paging") val paging: FBPaging
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBBusinessIds> {
        override fun createFromParcel(parcel: Parcel): FBBusinessIds {
            // The count written first tells the reader how many items to consume before the paging
            // data starts, and a count of zero yields an empty list.
            val itemCount = parcel.readInt()
            val items = ArrayList<FBBusinessData>(itemCount)
            for (index in 0 until itemCount) {
                items.add(FBBusinessData.CREATOR.createFromParcel(parcel))
            }
            val paging = FBPaging.CREATOR.createFromParcel(parcel)

            return FBBusinessIds(items, paging)
        }

        override fun newArray(size: Int): Array<FBBusinessIds?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(dataList.size)
        dataList.forEach {
            it.writeToParcel(dest, flags)
        }
        paging.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
