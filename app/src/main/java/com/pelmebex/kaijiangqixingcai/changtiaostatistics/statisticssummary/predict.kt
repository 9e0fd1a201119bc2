/*
 * A Gson-parsed prediction record with three optional strings, predict, method and hit, made
 * Parcelable so it can be passed in a Bundle or Intent.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class predict(
    @SerializedName("predict")
    @Expose
    val predict: String? = null,
    @SerializedName("method")
    @Expose
    val method: String? = null,
    @SerializedName("hit")
    @Expose
    val hit: String? = null
) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them. Changing one order
     * without the other would swap field values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(predict)
        parcel.writeString(method)
        parcel.writeString(hit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<predict> {
        override fun createFromParcel(parcel: Parcel): predict {
            return predict(parcel)
        }

        override fun newArray(size: Int): Array<predict?> {
            return arrayOfNulls(size)
        }
    }
}
