/*
 * Carries a JSON reply, mapped by Moshi field names, that holds a result collection, a status code
 * and a message, and lets it pass through an Android Parcel.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BannerResponse(
    @Json(name = "result") val collection: BannerCollection,
    @Json(name = "status") val status:Int,
    @Json(name = "message") val message:String)
    : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The nested collection is written first into the same parcel, so createFromParcel must
        // read it first through BannerCollection.CREATOR, before status and message.
        collection.writeToParcel(dest,flags)
        writeInt(status)
        writeString(message)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BannerResponse> {
            override fun createFromParcel(parcel: Parcel): BannerResponse {
                val collection:BannerCollection = BannerCollection.CREATOR.createFromParcel(parcel)
                val status = parcel.readInt()
                val message = parcel.readString()
                return BannerResponse(collection,status,message!!)
            }

            override fun newArray(size: Int): Array<BannerResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
