package com.quatalor.browsersdk;

/**
 * The SDK's feature toggles; none is switched on.
 */
public class FeatureToggleManagerImp {

    private static final FeatureToggleManagerImp INSTANCE = new FeatureToggleManagerImp();

    public static FeatureToggleManagerImp getInstance() {
        return INSTANCE;
    }

    public boolean isMappingCacheEnabled() {
        return false;
    }

    /**
     * One "name: value" line per toggle.
     */
    public String getToggleCollectionAsStringOutput() {
        return "MappingCache: " + isMappingCacheEnabled();
    }
}
