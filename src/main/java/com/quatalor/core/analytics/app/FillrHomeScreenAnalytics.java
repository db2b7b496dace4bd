/*
 * Maps home-screen event codes to handlers. The only known code, DASHBOARD_VIEW_EVENT, reaches a
 * handler that sends nothing. Any other code is logged as an error under the runtime class's
 * simple name instead of being passed to the base class.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;
import android.util.Log;

import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

/**
 * FillrHomeScreenAnalytics handles analytics events for the home screen
 */
public class FillrHomeScreenAnalytics extends FillrScreenBaseAnalytics {

    public static final int DASHBOARD_VIEW_EVENT = 0;

    public FillrHomeScreenAnalytics(Context context) {
        super(context);
    }

    private void dashboardViewed() {
        // No event is sent for the dashboard view
    }

    @Override
    public void sendEvent(int event, String... values) {
        switch (event){
            case FillrHomeScreenAnalytics.DASHBOARD_VIEW_EVENT:
                dashboardViewed();
                break;

            default:
                Log.e(FillrHomeScreenAnalytics.this.getClass().getSimpleName(), "Error - Please check analytics method");
        }
    }
}
