/*
 * A BDError with error code 1 that carries a caller-supplied reason and fatal flag and can be
 * written to and rebuilt from a Parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class BDNetworkError extends BDError {

    private String reason;

    private boolean isFatal;

    public BDNetworkError(String reason, boolean isFatal) {
        this.reason = reason;
        this.isFatal = isFatal;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: first the reason, then the fatal
     * flag as one byte, where any nonzero byte means true.
     */
    private BDNetworkError(Parcel in) {
        reason = in.readString();
        isFatal = (in.readByte() != 0);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(reason);
        out.writeByte((byte) (isFatal ? 1 : 0));
    }

    @Override
    public int getErrorCode() {
        return 1;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isFatal()
    {
        return isFatal;
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<BDNetworkError> CREATOR = new Parcelable.Creator<BDNetworkError>() {
        @Override
        public BDNetworkError createFromParcel(Parcel in) {
            return new BDNetworkError(in);
        }

        @Override
        public BDNetworkError[] newArray(int size) {
            return new BDNetworkError[size];
        }
    };
}
