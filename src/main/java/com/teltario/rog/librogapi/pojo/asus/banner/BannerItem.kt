/*
 * Describes one banner variant decoded from JSON and copies it to and from an Android Parcel.
 * Fields are written and read in declaration order. The nested content object sits between clazz
 * and flag, and show is stored as a plain int.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BannerItem(
    @Json(name = "type") val type: String,
    @Json(name = "group") val group: String,
    @Json(name = "class") val clazz: String,
    @Json(name = "content") val content: ItemContent,
    @Json(name = "flag") val flag: String,
    @Json(name = "show") val show: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BannerItem> {
        override fun createFromParcel(parcel: Parcel): BannerItem =
            BannerItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                ItemContent.CREATOR.createFromParcel(
                    parcel
                ),
                parcel.readString()!!,
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<BannerItem?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(group)
        dest.writeString(clazz)
        // content is written inline at this position, so createFromParcel must call
        // ItemContent.CREATOR at the same point in its sequence.
        content.writeToParcel(dest, flags)
        dest.writeString(flag)
        dest.writeInt(show)
    }
}
