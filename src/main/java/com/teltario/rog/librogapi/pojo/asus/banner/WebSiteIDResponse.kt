/*
 * Carries a JSON reply whose result is a list of WebsiteID entries, plus a status code and a
 * message, and flattens it into an Android Parcel. The list goes in as a count followed by each
 * entry, then status and message, and createFromParcel reads them back in exactly that order.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.util.ArrayList

data class WebSiteIDResponse(
    @Json(name = "result") val collection: List<WebsiteID>,
    @Json(name = "status") val status:Int,
    @Json(name = "message") val message:String)
    :Parcelable{
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The count goes first so the reader knows how many WebsiteID records to pull before it
        // reaches status; an empty list writes only 0.
        writeInt(collection.size)
        collection.forEach {
            it.writeToParcel(dest, flags)
        }
        writeInt(status)
        writeString(message)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebSiteIDResponse> {
            override fun createFromParcel(parcel: Parcel): WebSiteIDResponse {
                val length = parcel.readInt()
                val list = ArrayList<WebsiteID>(length).apply {
                    // A count of 0 skips the loop and gives an empty list. Each pass consumes one
                    // full WebsiteID from the parcel.
                    for (i in 0 until length) {
                        add(WebsiteID.CREATOR.createFromParcel(parcel))
                    }
                }
                val status = parcel.readInt()
                val message = parcel.readString()
                return WebSiteIDResponse(list,status,message!!)
            }

            override fun newArray(size: Int): Array<WebSiteIDResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
