/*
 * Builds the place details model. The constructor reads result.address_components into
 * FillrAddressComponent entries and takes the element from the request params. Only the components
 * are written to a parcel.
 */
package com.quatalor.core.model;

import android.os.Parcel;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.schema.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place details response: the components of result.address_components, with the profile
 * element that was sent with the request.
 */
public class FillrAddressComponentList extends ModelBase {

    private final List<FillrAddressComponent> mComponentList = new ArrayList<>();
    private final Element mSelectedAddress;

    public FillrAddressComponentList(JSONObject aJsonData, ConsumerAPIClientParams aReqParams) throws JSONException {
        // A missing "result" object throws JSONException, which the client reports as an error; a
        // missing components array only gives an empty list.
        JSONArray components = getFilteredJSONArray(aJsonData.getJSONObject("result"), "address_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            mComponentList.add(new FillrAddressComponent(components.getJSONObject(i)));
        }
        // The key is the one the client's withElement uses; the value is null when the request
        // carried no element.
        mSelectedAddress = (Element) aReqParams.getSpecialParamModelObj("profile_element");
    }

    public List<FillrAddressComponent> getComponentList() {
        return mComponentList;
    }

    public Element getSelectedAddress() {
        return mSelectedAddress;
    }

    @Override
    protected boolean onValidate() {
        // Any parsed answer counts as valid, even one with no components.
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
        // Only the components go into the parcel; the element and the cached flag do not.
        dest.writeList(mComponentList);
    }
}
