/*
 * Reads one address component from JSON, turning missing fields into an empty name or empty types
 * instead of errors.
 */
package com.quatalor.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a place's "address_components": its long name and its types (street_number,
 * route, locality, ...).
 */
public class FillrAddressComponent implements Serializable {

    private final String mLongName;
    private final List<String> mTypes = new ArrayList<>();

    public FillrAddressComponent(JSONObject data) {
        // Gives "" when long_name is missing.
        mLongName = data.optString("long_name");
        JSONArray types = data.optJSONArray("types");
        // A missing types array leaves the list empty.
        for (int i = 0; types != null && i < types.length(); i++) {
            mTypes.add(types.optString(i));
        }
    }

    public String getLongName() {
        return mLongName;
    }

    /**
     * This returns the stored list itself, so changes made by a caller change this component.
     */
    public List<String> getTypes() {
        return mTypes;
    }
}
