/*
 * Groups three sizes of a thumbnail (default, medium, high) parsed by Moshi, and parcels them by
 * nesting each thumbnail's own field sequence one after another. Creator rebuilds the group by
 * calling YtThumbnail.CREATOR three times, so reads follow the same default, medium, high order as
 * writes.
 */
package com.teltario.rog.librogapi.pojo.yt

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class YtThumbnailCollection(
    @Json(name = "default") val default: YtThumbnail,
    @Json(name = "medium") val medium: YtThumbnail,
    @Json(name = "high") val high: YtThumbnail
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      // Each nested write appends url, width and height with no separator or marker, so the parcel
      // is nine values in a row, and the reader depends purely on position.
      default.writeToParcel(this, flags)
      medium.writeToParcel(this, flags)
      high.writeToParcel(this, flags)
    }
  }

  @SuppressWarnings("PackageVisibleField")
  class Creator : Parcelable.Creator<YtThumbnailCollection> {
    override fun createFromParcel(parcel: Parcel): YtThumbnailCollection {
      return parcel.run {
        // Kotlin evaluates arguments left to right, so the three reads fill default, medium and
        // high in the order they were written.
        return@run YtThumbnailCollection(
            YtThumbnail.CREATOR.createFromParcel(this),
            YtThumbnail.CREATOR.createFromParcel(this),
            YtThumbnail.CREATOR.createFromParcel(this)
        )
      }
    }

    override fun newArray(size: Int): Array<YtThumbnailCollection?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<YtThumbnailCollection> = Creator()
  }
}
