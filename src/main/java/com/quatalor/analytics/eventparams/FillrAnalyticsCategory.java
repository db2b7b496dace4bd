package com.quatalor.analytics.eventparams;

/**
 * The categories of analytics events.
 */
public enum FillrAnalyticsCategory {
    FILL,
    INFIELD_CHIP,
    OS_SETTINGS,
    INAPP_SAVE
}
