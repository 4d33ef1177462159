/*
 * A non-fatal BDError with error code 4 that carries a caller-supplied reason, the only value it
 * writes to and reads from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class RuleDownloadError extends BDError {

    private String reason;

    public RuleDownloadError(String reason) {
        this.reason = reason;
    }

    /**
     * Reads back the single string that writeToParcel writes.
     */
    private RuleDownloadError(Parcel in) {
        reason = in.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(reason);
    }

    @Override
    public int getErrorCode() {
        return 4;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal() {
        return false;
    }

    public static final Parcelable.Creator<RuleDownloadError> CREATOR = new Parcelable.Creator<RuleDownloadError>() {
        @Override
        public RuleDownloadError createFromParcel(Parcel in) {
            return new RuleDownloadError(in);
        }

        @Override
        public RuleDownloadError[] newArray(int size) {
            return new RuleDownloadError[size];
        }
    };
}
