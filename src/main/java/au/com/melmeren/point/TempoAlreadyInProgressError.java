/*
 * A fatal BDError with error code 12 and the fixed reason that Tempo is already running. It has no
 * state, so parcelling carries no data.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class TempoAlreadyInProgressError extends BDError {

    public static final Parcelable.Creator<TempoAlreadyInProgressError> CREATOR = new Parcelable.Creator<TempoAlreadyInProgressError>() {
        @Override
        public TempoAlreadyInProgressError createFromParcel(Parcel in) {
            return new TempoAlreadyInProgressError(in);
        }

        @Override
        public TempoAlreadyInProgressError[] newArray(int size) {
            return new TempoAlreadyInProgressError[size];
        }
    };

    /**
     * Reads nothing, which matches writeToParcel writing nothing.
     */
    private TempoAlreadyInProgressError(Parcel in) {
    }

    public TempoAlreadyInProgressError() {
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
        return 12;
    }

    @Override
    public String getReason() {
        return "Tempo already running";
    }

    @Override
    public boolean isFatal() {
        return true;
    }
}
