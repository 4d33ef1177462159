package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

/**
 * Authentication error (code 3) for a project id that the backend does not know.
 */
class InvalidProjectIdError : BDAuthenticationError("Invalid projectId") {

    companion object CREATOR : Parcelable.Creator<InvalidProjectIdError> {
        override fun createFromParcel(parcel: Parcel): InvalidProjectIdError {
            BDAuthenticationError.CREATOR.createFromParcel(parcel)
            return InvalidProjectIdError()
        }

        override fun newArray(size: Int) = arrayOfNulls<InvalidProjectIdError>(size)
    }
}
