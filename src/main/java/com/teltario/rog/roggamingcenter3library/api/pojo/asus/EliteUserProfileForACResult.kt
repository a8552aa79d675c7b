/*
 * Wraps the profile that arrives under the JSON key "Obj". Its parcel form delegates entirely to
 * EliteUserProfile4AC, so its bytes match the inner profile's layout exactly.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class EliteUserProfileForACResult(
        @Json(name = "Obj") val obj: EliteUserProfile4AC
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The wrapper writes no bytes of its own, so createFromParcel can hand the parcel straight
        // to the profile's creator.
        obj.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EliteUserProfileForACResult> {
        override fun createFromParcel(parcel: Parcel): EliteUserProfileForACResult {
            return EliteUserProfileForACResult(
                    EliteUserProfile4AC.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<EliteUserProfileForACResult?> {
            return arrayOfNulls(size)
        }
    }
}
