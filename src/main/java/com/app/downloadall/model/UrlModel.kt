/*
 * Holds a selectable download entry and lets Android components pass it around as a Parcelable.
 * writeToParcel writes four strings and the checked flag in a fixed order, and the private parcel
 * constructor reads them back in that same order.
 */
package com.app.downloadall.model

import android.os.Parcel
import android.os.Parcelable

data class UrlModel (val url : String, val name : String, val type : String, val extension : String, var isChecked : Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(extension)
        // The flag is written as an int, 1 for true and 0 for false, and is read back as true for
        // any non-zero value.
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UrlModel> = object : Parcelable.Creator<UrlModel> {
            override fun createFromParcel(parcel: Parcel): UrlModel {
                return UrlModel(parcel)
            }

            override fun newArray(size: Int): Array<UrlModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null string in the parcel fails the !! check and throws.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0)
}
