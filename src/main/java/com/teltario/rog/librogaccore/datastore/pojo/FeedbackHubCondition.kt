/*
 * Holds a mutable record of eight fields (flags, a version string, an optional timestamp, a
 * counter and two date strings), each mapped to a JSON key by Moshi annotations. It offers two
 * ways out: toJsonString builds JSON text by hand, and the Parcelable members carry the record
 * across Android parcels. writeToParcel writes the fields in declaration order, the Parcel
 * constructor reads them back in that same order, and CREATOR hands parcels to that constructor.
 */
package com.teltario.rog.librogaccore.datastore.pojo

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class FeedbackHubCondition(
    @Json(name = "satisfied") var satisfied: Boolean = false,
    @Json(name = "commentVersion") var commentVersion: String = "",
    @Json(name = "operationChanged") var operationChanged: Boolean = false,
    @Json(name = "systemChanged") var systemChanged: Boolean = false,
    @Json(name = "usageTimestamp") var usageTimestamp: Long? = null,
    @Json(name = "cancelTimes") var cancelTimes: Int = 0,
    @Json(name = "lastShownDate") var lastShownDate: String = "",
    @Json(name = "connectionFailedDate") var connectionFailedDate: String = "",
) : Parcelable {
    fun toJsonString() = "{\"satisfied\":${this.satisfied}," +
            "\"commentVersion\":\"${this.commentVersion}\"," +
            "\"operationChanged\":${this.operationChanged}," +
            "\"systemChanged\":${this.systemChanged}," +
            "\"usageTimestamp\":${this.usageTimestamp}," +
            "\"cancelTimes\":${this.cancelTimes}," +
            "\"lastShownDate\":\"${this.lastShownDate}\"," +
            "\"connectionFailedDate\":\"${this.connectionFailedDate}\"}"

    /**
     * Must read in exactly the order writeToParcel writes, since one shifted read misaligns every
     * later field. Any nonzero int reads as true, and the int just before the timestamp is its
     * presence flag.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (this.satisfied) 1 else 0)
        dest.writeString(this.commentVersion)
        dest.writeInt(if (this.operationChanged) 1 else 0)
        dest.writeInt(if (this.systemChanged) 1 else 0)
        // A presence flag precedes the optional timestamp
        if (null == this.usageTimestamp) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The null check above guarantees the !! here cannot throw.
            dest.writeLong(this.usageTimestamp!!)
        }
        dest.writeInt(this.cancelTimes)
        dest.writeString(this.lastShownDate)
        dest.writeString(this.connectionFailedDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FeedbackHubCondition> {
        override fun createFromParcel(parcel: Parcel): FeedbackHubCondition {
            return FeedbackHubCondition(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackHubCondition?> {
            return arrayOfNulls(size)
        }
    }
}
