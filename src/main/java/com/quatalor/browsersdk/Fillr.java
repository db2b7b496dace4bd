package com.quatalor.browsersdk;

/**
 * The integrating app's handle on the SDK. Nothing in this code creates it yet, so getInstance
 * returns null.
 */
public class Fillr {

    private static Fillr instance;

    private String developerKey;
    private String secretKey;
    private String widgetVersion;
    private String widgetSource;
    private String fillMode;
    private boolean useSandboxApi;
    private boolean affiliateEnabled;
    private boolean cartInformationExtraction;

    public static Fillr getInstance() {
        return instance;
    }

    public boolean isUseSandboxApi() {
        return useSandboxApi;
    }

    public String getWidgetVersion() {
        return widgetVersion;
    }

    public String getWidgetSource() {
        return widgetSource;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isAffiliateEnabled() {
        return affiliateEnabled;
    }

    public String getFillMode() {
        return fillMode;
    }

    public boolean cartInformationExtractionEnabled() {
        return cartInformationExtraction;
    }
}
