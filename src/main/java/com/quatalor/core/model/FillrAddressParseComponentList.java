/*
 * Builds the address parse model. The constructor reads the top-level "components" into
 * FillrAddressParseComponent entries, reads the domain, and takes the element from the request
 * params; only the components are written to a parcel.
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
 * An address parse response: the "components" array, the "domain" the request named (null when
 * none), and the profile element that was sent with the request.
 */
public class FillrAddressParseComponentList extends ModelBase {

    private final List<FillrAddressParseComponent> mComponentList = new ArrayList<>();
    private final String mDomain;
    private final Element mSelectedAddress;

    public FillrAddressParseComponentList(JSONObject aJsonData, ConsumerAPIClientParams aReqParams) throws JSONException {
        // Read from the top level, unlike the place details model, which reads under "result". A
        // missing array gives an empty list, while an entry that is not an object throws
        // JSONException.
        JSONArray components = getFilteredJSONArray(aJsonData, "components");
        for (int i = 0; components != null && i < components.length(); i++) {
            mComponentList.add(new FillrAddressParseComponent(components.getJSONObject(i)));
        }
        // The null fallback makes a missing domain null rather than "".
        mDomain = aJsonData.optString("domain", null);
        // Null when the request carried no element.
        mSelectedAddress = (Element) aReqParams.getSpecialParamModelObj("profile_element");
    }

    public List<FillrAddressParseComponent> getComponentList() {
        return mComponentList;
    }

    public String getDomain() {
        return mDomain;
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
        // The domain, the element and the cached flag are not written to the parcel.
        dest.writeList(mComponentList);
    }
}
