/*
 * Base for an Android service that handles mapping requests sent as intents. onCreate builds a
 * Repository over a consumer API client that reports back to this service, and each start command
 * is handed to the subclass's processMappingRequest along with its start id. The getters read
 * request values out of the intent extras, falling back to null, an empty string or false. The API
 * listener callbacks are empty here.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;

public abstract class BaseMappingService extends Service implements ConsumerAPIClientListener {

    public static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    public static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    public static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    public static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    public static final String EXTRA_KEY_INTEGRATOR_PACKAGE = "com.quatalor.integratorpackage";
    public static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    public static final String EXTRA_KEY_VALUES = "com.quatalor.jsonvalues";
    public static final String EXTRA_KEY_HEADLESS_MODE = "com.quatalor.headless.mode";
    public static final String EXTRA_KEY_VIEW_ID = "com.quatalor.viewid";
    public static final String EXTRA_NEW_PAGE = "com.quatalor.isnewpage";
    public static final String EXTRA_KEY_WHITELIST_DISABLED = "com.quatalor.whitelistdisabled";
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String TAG = "Mapping Request";

    /**
     * Set in onCreate, which Android calls before onStartCommand, so processMappingRequest can
     * rely on it being non-null.
     */
    protected Repository repository;

    public interface MappingRequestListener {
        void onMappingsReceived(final FillrMappedFields values);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize the api client
        ConsumerAPIClientImp apiClient = new ConsumerAPIClientImp(this);
        repository = new Repository(apiClient);
    }

    protected abstract void processMappingRequest(final Intent intent, final int startId);

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        processMappingRequest(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // onStartCommand can be called with a null intent; the getters below guard against that.
        return Service.START_STICKY;
    }

    /**
     * API log, progress and error events are ignored unless a subclass overrides these callbacks.
     */
    @Override
    public void onConsumerAPILog(int id, String message) {

    }

    @Override
    public void onConsumerAPICallProgressStart(int id, String message) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int id, ConsumerAPIResponse result) {
    }

    @Override
    public void onConsumerAPIError(int id, APIEndpoint endpoint, ConsumerClientException error) {
    }

    /**
     * Each String getter returns null when the intent is null or lacks the extra, so callers must
     * handle a missing key.
     */
    public String getDevKey(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_DEV_KEY) ? intent.getStringExtra(EXTRA_KEY_DEV_KEY) : null;
    }

    public String getFields(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_FIELDS) ? intent.getStringExtra(EXTRA_KEY_FIELDS) : null;
    }

    public String getSecretKey(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_SECRET_KEY) ? intent.getStringExtra(EXTRA_KEY_SECRET_KEY) : null;
    }

    public String getSDKVersion(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_VERSION) ? intent.getStringExtra(EXTRA_KEY_VERSION) : null;
    }

    /**
     * Returns false both when the extra is absent and when it is present but not stored as a
     * boolean.
     */
    public boolean getHeadlessMode(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_HEADLESS_MODE) ? intent.getBooleanExtra(EXTRA_KEY_HEADLESS_MODE, false) : false;
    }

    /**
     * Unlike the other String getters, a missing view id yields an empty string rather than null.
     */
    public String getViewId(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_VIEW_ID) ? intent.getStringExtra(EXTRA_KEY_VIEW_ID) : "";
    }

    public boolean isWhitelistDisabled(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY_WHITELIST_DISABLED) ? intent.getBooleanExtra(EXTRA_KEY_WHITELIST_DISABLED, false) : false;
    }
}
