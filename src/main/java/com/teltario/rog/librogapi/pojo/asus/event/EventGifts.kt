/*
 * Holds one gift that Moshi parses from JSON and lets it pass through an Android Parcel.
 * writeToParcel and Creator.createFromParcel must use the same field order: id, name, list size,
 * then each required field written by its own writeToParcel.
 */
package com.teltario.rog.librogapi.pojo.asus.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EventGifts(
    @Json(name = "giftId") val giftId: Int, @Json(name = "giftName") val giftName: String, @Json(
        name = "requiredFields"
    ) val requiredFields: List<GiftsRequiredFields>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventGifts> = Creator()
    }

    class Creator : Parcelable.Creator<EventGifts> {
        override fun createFromParcel(
            parcel: Parcel
        ): EventGifts {
            val giftId: Int = parcel.readInt()
            // The non-null assertion throws if this slot holds a null string, because giftName is
            // declared non-null.
            val giftName: String = parcel.readString()!!
            // The size tells the reader how many nested entries follow. A list of two writes 2 and
            // then both entries, so the loop reads exactly two.
            val requiredFieldsSize = parcel.readInt()
            val requiredFields: MutableList<GiftsRequiredFields> =
                ArrayList<GiftsRequiredFields>(requiredFieldsSize)
            for (index in 0 until requiredFieldsSize) requiredFields.add(GiftsRequiredFields.CREATOR.createFromParcel(parcel))
            return EventGifts(giftId, giftName, requiredFields)
        }

        override fun newArray(size: Int): Array<EventGifts?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(giftId)
        writeString(giftName)
        writeInt(requiredFields.size)
        requiredFields.forEach {
            it.writeToParcel(dest, flags)
        }
    }
}
