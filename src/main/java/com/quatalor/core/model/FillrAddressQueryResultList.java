/*
 * Builds a list of address predictions from a JSON response and keeps the profile element the
 * request was made for. The constructor pulls the "predictions" array, turns each entry into a
 * FillrAddressQueryResult through a shared Gson instance, and reads the selected element from the
 * request parameters. Parcelling writes and reads only the prediction list, so mSelectedAddress is
 * null on an instance rebuilt through CREATOR.
 */
package com.quatalor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.nordedex.schema.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillrAddressQueryResultList extends ModelBase implements Serializable {

    /**
     * Shared by every instance and used only to map each prediction object onto
     * FillrAddressQueryResult.
     */
    protected static Gson gson = new Gson();

    private List<FillrAddressQueryResult> mComponentList = new ArrayList<FillrAddressQueryResult>();
    private Element mSelectedAddress;

    public FillrAddressQueryResultList(JSONObject aJsonData, ConsumerAPIClientParams aReqParams ) throws JSONException {

        extractAddressComponentList( getFilteredJSONArray( aJsonData, "predictions"));
        // The cast throws ClassCastException if the "profile_element" parameter holds something
        // other than an Element.
        mSelectedAddress = (Element)aReqParams.getSpecialParamModelObj( "profile_element" );
    }

    private void extractAddressComponentList(JSONArray aComponentArray) throws JSONException {

        // A null array leaves the list empty; an entry that is not a JSON object makes
        // getJSONObject throw and aborts construction.
        if( aComponentArray != null) {

            int count = aComponentArray.length();

            for( int i = 0; i < count; i++ ) {

                JSONObject jsonObject = aComponentArray.getJSONObject(i);
                JsonParser jsonParser = new JsonParser();
                // Each entry is re-serialized and parsed into a Gson tree so that the
                // @SerializedName fields can be bound.
                FillrAddressQueryResult addressQueryResult = gson.fromJson( jsonParser.parse( jsonObject.toString() ), FillrAddressQueryResult.class);
                mComponentList.add( addressQueryResult );
            }
        }

    }

    protected FillrAddressQueryResultList( Parcel aParcelData ) {

        mComponentList = new ArrayList<>();
        aParcelData.readList( mComponentList, FillrAddressQueryResult.class.getClassLoader());

    }

    public List<FillrAddressQueryResult> getAddressQueryResultList(){

        return mComponentList;
    }

    public Element getSelectedAddress(){

        return mSelectedAddress;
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
        dest.writeList( mComponentList );
    }

    public static final Parcelable.Creator<FillrAddressQueryResultList> CREATOR = new Parcelable.Creator<FillrAddressQueryResultList>() {
        @Override
        public FillrAddressQueryResultList createFromParcel(Parcel in) {
            return new FillrAddressQueryResultList( in );
        }

        @Override
        public FillrAddressQueryResultList[] newArray(int size) {
            return new FillrAddressQueryResultList[size];
        }
    };
}
