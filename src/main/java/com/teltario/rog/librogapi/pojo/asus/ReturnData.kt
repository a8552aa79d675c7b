/*
 * Holds a user account record decoded by Moshi from JSON keys such as cus_id and nick_name, and
 * makes it Parcelable for passing between Android components. writeToParcel and
 * Creator.createFromParcel exchange nineteen values by position alone. Adding, removing or
 * reordering a property therefore means editing both methods in the same order.
 */
package com.teltario.rog.librogapi.pojo.asus

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ReturnData(
        @param:Json(name = "cus_id")
        val cus_id: String,
        @param:Json(name = "ticket")
        val ticket: String,
        @param:Json(name = "nick_name")
        val nickName: String,
        @param:Json(name = "sso_flag")
        val ssoFlag: String,
        @param:Json(name = "login")
        val account: String,
        @param:Json(name = "first_name")
        val firstName: String,
        @param:Json(name = "last_name")
        val lastName: String,
        @param:Json(name = "pic")
        val picture: String,
        @param:Json(name = "privacy_setting")
        val privacySetting: String,
        @param:Json(name = "email")
        val email: String,
        @param:Json(name = "mobile")
        val mobile: String,
        @param:Json(name = "active")
        val active: Boolean,
        @param:Json(name = "type")
        val type: String,
        @param:Json(name = "country")
        val country: String,
        @param:Json(name = "birthdate")
        val birthday: String,
        @param:Json(name = "mcode")
        val mCode: String,
        @param:Json(name = "levels")
        val level: Int,
        @param:Json(name = "points")
        val points: Int,
        @param:Json(name = "expiredTime")
        val expiredTime: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the wire format: eleven strings, active as an int flag, four strings,
     * level and points as ints, then expiredTime.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cus_id)
        dest.writeString(ticket)
        dest.writeString(nickName)
        dest.writeString(ssoFlag)
        dest.writeString(account)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(picture)
        dest.writeString(privacySetting)
        dest.writeString(email)
        dest.writeString(mobile)
        // active becomes 1 or 0, and reading maps any nonzero value back to true.
        dest.writeInt(if (active) 1 else 0)
        dest.writeString(type)
        dest.writeString(country)
        dest.writeString(birthday)
        dest.writeString(mCode)
        dest.writeInt(level)
        dest.writeInt(points)
        // expiredTime is the only nullable property, so it is written last and read without an
        // assertion.
        dest.writeString(expiredTime)
    }

    class Creator : Parcelable.Creator<ReturnData> {
        /**
         * Arguments follow the constructor order, which matches the write order. Every string but
         * the last is asserted with !!, so a null in any of those slots throws
         * NullPointerException.
         */
        override fun createFromParcel(source: Parcel): ReturnData {
            return ReturnData(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt(),
                    source.readString())
        }

        /**
         * newArray returns a typed array of nulls for the framework to fill when unparcelling
         * arrays of ReturnData.
         */
        override fun newArray(size: Int): Array<ReturnData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReturnData> = Creator()
    }
}
