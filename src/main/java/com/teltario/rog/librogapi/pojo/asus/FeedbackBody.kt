/*
 * Holds a feedback request: client and OS version strings, a nullable list of integers under
 * template_comment, free text, an email and a feedback id. Moshi maps it to JSON through the @Json
 * names, and it is also Parcelable. writeToParcel and Creator.createFromParcel handle the fields
 * in the same order, so the two must change together.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FeedbackBody(
  @Json(name = "api_ver") val apiVer: String?
  , @Json(name = "os_type") val osType: String?
  , @Json(name = "os_ver") val osVer: String?
  , @Json(name = "os_language") val osLang: String?
  , @Json(name = "ac_ver_mobile") val acMobileVer: String?
  , @Json(name = "ac_ver_uwp") val acUwpVer: String?
  , @Json(name = "template_comment") val tComment: List<Int>?
  , @Json(name = "user_comment") val userComment: String?
  , @Json(name = "email") val email: String?
  , @Json(name = "user_feedback_id") val uuid: String?
) : Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.run {
      writeString(apiVer)
      writeString(osType)
      writeString(osVer)
      writeString(osLang)
      writeString(acMobileVer)
      writeString(acUwpVer)
      // The list is nullable, so a marker int goes first. A 0 means null; a 1 means a count
      // follows, then that many ints. For example, [4, 7] is written as 1, 2, 4, 7.
      if (tComment == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeInt(tComment.size)
        tComment.forEach {
          writeInt(it)
        }
      }
      writeString(userComment)
      writeString(email)
      writeString(uuid)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<FeedbackBody> = Creator()
  }

  class Creator : Parcelable.Creator<FeedbackBody> {
    override fun createFromParcel(parcel: Parcel): FeedbackBody {
      return parcel.run {
        val apiVer = readString()
        val osType = readString()
        val osVer = readString()
        val osLang = readString()
        val acMobileVer = readString()
        val acUwpVer = readString()
        // The marker is read first to mirror writeToParcel. A marker of 0 gives null rather than
        // an empty list, so null and an empty list stay distinct after the round trip.
        val tComment = if (readInt() == 0) {
          null
        } else {
          mutableListOf<Int>().apply {
            // The range is built once, so readInt here consumes only the count before the loop
            // reads the elements.
            for (i in 0 until readInt()) {
              add(readInt())
            }
          }
        }
        val userComment = readString()
        val email = readString()
        val uuid = readString()
        FeedbackBody(apiVer, osType, osVer, osLang, acMobileVer, acUwpVer, tComment, userComment, email, uuid)
      }
    }

    override fun newArray(size: Int): Array<FeedbackBody?> {
      return arrayOfNulls(size)
    }
  }
}
