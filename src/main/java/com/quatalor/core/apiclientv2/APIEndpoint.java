package com.quatalor.core.apiclientv2;

/**
 * The calls of the consumer API, each with its path under the base URL (the place calls under the
 * Google Maps API).
 */
public enum APIEndpoint {
    AFFILIATE_LINK("/affiliate/link"),
    PAGE_EVENT("/page/event"),
    FILL_PERFORMANCE_STAT("/fill/performance"),
    MAPPINGS("/mappings"),
    ADDRESS_PARSE("/address/parse"),
    PLACE_DETAILS("/place/details/json"),
    PLACE_SEARCH("/place/autocomplete/json");

    private final String mPath;

    APIEndpoint(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
