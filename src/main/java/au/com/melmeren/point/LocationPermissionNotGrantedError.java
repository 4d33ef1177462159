/*
 * A fatal BDError with error code 7. Its reason defaults to a fixed message about missing location
 * permissions, and the reason is the only value passed through a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class LocationPermissionNotGrantedError extends BDError {

    private String reason = "Permissions to use location services are not granted. Please check and request for location services permission.";

    public static final Parcelable.Creator<LocationPermissionNotGrantedError> CREATOR = new Parcelable.Creator<LocationPermissionNotGrantedError>() {

        @Override
        public LocationPermissionNotGrantedError createFromParcel(Parcel parcel) {
            return new LocationPermissionNotGrantedError(parcel);
        }

        @Override
        public LocationPermissionNotGrantedError[] newArray(int size) {
            return new LocationPermissionNotGrantedError[size];
        }
    };

    public LocationPermissionNotGrantedError() {
    }

    public LocationPermissionNotGrantedError(Parcel parcel) {
        // The field initialiser runs first and the parcel's string then replaces it, so the
        // rebuilt reason is whatever writeToParcel sent, even if that is null.
        reason = parcel.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(reason);
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public int getErrorCode() {
        return 7;
    }
}
