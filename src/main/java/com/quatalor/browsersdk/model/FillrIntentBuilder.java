package com.quatalor.browsersdk.model;

/**
 * Builds the intents that start the SDK's screens.
 */
public class FillrIntentBuilder {

    private static final String FILLR_CORE_PACKAGE = "com.quatalor.core";

    /**
     * The package of the SDK's core, which analytics are sent for.
     */
    public String getFillrCorePackageName() {
        return FILLR_CORE_PACKAGE;
    }
}
