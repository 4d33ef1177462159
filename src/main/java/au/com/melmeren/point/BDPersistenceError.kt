/*
 * Persistence error under code 17 that is fatal by default, parcelled as the reason followed by
 * the fatal flag on API 29 and above. It has no equals override, so two instances with the same
 * reason are still distinct objects.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

/**
 * Returned whenever an error occurs in persistence
 *
 * @param reason the cause for the error
 *
 */
class BDPersistenceError(
        override val reason: String,
        override val isFatal: Boolean = true
) : BDError() {

    override val errorCode: Int = 17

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

    companion object CREATOR : Parcelable.Creator<BDPersistenceError> {
        override fun createFromParcel(source: Parcel): BDPersistenceError? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BDPersistenceError(source)
            } else {
                // Before API 29 only the reason was written, so the rebuilt error is always fatal,
                // even if the sender's was not.
                BDPersistenceError(source.readString() ?: "", true)
            }
        }

        override fun newArray(size: Int): Array<BDPersistenceError?> = arrayOfNulls(size)
    }
    //endregion
}
