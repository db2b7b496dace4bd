package com.quatalor.core.apiclientv2;

import java.util.HashMap;
import java.util.Map;

/**
 * What a call was made with, handed to the response model: objects such as the profile element
 * the answer belongs to, under a key.
 */
public class ConsumerAPIClientParams {

    private final Map<String, Object> mSpecialParams = new HashMap<>();

    public void putSpecialParamModelObj(String key, Object value) {
        mSpecialParams.put(key, value);
    }

    /**
     * Null when nothing was put under the key.
     */
    public Object getSpecialParamModelObj(String key) {
        return mSpecialParams.get(key);
    }
}
