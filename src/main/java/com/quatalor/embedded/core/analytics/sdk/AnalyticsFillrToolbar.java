/*
 * Reports the autofill switch being turned on or off as analytics events from the settings screen,
 * built on the shared screen analytics base. Callers pass FILLR_TOOLBAR_ON or FILLR_TOOLBAR_OFF to
 * sendEvent, which builds an event tagged with the embedded SDK version and sends it through a
 * newly built analytics service. Any other code is handed to the base class.
 */
package com.quatalor.embedded.core.analytics.sdk;

import android.app.Activity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class AnalyticsFillrToolbar extends FillrScreenBaseAnalytics {
    public static final int FILLR_TOOLBAR_ON = 0;
    public static final int FILLR_TOOLBAR_OFF = 1;

    public AnalyticsFillrToolbar(Activity context) {
        super(context);
    }

    private void trackFillrToolbarOn() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("Settings Screen");
        eventToSend.setCategory("AUTOFILL_SWITCH");
        eventToSend.setAction(FillrAnalyticsAction.FILLR_TURNED_ON);
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    private void trackFillrToolbarOff() {
        final AnalyticsEvent eventToSend = new AnalyticsEvent();
        eventToSend.setScreen("Settings Screen");
        eventToSend.setCategory("AUTOFILL_SWITCH");
        eventToSend.setAction(FillrAnalyticsAction.FILLR_TURNED_OFF);
        eventToSend.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, eventToSend);
    }

    @Override
    public void sendEvent(int eventToDispatch, String... parameters) {
        // Both known codes ignore the extra parameters. The default branch passes only the code to
        // the base class, so parameters are dropped there too.
        switch (eventToDispatch) {
            case FILLR_TOOLBAR_OFF:
                trackFillrToolbarOff();
                break;

            case FILLR_TOOLBAR_ON:
                trackFillrToolbarOn();
                break;

            default:
                super.sendEvent(eventToDispatch);
        }
    }
}
