package com.quatalor.browsersdk.model;

import android.os.Parcel;

import com.quatalor.core.apiclientv2.ConsumerAPIClientParams;
import com.quatalor.core.model.ModelBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mapping response: the page's fields with the profile namespaces they map to, the fill id,
 * the page's domain and the mapping errors. The whole response is kept as the mapping info that
 * goes back to the integrator.
 */
public class FillrMappedFields extends ModelBase {

    /**
     * The flow a mapping request is made for, sent as its "flow".
     */
    public enum MappingsFlow {
        FILL("fill"),
        HEADLESS("headless");

        private final String mDesc;

        MappingsFlow(String desc) {
            mDesc = desc;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    private final JSONObject mMappingInfo;
    private final List<FillrMappedField> mFields = new ArrayList<>();
    private final ArrayList<String> mErrors = new ArrayList<>();
    private final String mFillId;
    private final String mDomain;

    public FillrMappedFields(JSONObject aJsonData, ConsumerAPIClientParams aReqParams) throws JSONException {
        mMappingInfo = aJsonData;
        JSONArray fields = aJsonData.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            mFields.add(new FillrMappedField(fields.getJSONObject(i)));
        }
        JSONArray errors = getFilteredJSONArray(aJsonData, "errors");
        for (int i = 0; errors != null && i < errors.length(); i++) {
            mErrors.add(errors.getString(i));
        }
        mFillId = aJsonData.optString("fill_id", null);
        mDomain = aJsonData.optString("domain", "");
    }

    public List<FillrMappedField> getFields() {
        return mFields;
    }

    public ArrayList<String> getErrors() {
        return mErrors;
    }

    public String getFillId() {
        return mFillId;
    }

    public String getDomain() {
        return mDomain;
    }

    /**
     * The whole response, with its "fields" array.
     */
    public JSONObject getMappingInfo() {
        return mMappingInfo;
    }

    @Override
    protected boolean onValidate() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "Fillr Mapped Fields";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMappingInfo.toString());
    }
}
