/*
 * Data class for geo-trigger errors under code 14, non-fatal unless told otherwise, with equality
 * and hashing generated from reason and isFatal. On API 29 and above the parcel holds the reason
 * then the flag, and on older releases it holds the reason only.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

/**
 * Returned whenever a geo-trigger error occurs
 *
 * @param reason the cause for the error
 */
data class BDGeoTriggerError(
        override val reason: String,
        override val isFatal: Boolean = false
) : BDError() {

    override val errorCode: Int
        get() = 14

    //region Parcelable
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "", parcel.readBoolean())

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(reason)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            out.writeBoolean(isFatal)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BDGeoTriggerError> {
        override fun createFromParcel(source: Parcel): BDGeoTriggerError? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BDGeoTriggerError(source)
            } else {
                // No flag was written before API 29, so the error is rebuilt as non-fatal; for
                // example, a fatal error sent on API 28 arrives with isFatal false.
                BDGeoTriggerError(source.readString() ?: "", false)
            }
        }

        override fun newArray(size: Int): Array<BDGeoTriggerError?> = arrayOfNulls(size)
    }
    //endregion
}
