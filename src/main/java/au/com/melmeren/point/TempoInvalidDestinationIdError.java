/*
 * A fatal BDError with error code 11 and a fixed reason: Tempo can't start with an invalid
 * destinationId. It holds no state, so parcelling carries no data.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class TempoInvalidDestinationIdError extends BDError {

    public static final Parcelable.Creator<TempoInvalidDestinationIdError> CREATOR = new Parcelable.Creator<TempoInvalidDestinationIdError>() {
        @Override
        public TempoInvalidDestinationIdError createFromParcel(Parcel in) {
            return new TempoInvalidDestinationIdError(in);
        }

        @Override
        public TempoInvalidDestinationIdError[] newArray(int size) {
            return new TempoInvalidDestinationIdError[size];
        }
    };

    /**
     * Reads nothing, which matches writeToParcel writing nothing.
     */
    private TempoInvalidDestinationIdError(Parcel in) {
    }

    public TempoInvalidDestinationIdError() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int getErrorCode() {
        return 11;
    }

    @Override
    public String getReason() {
        return "Invalid destinationId. Cannot start Tempo.";
    }

    @Override
    public boolean isFatal() {
        return true;
    }
}
