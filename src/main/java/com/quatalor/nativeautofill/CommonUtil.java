package com.quatalor.nativeautofill;

import android.os.Bundle;

/**
 * Small helpers for the autofill service's logging.
 */
final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * The bundle's entries as "{key=value, ...}", or "null" for no bundle.
     */
    static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }
}
