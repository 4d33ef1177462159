/*
 * A non-fatal BDError with error code 9 and a fixed reason about the limit of 20
 * CustomEventMetaData fields. It holds no state, so parcelling carries no data.
 */
package au.com.melmeren.point;

import android.os.Parcel;
import android.os.Parcelable;

import au.com.melmeren.point.net.engine.BDError;

public class CustomEventMetaDataSetError extends BDError{

    public static final Parcelable.Creator<CustomEventMetaDataSetError> CREATOR = new Parcelable.Creator<CustomEventMetaDataSetError>() {

        @Override
        public CustomEventMetaDataSetError createFromParcel(Parcel parcel) {
            // A new instance is created without reading the parcel, which matches writeToParcel
            // writing nothing.
            return new CustomEventMetaDataSetError();
        }

        @Override
        public CustomEventMetaDataSetError[] newArray(int size) {
            return new CustomEventMetaDataSetError[size];
        }
    };

    public CustomEventMetaDataSetError() {
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public String getReason() {
        return "Only 20 CustomEventMetaData fields are allowed";
    }

    @Override
    public boolean isFatal() {
        return false;
    }

    @Override
    public int getErrorCode() {
        return 9;
    }
}
