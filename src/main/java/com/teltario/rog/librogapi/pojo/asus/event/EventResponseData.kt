/*
 * Holds one event record mapped from JSON by Moshi and lets it cross process boundaries as a
 * Parcelable. The secondary constructor reads values in exactly the order writeToParcel writes
 * them, so the two must change together. Each list is stored as its element count followed by the
 * elements. Gifts are handed off to EventGifts' own parcel code.
 */
package com.teltario.rog.librogapi.pojo.asus.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EventResponseData(
    @Json(name = "eventId") val eventId: Int,
    @Json(name = "typeId") val typeId: List<Int>,
    @Json(name = "eventBanner") val eventBanner: String,
    @Json(name = "eventBannerWide") val eventBannerWide: String,
    @Json(name = "briefDescription") val briefDescription: String,
    @Json(name = "eventLink") val eventLink: String,
    @Json(name = "eventTitle") val eventTitle: String,
    @Json(name = "collectFrom") val collectFrom: String,
    @Json(name = "startDate") val startDate: String,
    @Json(name = "endDate") val endDate: String,
    @Json(name = "ended") val ended: String,
    @Json(name = "promotionDescription") val promotionDescription: String,
    @Json(name = "entryStatus") val entryStatus: String,
    @Json(name = "registerStatus") val registerStatus: String,
    @Json(name = "gifts") val gifts: List<EventGifts>,
    @Json(name = "sessions") val sessions: List<String>,
    @Json(name = "verificationFields") val verificationFields: List<String>
): Parcelable {
    /**
     * Every read here mirrors a write in writeToParcel. The !! calls hold for parcels that
     * writeToParcel produced, because it writes only non-null properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt().let { size ->
            ArrayList<Int>(size).also {
                // The count read just before sets how many ints follow. For example, typeId [3, 7]
                // arrives as 2, 3, 7.
                for (index in 0 until size) {
                    it.add(parcel.readInt())
                }
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { size ->
            ArrayList<EventGifts>(size).also {
                for (index in 0 until size) {
                    // Each gift consumes exactly the bytes EventGifts.writeToParcel wrote for it,
                    // so the following gifts and string lists stay aligned.
                    it.add(EventGifts.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.createStringArrayList()!!,
        parcel.createStringArrayList()!!
    )

    /**
     * Field order here is the wire format that the Parcel constructor expects. Reordering or
     * inserting a field requires the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(eventId)
        // This size prefix tells the reader how many ints to take. An empty list writes only 0.
        parcel.writeInt(typeId.size)
        for (intValue in typeId) {
            parcel.writeInt(intValue)
        }
        parcel.writeString(eventBanner)
        parcel.writeString(eventBannerWide)
        parcel.writeString(briefDescription)
        parcel.writeString(eventLink)
        parcel.writeString(eventTitle)
        parcel.writeString(collectFrom)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(ended)
        parcel.writeString(promotionDescription)
        parcel.writeString(entryStatus)
        parcel.writeString(registerStatus)
        parcel.writeInt(gifts.size)
        for (eventGifts in gifts) {
            // Gifts are written inline with the same flags, one after another, after the count
            // written above.
            eventGifts.writeToParcel(parcel, flags)
        }
        // writeStringList pairs with createStringArrayList in the constructor, which stores the
        // length itself.
        parcel.writeStringList(sessions)
        parcel.writeStringList(verificationFields)
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no file descriptors.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventResponseData> {
            override fun createFromParcel(parcel: Parcel): EventResponseData {
                return EventResponseData(parcel)
            }

            override fun newArray(size: Int): Array<EventResponseData?> {
                // The array slots start as null, and the caller fills them.
                return arrayOfNulls(size)
            }
        }
    }

}
