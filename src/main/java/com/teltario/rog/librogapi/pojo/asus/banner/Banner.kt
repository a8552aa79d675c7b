/*
 * Holds one banner entry decoded from JSON and copies it to and from an Android Parcel. Moshi's
 * @Json names map keys such as "linktext" and "class" onto these properties. writeToParcel writes
 * the six strings first and then the three nested objects. CREATOR.createFromParcel reads them
 * back in exactly that order, so the two sequences must stay aligned field for field.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Banner(
    @Json(name = "link") val link: String,
    @Json(name = "linktext") val linkText: String,
    @Json(name = "bannerName") val bannerName: String,
    @Json(name = "description") val description: String,
    @Json(name = "alt") val alt: String,
    @Json(name = "class") val clazz: String,
    @Json(name = "mdaTag") val mdaTag: BannerMdaTag,
    @Json(name = "mobileItem") val mobileItem: BannerItem,
    @Json(name = "item") val item: BannerItem
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner =
            Banner(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                BannerMdaTag.CREATOR.createFromParcel(
                    parcel
                ),
                BannerItem.CREATOR.createFromParcel(
                    parcel
                ),
                BannerItem.CREATOR.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<Banner?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(link)
        dest.writeString(linkText)
        dest.writeString(bannerName)
        dest.writeString(description)
        dest.writeString(alt)
        dest.writeString(clazz)

        mdaTag.writeToParcel(dest, flags)
        mobileItem.writeToParcel(dest, flags)
        item.writeToParcel(dest, flags)
    }
}
