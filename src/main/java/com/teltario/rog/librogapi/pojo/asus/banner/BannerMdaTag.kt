/*
 * Holds a tagline and its image URL decoded from JSON. It parcels them as two strings, tagLine
 * then tagLineImgUrl, and createFromParcel reads them back in that same order.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BannerMdaTag(
    @Json(name = "tagline") val tagLine: String,
    @Json(name = "taglineImgUrl") val tagLineImgUrl: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BannerMdaTag> {
        override fun createFromParcel(parcel: Parcel): BannerMdaTag =
            BannerMdaTag(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<BannerMdaTag?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tagLine)
        dest.writeString(tagLineImgUrl)
    }
}
