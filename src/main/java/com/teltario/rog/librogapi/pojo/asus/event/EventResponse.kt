/*
 * Wraps the status, message and result of an event call for Moshi parsing and Parcel transport.
 * The nested result is written straight after status and message, so createFromParcel reads the
 * three in that same order.
 */
package com.teltario.rog.librogapi.pojo.asus.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EventResponse(
    @Json(name = "status") val status: Int,
    @Json(name = "message") val message: String,
    @Json(name = "result") val result: EventResponseResult
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventResponse> = Creator()
    }

    class Creator : Parcelable.Creator<EventResponse> {
        override fun createFromParcel(
            parcel: Parcel
        ): EventResponse = EventResponse(
            parcel.readInt(),
            parcel.readString()!!,
            EventResponseResult.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<EventResponse?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(status)
        writeString(message)
        // The result writes into the same parcel with no length prefix, so its creator must read
        // back exactly what it wrote here.
        result.writeToParcel(dest, flags)
    }
}
