/*
 * Holds one thumbnail image (URL plus pixel width and height), which Moshi maps from JSON keys and
 * Android can pass between components as a Parcelable. writeToParcel writes url, width and height
 * in that order, and Creator reads them back in the same order.
 */
package com.teltario.rog.librogapi.pojo.yt

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class YtThumbnail(
    @Json(name = "url") val url: String,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply { writeString(url); writeInt(width); writeInt(height) }
  }

  @SuppressWarnings("PackageVisibleField")
  class Creator : Parcelable.Creator<YtThumbnail> {
    override fun createFromParcel(parcel: Parcel): YtThumbnail {
      return parcel.run {
        // Reads must match the write order exactly; the !! throws a NullPointerException if the
        // parcel holds a null string where the url was expected.
        return@run YtThumbnail(readString()!!, readInt(), readInt())
      }
    }

    override fun newArray(size: Int): Array<YtThumbnail?> = arrayOfNulls(size)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<YtThumbnail> = Creator()
  }
}
