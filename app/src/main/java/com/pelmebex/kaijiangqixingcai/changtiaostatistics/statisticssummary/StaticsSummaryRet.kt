/*
 * Holds one summary record that Gson parses from JSON, reading only the @Expose fields under the
 * given keys, and carries it between Android components as a Parcelable. The secondary constructor
 * and writeToParcel must handle the same five fields in the same order: id, result, issue, name,
 * then the predicts list.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StaticsSummaryRet(
        @Expose
        @SerializedName("id")
        val id: String? = null,
        @Expose
        @SerializedName("result")
        val result: String? = null,
        @Expose
        @SerializedName("issue")
        val issue: String? = null,
        @Expose
        @SerializedName("name")
        val name: String? = null,
        @Expose
        @SerializedName("predicts")
        val predicts: ArrayList<predict>? = null
) : Parcelable {

    /**
     * Rebuilds a record from a parcel. createTypedArrayList uses predict.CREATOR, so each list
     * element must have been written by the writeTypedList call below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(predict.CREATOR)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(result)
        parcel.writeString(issue)
        parcel.writeString(name)
        parcel.writeTypedList(predicts)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this static CREATOR field to unparcel the type. newArray returns an
     * all-null array that the caller fills.
     */
    companion object CREATOR : Parcelable.Creator<StaticsSummaryRet> {
        override fun createFromParcel(parcel: Parcel): StaticsSummaryRet {
            return StaticsSummaryRet(parcel)
        }

        override fun newArray(size: Int): Array<StaticsSummaryRet?> {
            return arrayOfNulls(size)
        }
    }
}
