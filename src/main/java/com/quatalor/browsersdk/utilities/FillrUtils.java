package com.quatalor.browsersdk.utilities;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FillrUtils {

    /**
     * Returns the array's entries as strings, in order; null gives an empty list.
     */
    public static List<String> jsonToList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
