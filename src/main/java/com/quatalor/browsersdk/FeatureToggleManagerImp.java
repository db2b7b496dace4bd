package com.quatalor.browsersdk;

/**
 * The SDK's feature toggles: native autofill and the sensitive-fields prompt are on, the mapping
 * cache and demographic stats off.
 */
public class FeatureToggleManagerImp {

    private static final FeatureToggleManagerImp INSTANCE = new FeatureToggleManagerImp();

    public static FeatureToggleManagerImp getInstance() {
        return INSTANCE;
    }

    public boolean isMappingCacheEnabled() {
        return false;
    }

    public boolean isSendDemographicStatsEnabled() {
        return false;
    }

    public boolean isSensitiveFieldsPromptEnabled() {
        return true;
    }

    public boolean isAndroidNativeAutofillEnabled() {
        return true;
    }

    /**
     * One "name: value" line per toggle.
     */
    public String getToggleCollectionAsStringOutput() {
        return "MappingCache: " + isMappingCacheEnabled()
                + "\nSendDemographicStats: " + isSendDemographicStatsEnabled()
                + "\nSensitiveFieldsPrompt: " + isSensitiveFieldsPromptEnabled()
                + "\nAndroidNativeAutofill: " + isAndroidNativeAutofillEnabled();
    }
}
