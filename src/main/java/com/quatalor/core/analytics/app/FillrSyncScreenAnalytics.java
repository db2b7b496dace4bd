/*
 * Turns sync-screen event codes into analytics events. Import and export each build a fresh
 * AnalyticsEvent that shares screen and category and differs only in action. Each stamps the event
 * with the build's version name and sends it with the context held by the base class. Codes other
 * than the two defined are handed to the base class's sendEvent.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSyncScreenAnalytics extends FillrScreenBaseAnalytics {
    public static final int SYNC_IMPORT = 0;
    public static final int SYNC_EXPORT = 1;

    public FillrSyncScreenAnalytics(Context context) {
        super(context);
    }

    private void syncImport() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SYNC");
        event.setAction("IMPORT");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        // The service is fetched from the builder on every send rather than kept in a field.
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void syncExport() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SYNC");
        event.setAction("EXPORT");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    @Override
    public void sendEvent(int event, String... values) {
        switch (event) {
            case FillrSyncScreenAnalytics.SYNC_IMPORT:
                syncImport();
                break;
            case FillrSyncScreenAnalytics.SYNC_EXPORT:
                syncExport();
                break;
            default:
                super.sendEvent(event);
                break;
        }
    }
}
