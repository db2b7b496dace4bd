package com.quatalor.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the SDK's analytics events. There is no analytics backend here: the events are kept
 * until flushEvents, which writes them to the log.
 */
public class FillrAnalyticsService {

    private static final String TAG = "FillrAnalytics";

    private static FillrAnalyticsService sInstance;

    private final List<AnalyticsEvent> mEvents = new ArrayList<>();
    private String mDevKey;
    private String mPackageName;
    private String mClientID;
    private boolean mTrackingDisabled;

    /**
     * The one service; a non-null key or package replaces the one it holds.
     */
    public static synchronized FillrAnalyticsService getInstance(String devKey, String packageName) {
        if (sInstance == null) {
            sInstance = new FillrAnalyticsService();
        }
        if (devKey != null) {
            sInstance.setDevKey(devKey);
        }
        if (packageName != null) {
            sInstance.setPackageName(packageName);
        }
        return sInstance;
    }

    public void setDevKey(String devKey) {
        mDevKey = devKey;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setClientID(String clientID) {
        mClientID = clientID;
    }

    /**
     * While tracking is disabled, events sent are dropped.
     */
    public void setTrackingDisabled(boolean disabled) {
        mTrackingDisabled = disabled;
    }

    public synchronized void sendEvent(Context context, AnalyticsEvent event) {
        if (!mTrackingDisabled) {
            mEvents.add(event);
        }
    }

    /**
     * Writes the kept events to the log, with the key, package and client id, and forgets them.
     */
    public synchronized void flushEvents(Context context) {
        for (AnalyticsEvent event : mEvents) {
            Log.i(TAG, mDevKey + " " + mPackageName + " " + mClientID + " " + event);
        }
        mEvents.clear();
    }
}
