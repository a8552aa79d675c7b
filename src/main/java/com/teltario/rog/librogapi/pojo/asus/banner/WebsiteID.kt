/*
 * Holds one site entry decoded from JSON: an id, a path, language and ISO code, and currency and
 * number-format strings under their JSON keys. writeToParcel writes its two Ints and ten Strings
 * in declaration order, and createFromParcel reads them back in that same order, so adding or
 * moving a field means changing both methods together.
 */
package com.teltario.rog.librogapi.pojo.asus.banner

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class WebsiteID(
    @Json(name = "websiteId") val websiteId:Int,
    @Json(name = "webPath") val webPath:String,
    @Json(name = "language") val language:String,
    @Json(name = "isoCode") val isoCode:String,
    @Json(name = "currencyCode") val currencyCode:String,
    @Json(name = "priceWithTax") val priceWithTax:Int,
    @Json(name = "currencySymbol") val currencySymbol:String,
    @Json(name = "currencyPosition") val currencyPosition:String,
    @Json(name = "thousandSeparators") val thousandSeparators:String,
    @Json(name = "decimalSeparator") val decimalSeparator:String,
    @Json(name = "numberOfDecimal") val numberOfDecimal:String,
    @Json(name = "freeShipping") val freeShipping:String)
    : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(websiteId)
        writeString(webPath)
        writeString(language)
        writeString(isoCode)
        writeString(currencyCode)
        // The Int and String writes are interleaved, and priceWithTax sits between currencyCode
        // and currencySymbol. The reader must call readInt at exactly this step, or every later
        // field shifts.
        writeInt(priceWithTax)
        writeString(currencySymbol)
        writeString(currencyPosition)
        writeString(thousandSeparators)
        writeString(decimalSeparator)
        // numberOfDecimal and freeShipping are kept as the strings received and are parcelled
        // without any conversion.
        writeString(numberOfDecimal)
        writeString(freeShipping)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WebsiteID> {
            override fun createFromParcel(parcel: Parcel): WebsiteID {
                val websiteId = parcel.readInt()
                val webPath = parcel.readString()
                val language = parcel.readString()
                val isoCode = parcel.readString()
                val currencyCode = parcel.readString()
                val priceWithTax = parcel.readInt()
                val currencySymbol = parcel.readString()
                val currencyPosition = parcel.readString()
                val thousandSeparators = parcel.readString()
                val decimalSeparator = parcel.readString()
                val numberOfDecimal = parcel.readString()
                val freeShipping = parcel.readString()
                // A string slot holding null makes its !! throw NullPointerException, so such a
                // parcel cannot be read into this class.
                return WebsiteID(websiteId,webPath!!,language!!,isoCode!!,currencyCode!!,priceWithTax,currencySymbol!!
                ,currencyPosition!!,thousandSeparators!!,decimalSeparator!!,numberOfDecimal!!,freeShipping!!)
            }

            override fun newArray(size: Int): Array<WebsiteID?> {
                return arrayOfNulls(size)
            }
        }
    }
}
