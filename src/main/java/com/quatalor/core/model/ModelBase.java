package com.quatalor.core.model;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base of the data models; each model is Parcelable.
 */
public abstract class ModelBase implements Parcelable {

    private boolean cachedResponse;

    /**
     * Whether the model holds usable data.
     */
    protected abstract boolean onValidate();

    public boolean isValid() {
        return onValidate();
    }

    public abstract String getDisplayName();

    /**
     * True when the API client had the answer from the mapping cache host.
     */
    public boolean isCachedResponse() {
        return cachedResponse;
    }

    public void setCachedResponse(boolean cachedResponse) {
        this.cachedResponse = cachedResponse;
    }

    /**
     * The array under key, or null when the key is missing or holds no array.
     */
    protected JSONArray getFilteredJSONArray(JSONObject data, String key) {
        return data.optJSONArray(key);
    }
}
