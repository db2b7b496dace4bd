/*
 * Lists the schema versions, each with a major version, endpoint path, description, file name and
 * full version string, with schema fixed to SCHEMA_V5. getEndPoint builds the download URL of a
 * gzipped XSD from the major version, endpoint and an optional path suffix.
 */
package com.quatalor.core;

import android.util.Log;

@SuppressWarnings("ALL")
public enum FillrSchemaConfig {
    SCHEMA_V1 (1, "/fillr-schema", "version 1 of the schema", "fillr-schema.xsd","1.0"),
    SCHEMA_V2(2, "/fillr-schema", "version 2 of the schema", "fillr-schema.xsd","2.0"),
    SCHEMA_V3(3, "/fillr-schema", "version 3 of the schema", "fillr-schema.xsd","3.0"),
    SCHEMA_V4(4, "/fillr-schema", "version 4 of the schema", "fillr-schema.xsd","4.69"),
    SCHEMA_V5(5, "/fillr-schema", "version 5 of the schema (usernames)", "fillr-schema.xsd","5.0");

    public final static FillrSchemaConfig schema = SCHEMA_V5;

    public static final int TIME_OUT = 10000;

    private static final String TAG = FillrSchemaConfig.class.getSimpleName();
    private static final String BASE_URL = "http://schema-cdn.example";
    private static final String BASE_URL2 = "https://schema.autocomplete.example";
    private static final String POST_FIX = ".xsd.gz";
    /**
     * The system property that, when set to a base URL such as http://127.0.0.1:8765, points the
     * schema and API hosts at that server in place of the maker's.
     */
    public static final String SERVER_PROPERTY = "quatalor.server";


    private int majorVersion;
    private String mEndpoint, mDescription, mFileName, fullVersion;

    FillrSchemaConfig(int majorVersion, String schemaEndpoint, String description, String fileName, String version){
        this.majorVersion = majorVersion;
        mEndpoint = schemaEndpoint;
        mDescription = description;
        mFileName = fileName;
        fullVersion = version;
    }

    /**
     * Same as getEndPoint(null), which gives the URL with no path suffix.
     */
    public String getEndPoint(){
        return getEndPoint(null);
    }

    public String getEndPoint(String path){
        // Major versions below 2 use BASE_URL and all others use BASE_URL2; a set SERVER_PROPERTY
        // replaces both.
        final String baseUrl = System.getProperty(SERVER_PROPERTY, (majorVersion < 2) ? BASE_URL : BASE_URL2);

        final String result = baseUrl + "/v" + majorVersion + mEndpoint + ((path != null) ? ('-' + path) : "") + POST_FIX;
        Log.d(TAG, "getEndPoint: " + result);
        return result;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFileName(){
        return mFileName;
    }

    public String getVersion() { return fullVersion; }
}
