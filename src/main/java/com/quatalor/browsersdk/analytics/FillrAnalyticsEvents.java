/*
 * Each constant bundles a fixed screen, category and action. A caller can pass the three getters'
 * results straight to AnalyticsEvent's three-argument constructor. The fields are final and set
 * only by the constructor.
 */
package com.quatalor.browsersdk.analytics;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;

/**
 * Analytics events sent with a fixed screen, category and action.
 */
public enum FillrAnalyticsEvents {
    /**
     * Reported when the in-field chip is tapped in a native app.
     */
    FillrChipTapped(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INFIELD_CHIP, FillrAnalyticsAction.INFIELD_TAPPED);

    private final FillrAnalyticsScreen mScreen;
    private final FillrAnalyticsCategory mCategory;
    private final FillrAnalyticsAction mAction;

    FillrAnalyticsEvents(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        mScreen = screen;
        mCategory = category;
        mAction = action;
    }

    public FillrAnalyticsScreen getScreen() {
        return mScreen;
    }

    public FillrAnalyticsCategory getCategory() {
        return mCategory;
    }

    public FillrAnalyticsAction getAction() {
        return mAction;
    }
}
