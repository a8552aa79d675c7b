/*
 * Models a user profile from JSON with id, name, email and business ids, and converts it into an
 * OpenUserInfo for login. Parceling writes the id, name and email strings, then the nested
 * business id block, and the creator reads them back in that order.
 */
package com.teltario.rog.librogapi.login.facebook

import android.os.Parcel
import android.os.Parcelable

import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.pojo.asus.OpenUserInfo
import com.squareup.moshi.Json

data class FBUserData(
        @Json(name = "id") val userId: String,
        @Json(name = "name") val userName: String,
        @Json(name = "email") val email: String,
        @Json(name = "ids_for_business") val BusinessIds: FBBusinessIds
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FBUserData> {
        override fun createFromParcel(parcel: Parcel): FBUserData {
            return FBUserData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    FBBusinessIds.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FBUserData?> {
            return arrayOfNulls(size)
        }
    }

    fun toUserInfo(): OpenUserInfo {
        // The app id comes from the first business entry only, and an empty dataList makes this
        // throw IndexOutOfBoundsException.
        val appId = BusinessIds.dataList[0].app.id
        // userName is not passed on, and the last argument is always an empty string.
        return OpenUserInfo(
                LoginType.FACEBOOK,
                email,
                userId,
                appId,
                "")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(userName)
        dest.writeString(email)
        BusinessIds.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
