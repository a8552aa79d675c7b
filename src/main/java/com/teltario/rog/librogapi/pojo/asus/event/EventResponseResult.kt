/*
 * Wraps the JSON "data" array of events and parcels it as a count followed by each event in
 * EventResponseData's own layout. The constructor reads these back in the same order.
 */
package com.teltario.rog.librogapi.pojo.asus.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EventResponseResult(
    @Json(name = "data") val data: List<EventResponseData>
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<EventResponseData>(size).also { list ->
                for (index in 0 until size) {
                    // Each element reads only its own bytes, so the next event starts right where
                    // this one ends.
                    list.add(EventResponseData.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For two events, this writes 2, then the first event's fields, then the second's.
        parcel.writeInt(data.size)
        for (eventResponseData in data) {
            eventResponseData.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventResponseResult> {
            override fun createFromParcel(parcel: Parcel): EventResponseResult {
                return EventResponseResult(parcel)
            }

            override fun newArray(size: Int): Array<EventResponseResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
