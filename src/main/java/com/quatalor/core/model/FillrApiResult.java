/*
 * Wraps a raw API response string as a parcelable model. The string serves as both the display
 * name and the toString value, and the instance validates only when it is non-null; parcelling
 * writes and reads that one string.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FillrApiResult extends ModelBase {
    private String response;

    public FillrApiResult(String response) {
        this.response = response;
    }

    public FillrApiResult(Parcel parcel) {
        response = parcel.readString();
    }

    @Override
    protected boolean onValidate() {
        // A null response, for example from a null constructor argument, fails validation.
        return response != null;
    }

    @Override
    public String getDisplayName() {
        return response;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(response);
    }

    public static final Parcelable.Creator<FillrApiResult> CREATOR = new Parcelable.Creator<FillrApiResult>() {
        @Override
        public FillrApiResult createFromParcel(Parcel source) {
            return new FillrApiResult(source);
        }

        @Override
        public FillrApiResult[] newArray(int size) {
            return new FillrApiResult[size];
        }
    };

    @Override
    public String toString() {
        return response;
    }
}
