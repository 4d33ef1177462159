package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * Returned whenever an error occurs in Tempo
 *
 * @param reason the cause for the error
 * @param isFatal whether the error is fatal
 */
class BDTempoError(override val reason: String,
                   override val isFatal: Boolean = false
) : BDError() {

    override val errorCode: Int
        get() = 15

    //region Parcelable
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", false)

    /**
     * Only reason is written; isFatal does not survive parcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BDTempoError> {
        /**
         * Recreated errors always have isFatal false; a null reason becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): BDTempoError = BDTempoError(parcel)
        override fun newArray(size: Int): Array<BDTempoError?> = arrayOfNulls(size)
    }
    //endregion
}
