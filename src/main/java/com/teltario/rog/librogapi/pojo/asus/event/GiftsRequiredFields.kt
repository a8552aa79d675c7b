/*
 * Holds one input-field description for a gift event. Moshi reads it from JSON using the @Json key
 * names, and as a Parcelable it can be passed between Android components. writeToParcel writes the
 * eight properties in declaration order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must change together.
 */
package com.teltario.rog.librogapi.pojo.asus.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GiftsRequiredFields(
        @Json(name = "title") val title: String,
        @Json(name = "name") val name: String,
        @Json(name = "input_type") val requiredFields: String,
        @Json(name = "format") val format: String,
        @Json(name = "description") val description: String,
        @Json(name = "value") val value: String,
        @Json(name = "maxlength") val maxLength: Int,
        @Json(name = "required") val required: Int
) : Parcelable {
    /**
     * Writes six strings, then two ints. Reordering a write without the same change in
     * createFromParcel shifts every later value into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(name)
        dest.writeString(requiredFields)
        dest.writeString(format)
        dest.writeString(description)
        dest.writeString(value)
        dest.writeInt(maxLength)
        dest.writeInt(required)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<GiftsRequiredFields> {
            override fun createFromParcel(parcel: Parcel): GiftsRequiredFields {
                // Reads follow writeToParcel's order exactly. Each !! would throw only on a null
                // string, and writeToParcel never writes one from these non-null properties.
                return GiftsRequiredFields(
                        title = parcel.readString()!!,
                        name = parcel.readString()!!,
                        requiredFields = parcel.readString()!!,
                        format = parcel.readString()!!,
                        description = parcel.readString()!!,
                        value = parcel.readString()!!,
                        maxLength = parcel.readInt(),
                        required = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<GiftsRequiredFields?> {
                return arrayOfNulls(size)
            }
        }
    }
}
