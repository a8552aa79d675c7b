/*
 * Carries a token string, a global flag and an optional expire string, named for JSON by Moshi. It
 * can be turned into JSON text by hand or sent through an Android Parcel, where writeToParcel and
 * the Parcel constructor use the same field order.
 */
package com.teltario.rog.librogaccore.datastore.pojo

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class LoginToken(
    @Json(name = "token") val token: String,
    @Json(name = "isGlobal") val isGlobal: Boolean,
    @Json(name = "expire") val expire: String?
) : Parcelable {
    /**
     * A null expire is emitted as JSON null, not as the quoted string "null".
     */
    fun toJsonString() = "{\"token\":\"${this.token}\"," +
            "\"isGlobal\":${this.isGlobal}," +
            "\"expire\":${this.expire?.let { "\"$it\"" } ?: "null"}}"

    /**
     * Reads token, isGlobal and expire in the order writeToParcel writes them. Only token is
     * asserted non-null, so a null expire survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
        dest.writeInt(if (isGlobal) 1 else 0)
        dest.writeString(expire)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginToken> {
        override fun createFromParcel(parcel: Parcel): LoginToken {
            return LoginToken(parcel)
        }

        override fun newArray(size: Int): Array<LoginToken?> {
            return arrayOfNulls(size)
        }
    }
}
