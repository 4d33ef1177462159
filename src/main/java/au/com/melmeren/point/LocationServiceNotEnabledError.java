/*
 * A BDError with error code 2 whose fatal flag is set by the caller. Its reason is either a
 * default message about enabling GPS and network location or a caller-supplied text. Both values
 * go through a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class LocationServiceNotEnabledError extends BDError {

    private String reason = "Location services must be enabled to provide full functionality. Please enable both GPS and network location.";

    private boolean isFatal;

    public LocationServiceNotEnabledError(boolean isFatal) {
        this.isFatal = isFatal;
    }
    public LocationServiceNotEnabledError(String reason, boolean isFatal) {
        this.reason = reason;
        this.isFatal = isFatal;
    }
    
    private LocationServiceNotEnabledError(Parcel in) {
        reason = in.readString();
        // The fatal flag travels as an int: 1 means true, and any other value reads as false.
        isFatal = (in.readInt() == 1);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(reason);
        out.writeInt(isFatal? 1 : 0);
    }

    @Override
    public int getErrorCode() {
        return 2;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        return isFatal;
    }

    public static final Parcelable.Creator<LocationServiceNotEnabledError> CREATOR = new Parcelable.Creator<LocationServiceNotEnabledError>() {
        @Override
        public LocationServiceNotEnabledError createFromParcel(Parcel in) {
            return new LocationServiceNotEnabledError(in);
        }

        @Override
        public LocationServiceNotEnabledError[] newArray(int size) {
            return new LocationServiceNotEnabledError[size];
        }
    };
}
