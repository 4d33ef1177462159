/*
 * A fatal BDError with error code 10 and a fixed reason: the database can't be created because the
 * disk is full. It holds no state to parcel.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

/**
 * When the disk is full
 */
public class DiskFullError extends BDError {

    public static final Parcelable.Creator<DiskFullError> CREATOR = new Parcelable.Creator<DiskFullError>() {

        @Override
        public DiskFullError createFromParcel(Parcel parcel) {
            // Nothing is read from the parcel, which matches writeToParcel writing nothing.
            return new DiskFullError();
        }

        @Override
        public DiskFullError[] newArray(int size) {
            return new DiskFullError[size];
        }
    };

    public DiskFullError() {
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public String getReason() {
        return "Disk full. Cannot create database.";
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public int getErrorCode() {
        return 10;
    }
}
