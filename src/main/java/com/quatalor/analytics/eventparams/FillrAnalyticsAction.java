/*
 * AnalyticsEvent stores a constant's name() as the action, so renaming a constant changes the
 * reported string.
 */
package com.quatalor.analytics.eventparams;

/**
 * The actions analytics events report.
 */
public enum FillrAnalyticsAction {
    WEB_FORM_FILLED,
    FILLR_TURNED_ON,
    FILLR_TURNED_OFF,
    INFIELD_SHOWN,
    INFIELD_TAPPED,
    ANDROID_SETTINGS_ENABLE,
    ANDROID_SETTINGS_DISABLE,
    INAPP_SAVE_CANCELED,
    INAPP_SAVE_CONFIRMED
}
