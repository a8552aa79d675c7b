/*
 * Holds a user profile decoded from JSON by Moshi, with each property mapped to a JSON key through
 * @Json, and carries it between Android components as a Parcel. writeToParcel writes the eleven
 * nullable strings in declaration order, then the tier info, then the activity history.
 * Creator.createFromParcel reads these back in exactly the same order. Any new field must be
 * written and read at the same position, or every later value is read from the wrong bytes.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class EliteUserProfile4AC(
  @Json(name = "Username")
  val userName: String?,

  @Json(name = "Email_address")
  val email: String?,

  @Json(name = "Blackuser")
  val blackUser: String?,

  @Json(name = "Elitemember")
  val eliteMember: String?,

  @Json(name = "Total_Point")
  val totalPoint: String?,

  @Json(name = "MediaUrl")
  val mediaUrl: String?,

  @Json(name = "Firstname")
  val firstName: String?,

  @Json(name = "Lastname")
  val lastName: String?,

  @Json(name = "Birthdate")
  val birthday: String?,

  @Json(name = "Expiration_date")
  val expirationData: String?,

  @Json(name = "ExpiredPoints")
  val expirationPoint: String?,

  @Json(name = "TierInfo")
  val tierInfo: TierInfo,

  @Json(name = "ActivityHistory")
  val activityHistory: List<ActivityHistory>
): Parcelable {
  companion object {
    @JvmField val CREATOR: Parcelable.Creator<EliteUserProfile4AC> = Creator()
  }

  class Creator : Parcelable.Creator<EliteUserProfile4AC> {
    override fun createFromParcel(parcel: Parcel): EliteUserProfile4AC {
      val userName = parcel.readString()

      val email = parcel.readString()

      val blackUser = parcel.readString()

      val eliteMember = parcel.readString()

      val totalPoint = parcel.readString()

      val mediaUrl = parcel.readString()

      val firstName = parcel.readString()

      val lastName = parcel.readString()

      val birthday = parcel.readString()

      val expirationData = parcel.readString()

      val expirationPoint  = parcel.readString()

      // TierInfo is read straight from the stream with no null marker before it, mirroring
      // writeToParcel, which writes it directly after the strings.
      val tierInfo = TierInfo.CREATOR.createFromParcel(parcel)

      val activityHistory = mutableListOf<ActivityHistory>()
      val size = parcel.readInt()
      // List(size){} only builds size placeholder elements to drive the loop, so the loop reads
      // exactly as many entries as the count written in writeToParcel. A count of 0 leaves the
      // list empty.
      for(i in List(size){}) {
        activityHistory.add(ActivityHistory.CREATOR.createFromParcel(parcel))
      }

      return EliteUserProfile4AC(userName, email, blackUser, eliteMember, totalPoint, mediaUrl, firstName, lastName, birthday, expirationData, expirationPoint, tierInfo, activityHistory)
    }

    override fun newArray(size: Int): Array<EliteUserProfile4AC?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(userName)
    dest.writeString(email)
    dest.writeString(blackUser)
    dest.writeString(eliteMember)
    dest.writeString(totalPoint)
    dest.writeString(mediaUrl)
    dest.writeString(firstName)
    dest.writeString(lastName)
    dest.writeString(birthday)
    dest.writeString(expirationData)
    dest.writeString(expirationPoint)
    tierInfo.writeToParcel(dest, flags)
    val size = activityHistory.size
    // The count goes before the entries so the reader knows how many to read. For example, three
    // entries are written as the int 3 followed by the three entries.
    dest.writeInt(size)
    for(item in activityHistory) {
      item.writeToParcel(dest, flags)
    }
  }
}
