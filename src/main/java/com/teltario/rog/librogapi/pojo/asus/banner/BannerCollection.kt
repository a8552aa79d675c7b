/*
 * Groups three lists of banners decoded from JSON and parcels them as length-prefixed runs. For
 * each list in turn, writeToParcel writes its size and then each Banner. createFromParcel reads a
 * count and then that many Banners, three times in the same order.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BannerCollection(
    @Json(name = "banner") val banner: List<Banner>,
    @Json(name = "promotionBar") val promotionBar: List<Banner>,
    @Json(name = "bottomBanner") val bottomBanner: List<Banner>
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BannerCollection> {
        override fun createFromParcel(parcel: Parcel): BannerCollection {
            // The count sizes the ArrayList up front. A count of 0 gives an empty list, and the
            // loop reads nothing further for that list.
            val bannerSize = parcel.readInt()
            val banner = ArrayList<Banner>(bannerSize).apply {
                for (i in 0 until bannerSize) {
                    add(Banner.CREATOR.createFromParcel(parcel))
                }
            }

            val promotionBarSize = parcel.readInt()
            val promotionBar = ArrayList<Banner>(promotionBarSize).apply {
                for (i in 0 until promotionBarSize) {
                    add(Banner.CREATOR.createFromParcel(parcel))
                }
            }

            val bottomBannerSize = parcel.readInt()
            val bottomBanner = ArrayList<Banner>(bottomBannerSize).apply {
                for (i in 0 until bottomBannerSize) {
                    add(Banner.CREATOR.createFromParcel(parcel))
                }
            }

            return BannerCollection(banner, promotionBar, bottomBanner)
        }

        override fun newArray(size: Int): Array<BannerCollection?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order banner, promotionBar, bottomBanner must match createFromParcel. For example,
        // sizes 2, 0 and 1 write 2, two Banners, 0, then 1 and one Banner.
        dest.writeInt(banner.size)
        for (item in banner) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(promotionBar.size)
        for (item in promotionBar) {
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(bottomBanner.size)
        for (item in bottomBanner) {
            item.writeToParcel(dest, flags)
        }
    }
}
