/*
 * Sends analytics events for the main screen's PIN modal and Google info prompt. sendEvent maps
 * one of four int codes to a private tracker. Each tracker fills an event with screen, category,
 * action and the embedded SDK version, then sends it through a freshly built analytics service.
 * The originating view given at construction only decides whether PIN modal events carry a label.
 */
package com.quatalor.embedded.core.analytics.sdk;

import android.app.Activity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class MainScreenAnalytics extends FillrScreenBaseAnalytics {
    public final static int PinModalCreatePin = 0;
    public final static int PinModalSkip = 1;
    public final static int GoogleInfoSkip = 2;
    public final static int GoogleInfoNext = 3;
    /**
     * Stays null when the one-argument constructor is used, which leaves PIN modal events
     * unlabelled.
     */
    private String originatingView;


    private void trackPinModalSkip() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("MAIN");
        eventToSend.setCategory("PIN_MODAL");
        eventToSend.setAction("Pin Modal Skip");
        // The label is always the fixed text settings, whatever the originating view holds. A
        // null, empty or whitespace-only value, such as a lone space that trims to empty, adds no
        // label.
        if (originatingView != null && !originatingView.trim().equals("")) {
            eventToSend.setLabel("settings");
        }
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    private void trackPinModalCreatePin() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("MAIN");
        eventToSend.setCategory("PIN_MODAL");
        eventToSend.setAction("Pin Modal Create");
        if (originatingView != null && !originatingView.trim().equals("")) {
            eventToSend.setLabel("settings");
        }
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    /**
     * Google info events never carry a label, whatever the originating view is.
     */
    private void trackGoogleInfoSkip() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("MAIN");
        eventToSend.setCategory("GOOGLE_INFO");
        eventToSend.setAction("Google Info Skip");
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    private void trackGoogleInfoNext() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("MAIN");
        eventToSend.setCategory("GOOGLE_INFO");
        eventToSend.setAction("Google Info Next");
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    public MainScreenAnalytics(Activity context, String originatingView) {
        super(context);
        this.originatingView = originatingView;
    }

    public MainScreenAnalytics(Activity context) {
        super(context);
    }


    @Override
    public void sendEvent(int eventToDispatch, String... parameters) {
        switch (eventToDispatch) {
            case PinModalCreatePin:
                trackPinModalCreatePin();
                break;
            case PinModalSkip:
                trackPinModalSkip();
                break;
            case GoogleInfoSkip:
                trackGoogleInfoSkip();
                break;
            case GoogleInfoNext:
                trackGoogleInfoNext();
                break;
            // Unknown codes go to the base class, and the extra parameters are dropped.
            default:
                super.sendEvent(eventToDispatch);
        }
    }
}
