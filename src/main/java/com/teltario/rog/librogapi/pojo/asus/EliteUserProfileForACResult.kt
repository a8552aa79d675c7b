/*
 * Wraps the profile under the JSON key "Obj". Parcelling is delegated entirely to the profile's
 * own writeToParcel and CREATOR, so the parcel bytes are the same as for a bare profile.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class EliteUserProfileForACResult(
  @Json(name = "Obj")
  val obj: EliteUserProfile4AC
): Parcelable {
  companion object {
    @JvmField val CREATOR: Parcelable.Creator<EliteUserProfileForACResult> = Creator()
  }

  class Creator : Parcelable.Creator<EliteUserProfileForACResult> {
    override fun createFromParcel(parcel: Parcel): EliteUserProfileForACResult {
      // This reads the same fields that writeToParcel writes through obj, so the two stay in step.
      val eliteUserProfile4AC = EliteUserProfile4AC.CREATOR.createFromParcel(parcel)
      return EliteUserProfileForACResult(eliteUserProfile4AC)
    }

    override fun newArray(size: Int): Array<EliteUserProfileForACResult?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    obj.writeToParcel(dest, flags)
  }
}
