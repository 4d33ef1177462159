/*
 * Chat AI error under code 18 that only this module can construct, whose parcel carries just the
 * reason text.
 */
package au.com.melmeren.point

import android.os.Parcel
import android.os.Parcelable

import au.com.melmeren.point.net.engine.BDError

/**
 * An error during a chat AI operation.
 */
class ChatAIError internal constructor(override val reason: String = "Chat AI Error", override val isFatal: Boolean = false) : BDError() {

    override val errorCode: Int
        get() = 18

    //region Parcelable
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
    }

    companion object CREATOR : Parcelable.Creator<ChatAIError> {
        /**
         * isFatal is not parcelled, so the copy is non-fatal, and a null string read becomes the
         * text "null" through toString.
         */
        override fun createFromParcel(parcel: Parcel): ChatAIError = ChatAIError(parcel.readString().toString())
        override fun newArray(size: Int): Array<ChatAIError?> = arrayOfNulls(size)
    }
    //endregion
}
