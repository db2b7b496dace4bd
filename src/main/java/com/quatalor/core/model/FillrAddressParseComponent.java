package com.quatalor.core.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One part of a parsed address: the schema element name it belongs in (param) and its value.
 */
public class FillrAddressParseComponent implements Serializable {

    private final String mParam;
    private final String mValue;

    public FillrAddressParseComponent(JSONObject data) {
        mParam = data.optString("param");
        mValue = data.optString("value");
    }

    public String getParam() {
        return mParam;
    }

    public String getValue() {
        return mValue;
    }
}
