/*
 * Holds the "result" string of a performance-stats response and carries it across a Parcel.
 * Validation always passes and the display name is empty, so the result is reachable only through
 * getResult.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FillrPerformanceStatsResponse extends ModelBase {

    private String result = "";

    public FillrPerformanceStatsResponse( JSONObject aJsonData, ConsumerAPIClientParams aReqParams ) throws JSONException {

        // getString throws JSONException when "result" is missing, so construction fails instead
        // of keeping the empty default.
        result = aJsonData.getString("result");
    }

    protected FillrPerformanceStatsResponse( Parcel aParcelData ) {

        result = aParcelData.readString();
    }

    public String getResult() {

        return result;
    }

    @Override
    protected boolean onValidate() {

        return true;
    }

    @Override
    public String getDisplayName() {

        return "";
    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        // The single string written here is the only thing the Parcel constructor reads back.
        dest.writeString(result);
    }

    public static final Parcelable.Creator<FillrPerformanceStatsResponse> CREATOR = new Parcelable.Creator<FillrPerformanceStatsResponse>() {

        @Override
        public FillrPerformanceStatsResponse createFromParcel(Parcel in) {
            return new FillrPerformanceStatsResponse( in );
        }

        @Override
        public FillrPerformanceStatsResponse[] newArray(int size) {
            return new FillrPerformanceStatsResponse[size];
        }
    };
}
