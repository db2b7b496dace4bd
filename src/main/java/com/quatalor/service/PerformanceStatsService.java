/*
 * Builds one JSON record from the start intent's extras and sends it, with the start id as the
 * request id. Both API callbacks get that id back and pass it to stopSelf, so each start is
 * stopped once its own request ends. A start without a fill id, or one whose record cannot be
 * built, is stopped at once.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;

import net.nordedex.ProfileStore_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one fill's performance record (fill id, filled or cancelled, the mapping request's time
 * and the profile's demographic data) to the API, then stops.
 */
public class PerformanceStatsService extends Service implements ConsumerAPIClientListener {

    public static final String EXTRA_ELAPSED_TIME = "PerformanceStatsServiceElapsedTime";
    public static final String EXTRA_FILL_ID = "PerformanceStatsServiceFillID";
    public static final String EXTRA_FILLED = "PerformanceStatsServiceFilled";

    private Repository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new Repository(new ConsumerAPIClientImp(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.hasExtra(EXTRA_FILL_ID)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            JSONObject stats = new JSONObject();
            // String.valueOf takes any serializable id, e.g. a Long 42 is sent as "42".
            stats.put("fill_id", String.valueOf(intent.getSerializableExtra(EXTRA_FILL_ID)));
            // Without this extra the fill counts as not filled.
            stats.put("filled", intent.getBooleanExtra(EXTRA_FILLED, false));
            // Absent for a cached mapping response.
            if (intent.hasExtra(EXTRA_ELAPSED_TIME)) {
                // The default of 0 is never used, because the extra's presence was just checked.
                stats.put("mapping_time_ms", intent.getDoubleExtra(EXTRA_ELAPSED_TIME, 0));
            }
            stats.put("profile_data", new FillrMappingsHelper(this)
                    .getUserDemographyDataFromUserProfile(ProfileStore_.getInstance_(this), intent));
            // The start id doubles as the request id, which is how the callbacks know which start
            // to stop.
            repository.sendFillPerformanceStat("sending fill performance", startId, stats);
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPILog(int requestID, String log) {
    }

    @Override
    public void onConsumerAPICallProgressStart(int requestID, String message) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestID, ConsumerAPIResponse response) {
    }

    @Override
    public void onConsumerAPIError(int requestID, APIEndpoint endpoint, ConsumerClientException exception) {
        // stopSelf(int) stops the service only when this is its latest start id, so a request that
        // ends while a later one is pending leaves the service running.
        stopSelf(requestID);
    }

    @Override
    public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel) {
        stopSelf(requestID);
    }
}
