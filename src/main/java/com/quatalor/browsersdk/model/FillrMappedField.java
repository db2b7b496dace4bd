package com.quatalor.browsersdk.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page field as the mapping response returns it: the profile namespace it maps to (param),
 * the namespaces that may fill it (params; "ignore" when none), its placeholder and, for native
 * autofill, its pop_id.
 */
public class FillrMappedField implements Serializable {

    private final String mParam;
    private final ArrayList<String> mParams = new ArrayList<>();
    private final String mPlaceholder;
    private final String mPopId;

    public FillrMappedField(JSONObject field) {
        mParam = field.optString("param", null);
        JSONArray params = field.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            mParams.add(params.optString(i, null));
        }
        mPlaceholder = field.optString("placeholder", null);
        mPopId = field.optString("pop_id", null);
    }

    public String getParam() {
        return mParam;
    }

    public ArrayList<String> getParams() {
        return mParams;
    }

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public String getPopId() {
        return mPopId;
    }
}
