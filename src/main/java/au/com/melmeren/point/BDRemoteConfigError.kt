package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * Returned whenever an error occurs while receiving configuration from the servers
 *
 * @param reason the cause for the error
 * @param isFatal whether the error is fatal
 */
class BDRemoteConfigError(override val reason: String,
                          override val isFatal: Boolean = false
) : BDError() {

    override val errorCode: Int
        get() = 13

    //region Parcelable
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", false)

    /**
     * Only reason is parcelled; isFatal is dropped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BDRemoteConfigError> {
        /**
         * Unparcelled errors always have isFatal false, even if the original was fatal.
         */
        override fun createFromParcel(parcel: Parcel): BDRemoteConfigError =
                BDRemoteConfigError(parcel)

        override fun newArray(size: Int): Array<BDRemoteConfigError?> =
                arrayOfNulls(size)
    }
    //endregion
}
