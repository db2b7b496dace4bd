/*
 * Collects an event's fields as string pairs, keyed by fixed names, so that toString can list
 * them. Each setter writes one key. The enum overloads store the constant's name(), so they need a
 * non-null argument. Setting a key a second time replaces its value but keeps the key's first
 * position.
 */
package com.quatalor.analytics;

import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its screen, category and action, and whichever details are set.
 */
public class AnalyticsEvent {

    /**
     * A LinkedHashMap keeps insertion order. After the three-argument constructor, toString
     * therefore starts with screen, category and action.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public AnalyticsEvent() {
    }

    public AnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        setScreen(screen);
        setCategory(category);
        setAction(action);
    }

    public void setScreen(String screen) {
        mValues.put("screen", screen);
    }

    public void setScreen(FillrAnalyticsScreen screen) {
        setScreen(screen.name());
    }

    public void setCategory(String category) {
        mValues.put("category", category);
    }

    public void setCategory(FillrAnalyticsCategory category) {
        setCategory(category.name());
    }

    public void setAction(String action) {
        mValues.put("action", action);
    }

    public void setAction(FillrAnalyticsAction action) {
        setAction(action.name());
    }

    public void setLabel(String label) {
        mValues.put("label", label);
    }

    public void setValue(String value) {
        mValues.put("value", value);
    }

    public void setDomain(String domain) {
        mValues.put("domain", domain);
    }

    public void setEmbeddedSdkVersion(String version) {
        mValues.put("embedded_sdk_version", version);
    }

    /**
     * The percentage is stored as a decimal string, so 75 becomes "75".
     */
    public void setProfileCompleteness(int percent) {
        mValues.put("profile_completeness", String.valueOf(percent));
    }

    public void setFormsFilled(int count) {
        mValues.put("forms_filled", String.valueOf(count));
    }

    @Override
    public String toString() {
        // Uses the map's standard format, for example "{screen=NATIVE_APP, category=INFIELD_CHIP,
        // action=INFIELD_TAPPED}".
        return mValues.toString();
    }
}
