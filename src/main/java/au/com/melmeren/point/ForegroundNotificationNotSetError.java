/*
 * A fatal BDError with error code 8. Its fixed reason asks for a foreground service notification
 * with a channel id to be set through ServiceManager.setForegroundServiceNotification() for
 * triggering from the background on Android O and above.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import au.com.melmeren.point.net.engine.BDError;

public class ForegroundNotificationNotSetError extends BDError {

    public static final Parcelable.Creator<ForegroundNotificationNotSetError> CREATOR = new Parcelable.Creator<ForegroundNotificationNotSetError>() {

        @Override
        public ForegroundNotificationNotSetError createFromParcel(Parcel parcel) {
            // The error has no state, so a new instance is made without reading the parcel, which
            // matches writeToParcel writing nothing.
            return new ForegroundNotificationNotSetError();
        }

        @Override
        public ForegroundNotificationNotSetError[] newArray(int size) {
            return new ForegroundNotificationNotSetError[size];
        }
    };

    public ForegroundNotificationNotSetError() {
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }

    @Override
    public String getReason() {
        return "Foreground Service Notification with a Channel Id should be set using ServiceManager.setForegroundServiceNotification() " +
                "in order to trigger from background on Android O and above.";
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public int getErrorCode() {
        return 8;
    }
}
