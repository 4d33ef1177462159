/*
 * Describes an authentication failure with a reason text and a fatal flag, reported under error
 * code 3 and sent across processes as a Parcelable. The parcel holds the reason first, then the
 * flag only on API 29 and above, and the CREATOR reads them back in that same order.
 */
package au.com.melmeren.point

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

import au.com.melmeren.point.net.engine.BDError

open class BDAuthenticationError : BDError {

    final override val reason: String
    final override val isFatal: Boolean

    constructor(reason: String, isFatal: Boolean = true) {
        this.reason = reason
        this.isFatal = isFatal
    }

    override val errorCode: Int
        get() = 3

    //region Parcelable
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readBoolean())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeBoolean(isFatal)
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison means a subclass instance never equals a base instance with the
        // same fields.
        if (javaClass != other?.javaClass) return false

        other as BDAuthenticationError

        if (reason != other.reason) return false

        return isFatal == other.isFatal
    }

    /**
     * Hashing only reason agrees with equals, since equal errors always share a reason.
     */
    override fun hashCode(): Int {
        return reason.hashCode()
    }

    /**
     * Parcelable creator
     */
    companion object CREATOR : Parcelable.Creator<BDAuthenticationError> {
        override fun createFromParcel(parcel: Parcel): BDAuthenticationError {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BDAuthenticationError(parcel)
            } else {
                // Below API 29 no flag was written, so the rebuilt error is fatal.
                BDAuthenticationError(parcel.readString() ?: "", true)
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<BDAuthenticationError>(size)
    }
    //endregion
}
