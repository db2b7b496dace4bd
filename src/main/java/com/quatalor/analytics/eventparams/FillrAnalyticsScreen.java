package com.quatalor.analytics.eventparams;

/**
 * The screens analytics events are sent from.
 */
public enum FillrAnalyticsScreen {
    FILL_SCREEN,
    SDK_SIGNUP,
    NATIVE_APP,
    ANDROID_SETTINGS
}
