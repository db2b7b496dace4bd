/*
 * Answers Android autofill fill and save requests for other apps. A fill request is parsed from
 * the last fill context's AssistStructure and sent as a mapping request through the Repository,
 * while the request and callback are kept in fields. onConsumerAPIData later checks the response
 * id against that stored request, parses the structure again and answers the stored callback with
 * a dataset whose chip opens an activity through a PendingIntent. A save request collects the
 * current field values into a JSON payload and starts CaptureFieldsMappingService. Analytics
 * events go out only when the developer key resource is non-empty, and enablement changes are
 * stored in AppPreferenceStore on connect and disconnect.
 */
package com.quatalor.nativeautofill;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ResultReceiver;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.util.Log;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;
import com.quatalor.service.CaptureFieldsMappingService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.nordedex.helper.HelperFunctions;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.O)
public class FillrNativeAutofillService extends AutofillService implements ConsumerAPIClientListener {

    private static final String LOGTAG = "FillrSDK";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * mCallback and mRequest hold only the most recent fill request; a later onFillRequest
     * overwrites both, and a mapping response whose requestId differs from the stored request's id
     * is ignored.
     */
    private FillCallback mCallback;
    private FillRequest mRequest;
    private Repository repository;

    public FillrNativeAutofillService() {
        // The service passes itself as the ConsumerAPIClientListener, so mapping results come back
        // through the listener methods further down.
        repository = new Repository(new ConsumerAPIClientImp(this));
    }

    /**
     * Parses the structure's current values, sets every hint collected in autofillFields to the
     * literal value "mock data", wraps the result in a one-entry map and adds the dataset built
     * from it to the response. The chip-shown event is sent only when a dataset was actually
     * added. parseForSave replaces the parser's value collection, so it must run before
     * getClientFormData.
     */
    private void createMockData(StructureParser parser, AutofillFieldMetadataCollection autofillFields,
                                   String fillrMappingField, FillResponse.Builder responseBuilder) {

        parser.parseForSave(this);
        FilledAutofillFieldCollection formData = parser.getClientFormData();
        // The name must be non-null, because fillrDataset returns null for a collection without a
        // dataset name.
        formData.setDatasetName("fillr data");
        for (String hint : autofillFields.getAllHints()) {
            formData.populateValues(hint, "mock data");
        }
        Map<String, FilledAutofillFieldCollection> clientFormDataMap = new HashMap<>() ;
        clientFormDataMap.put("fillr data", formData);
        Set<String> datasetNames = clientFormDataMap.keySet();
        boolean isChipShown = false;
        for (String datasetName : datasetNames) {
            FilledAutofillFieldCollection clientFormData = clientFormDataMap.get(datasetName);
            if (clientFormData != null) {
                Dataset dataset = fillrDataset(fillrMappingField, autofillFields,clientFormData);
                if (dataset != null) {
                    isChipShown = true;
                    responseBuilder.addDataset(dataset);
                }
            }
        }

        if(isChipShown) {
            // analytics event for in-field Chip shown
            dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP,
                    FillrAnalyticsCategory.INFIELD_CHIP,
                    FillrAnalyticsAction.INFIELD_SHOWN);
        }

    }

    /**
     * Builds a dataset shown as the prompt string with the icon and puts it behind authentication,
     * so tapping the chip starts the activity from getFillIntenerSenderForResponse, which carries
     * the mapping data. Returns null when the collection has no name or when applyToFields reports
     * that no value was set.
     */
    private Dataset fillrDataset(final String fillrMappingField, final AutofillFieldMetadataCollection autofillFields,
                                      final FilledAutofillFieldCollection clientFormData) {
        final String datasetName = clientFormData.getDatasetName();
        if (datasetName != null) {
            final RemoteViews presentation = AutofillHelper.newRemoteViews(getPackageName(), getString(R.string.autofill_prompt), R.drawable.native_autofill_icon);
            final Dataset.Builder dataset = new Dataset.Builder(presentation);
            // intent launched when the user taps the dataset chip
            PendingIntent intent = getFillIntenerSenderForResponse(this, fillrMappingField, "com.quatalor.action.chip.tapped");
            // Authentication hands the tap to the PendingIntent's activity instead of filling the
            // values straight away.
            dataset.setAuthentication(intent.getIntentSender());

            boolean hasSetValue = clientFormData.applyToFields(autofillFields, dataset);
            if (hasSetValue) {
                return dataset.build();
            }
        }
        return null;
    }

    /**
     * Runs both parse passes on one parser: the fill pass supplies the mapping field description
     * and the save pass supplies current values keyed by id. These go into a payload of the form
     * {"is_initial_page_getvalues": true, "values": ..., "perf": {"w_getValues": 0}}. A
     * JSONException from put reaches onSaveRequest, which reports the failure.
     */
    private void createPayload(StructureParser structure) throws JSONException {

        // The fill pass must come first, because constructFillrMappingRequestData reads the
        // metadata it collects.
        structure.parseForFill(this);
        String fillrMappingField = structure.getAutofillFields()
                .constructFillrMappingRequestData(structure);

        structure.parseForSave(this);
        JSONObject values = structure.getClientFormData().getValuesWithIds();

        JSONObject payload = new JSONObject();
        payload.put("is_initial_page_getvalues", true);
        payload.put("values", values);

        JSONObject perfParams = new JSONObject();
        perfParams.put("w_getValues", 0);
        payload.put("perf", perfParams);

        sendServiceRequest(fillrMappingField, payload);
    }

    // results from the capture service are ignored
    ResultReceiver profileFeedResultReceiver = new ResultReceiver(new Handler()) {
        protected void onReceiveResult(int resultCode, Bundle resultData) {

        }
    };

    /**
     * The explicit component together with setPackage limits the intent to this app's capture
     * service. Extras carry the shared keys from setIntentExtras, the payload as a JSON string,
     * and flags that turn off the prompt and mark a new page.
     */
    private void sendServiceRequest(final String mappingsJSONString, final JSONObject fillrProfileData) {
        Intent msgIntent = new Intent(this, CaptureFieldsMappingService.class);
        msgIntent.setPackage(getPackageName());
        msgIntent.putExtra("receiver", profileFeedResultReceiver);
        setIntentExtras(this, msgIntent, mappingsJSONString);
        msgIntent.putExtra("com.quatalor.jsonvalues", fillrProfileData.toString());
        msgIntent.putExtra("com.quatalor.disable.prompt", true);
        msgIntent.putExtra("com.quatalor.isnewpage", true);
        startService(msgIntent);
    }

    /**
     * Compares the stored flag with AutofillManager.hasEnabledAutofillServices, which tells
     * whether this app's service is enabled for the current user. On a mismatch it sends an enable
     * or disable event and stores the new state, so each change is reported once. For example,
     * stored false and system true sends ANDROID_SETTINGS_ENABLE and stores true. Nothing happens
     * when the key resource is null.
     */
    private void checkEnablementStatus() {
        String developer_key = getResourceDevKey(this);
        if (developer_key != null) {
            AppPreferenceStore appPref = new AppPreferenceStore(this);
            AutofillManager afm = getSystemService(AutofillManager.class);
            if (afm != null) {
                boolean checked = appPref.isAutofillServiceEnabled();
                boolean current = afm.hasEnabledAutofillServices();
                if (current != checked) {
                    FillrAnalyticsAction autofillAction = current ? FillrAnalyticsAction.ANDROID_SETTINGS_ENABLE : FillrAnalyticsAction.ANDROID_SETTINGS_DISABLE;
                    dispatchAnalyticsEvent(FillrAnalyticsScreen.ANDROID_SETTINGS, FillrAnalyticsCategory.OS_SETTINGS, autofillAction);
                    appPref.setAutofillServiceEnabled(current);
                }
            }
        }
    }

    // Builds the pending intent that opens the Fillr activity for the given mapping fields
    public static PendingIntent getFillIntenerSenderForResponse(Context context, String fillrMappingField, String action) {
        // The activity class is resolved by name at run time. Apps whose package is "com.quatalor"
        // get the profile approval activity instead.
        String clazz = "com.quatalor.embedded.browsersdk.activity.FESDKMainActivity";

        if (context.getApplicationInfo().packageName.equals("com.quatalor")) {
            clazz = "com.quatalor.browsersdk.activities.FillrBSDKProfileDataApproveActivity";
        }
        Class intentClazz = null;
        try {
            // A ClassNotFoundException is only printed; intentClazz stays null and is replaced
            // with FESDKMainActivity below.
            intentClazz = Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (intentClazz == null)
            intentClazz = FESDKMainActivity.class;

        Intent fillrNotificationIntent = new Intent(context, intentClazz);

        if (action != null) {
            fillrNotificationIntent.setAction(action);
        }

        setIntentExtras(context, fillrNotificationIntent, fillrMappingField);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an equal
        // intent (same component and action, extras ignored), so only the most recently issued one
        // stays usable.
        return PendingIntent.getActivity(
                context, 0, fillrNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Shared by the chip activity intent and the capture service intent, so both receive the same
     * keys, package names, SDK version and mapping JSON. The integrator package is the caller's
     * own package, falling back as analyticsPackageName does.
     */
    public static void setIntentExtras(Context context, Intent fillrNotificationIntent, String fillrMappingField) {
        String developer_key = getResourceDevKey(context);
        fillrNotificationIntent.putExtra("com.quatalor.devkey", developer_key);
        fillrNotificationIntent.putExtra("com.quatalor.secretkey", SECRET_KEY);
        fillrNotificationIntent.putExtra("com.quatalor.sdkpackage", "com.quatalor.core");
        fillrNotificationIntent.putExtra("com.quatalor.integratorpackage", analyticsPackageName(context));
        fillrNotificationIntent.putExtra("com.quatalor.sdkversion", BuildConfig.VERSION_NAME);
        fillrNotificationIntent.putExtra("com.quatalor.jsonfields", fillrMappingField);
        fillrNotificationIntent.putExtra("com.quatalor.native.autofill", true);

        // Add only if set
        String additionalInfo = getAdditionalInfo(developer_key);
        // getAdditionalInfo returns null only when building its JSON throws.
        if (additionalInfo != null) {
            fillrNotificationIntent.putExtra("com.quatalor.additionalinfo", additionalInfo);
        }
    }

    /**
     * Produces a small JSON string of package, developer key and SDK version. A null developerKey
     * makes JSONObject.put remove that key rather than fail.
     */
    private static String getAdditionalInfo(String developerKey) {
        String info = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_package", "com.quatalor.core");
            jsonObject.put("developer_key", developerKey);
            jsonObject.put("version", BuildConfig.VERSION_NAME);
            info = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Builds the mapping request body from the field description, schema version, SDK version and
     * keys, and tags it with flow "fill". The fill request's id is sent as the request id, which
     * onConsumerAPIData compares against mRequest. No request is sent when buildRequest returns
     * null.
     */
    private void sendMappingRequest(String mappingsJSONString, FillRequest request) throws JSONException {
        FillrMappingsHelper mappingsHelper = new FillrMappingsHelper(this);
        JSONObject mappingInfo = mappingsHelper.buildRequest(this, mappingsJSONString, HelperFunctions.getSchemaVersion(this), BuildConfig.VERSION_NAME, getResourceDevKey(this), SECRET_KEY, false);
        if (mappingInfo != null) {
            mappingInfo.put("flow", "fill");
            repository.getMappingFields("getting mapping data", request.getId(), mappingInfo, this);
        }
    }

    @Override
    public void onConnected() {
        // Checking on both connect and disconnect lets a change in system autofill settings be
        // noticed at either point.
        checkEnablementStatus();
        Log.d("Autofill", "onConnected");
    }

    @Override
    public void onDisconnected() {
        checkEnablementStatus();
        Log.d("Autofill", "onDisconnected");
    }

    /**
     * App explicitly canceled the save.
     */
    public static final String NATIVE_SAVE_CANCELED_ACTION = "com.quatalor.action.save.canceled";

    /**
     * Handles start intents for this service, which include the save-cancel PendingIntent. Only
     * NATIVE_SAVE_CANCELED_ACTION sends an event; other actions and a null intent are ignored.
     */
    private void handleStart(Intent startIntent) {
        String developer_key = getString(R.string.fillr_sdk_dev_key);
        if (developer_key != null && startIntent != null) {
            String action = startIntent.getAction();
            if (NATIVE_SAVE_CANCELED_ACTION.equals(action)) {
                dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP, FillrAnalyticsCategory.INAPP_SAVE, FillrAnalyticsAction.INAPP_SAVE_CANCELED);
            }
        }
    }

    /**
     * Gets an {@link IntentSender} that notifies this service when
     * the SaveUI is canceled.
     */
    private IntentSender saveCanceledIntentSender() {
        final Intent intent = new Intent(NATIVE_SAVE_CANCELED_ACTION);
        intent.setClass(this, FillrNativeAutofillService.class);
        // FLAG_ONE_SHOT lets the sender fire only once. Because the intent targets this service,
        // the cancel arrives through onStartCommand and handleStart.
        PendingIntent pending = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        return pending.getIntentSender();
    }

    /*
     * Performs the required checks for filter the fields we do not want Fillr to support
     */
    private boolean isNotValid(String packageName, String activityClassName) {
        // Returns true when the package appears in the ignore-package array or the activity class
        // appears in the ignore-class array. For example, a listed package returns true whatever
        // the class is. When either name is null, nothing is ignored.
        Resources resources = getResources();
        String[] native_autofill_packages_ignore = resources.getStringArray(R.array.native_autofill_packages_ignore);
        String[] native_autofill_classes_ignore = resources.getStringArray(R.array.native_autofill_classes_ignore);
        if (activityClassName != null && packageName != null) {
            for (String pkg : native_autofill_packages_ignore) {
                if (pkg.equals(packageName)) {
                    return true;
                }
            }
            for (String klass : native_autofill_classes_ignore) {
                if (activityClassName.equals(klass)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to "com.quatalor.core" when there is no context or package name.
     */
    private static String analyticsPackageName(Context context) {
        String packageName = context == null ? null : context.getPackageName();
        if (packageName == null) {
            packageName = "com.quatalor.core";
        }
        return packageName;
    }


    /*
     * Sends an analytics event for the given screen, category and action
     */
    private void dispatchAnalyticsEvent(FillrAnalyticsScreen screen, FillrAnalyticsCategory category, FillrAnalyticsAction action) {
        // A null or empty key resource silences every analytics event and logs only a warning.
        String dev_key = getResourceDevKey(this);
        if (dev_key == null || "".equals(dev_key)) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            return;
        }
        AnalyticsEvent event = new AnalyticsEvent(screen, category, action);
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        Context applicationContext = getApplicationContext();
        // The application context is used for both the package name and the send, so events are
        // tied to the app rather than to this service instance.
        FillrAnalyticsServiceBuilder.build(dev_key, analyticsPackageName(applicationContext))
                .sendEvent(applicationContext, event);

    }

    private static String getResourceDevKey(Context context) {
        return context.getString(R.string.fillr_sdk_dev_key);
    }

    /**
     * The structure is only parsed here and a mapping request is sent. The callback is answered
     * later from onConsumerAPIData, or here with no data when autofill is off or the app is ignored.
     */
    @Override
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal, @NonNull FillCallback callback) {

        String developer_key = getResourceDevKey(this);
        // A null key or a disabled feature toggle answers with null, which gives the system no
        // datasets for this request.
        if (developer_key == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            callback.onSuccess(null);
            return;
        }

        // Get the structure from the request
        try {
            mRequest = request;
            mCallback = callback;

            List<FillContext> fillContexts = request.getFillContexts();
            // The last FillContext holds the newest structure; earlier ones come from earlier
            // requests in the same session.
            AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();

            Bundle data = request.getClientState();
            Log.d("Autofill", "onFillRequest(): data=" + CommonUtil.bundleToString(data));

            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.w("Autofill", "Cancel autofill not implemented in this sample.");
                }
            });

            ComponentName componentName = structure.getActivityComponent();
            String pkg = componentName.getPackageName();
            String className = componentName.getClassName();
            // For an ignored app or activity, the current autofill session is cancelled and the
            // request is answered with no data.
            if (isNotValid(pkg, className)) {
                //Invalid application or activity
                AutofillManager autofillManager = getSystemService(AutofillManager.class);
                if (autofillManager != null) {
                    autofillManager.cancel();
                }
                callback.onSuccess(null);
                return;
            }

            StructureParser structureParser = new StructureParser(structure);
            // Traverse the structure looking for fields
            // Parse app structure for mapping request
            structureParser.parseForFill(this);
            String mappingRequestBody = structureParser.getAutofillFields().constructFillrMappingRequestData(structureParser);
            // The callback is not answered here; onConsumerAPIData answers it once the mapping
            // response arrives.
            sendMappingRequest(mappingRequestBody, request);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            // The original message is wrapped in a new Exception before it is reported.
            ErrorReportHandler.reportException(
                    new Exception("Autofill Service Failed " + exception.getMessage()));
        }

    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {
        String developer_key = getResourceDevKey(this);
        // A missing key or a disabled toggle reports failure, so the system treats the save as
        // failed.
        if (developer_key == null || !FeatureToggleManagerImp.getInstance().isAndroidNativeAutofillEnabled()) {
            Log.w(LOGTAG, "In order for Android O native autofill to work; you need to override the String resource <string name='fillr_dev_key' /> or provide a build parameter FILLR_SDK_DEV_KEY");
            callback.onFailure(null);
            return;
        }

        List<FillContext> fillContexts = request.getFillContexts();
        if(fillContexts == null || fillContexts.size() <= 0) {
            return;
        }

        try {
            // Analytics Event - user has agreed to save
            dispatchAnalyticsEvent(FillrAnalyticsScreen.NATIVE_APP,
                    FillrAnalyticsCategory.INAPP_SAVE,
                    FillrAnalyticsAction.INAPP_SAVE_CONFIRMED);

            AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();
            createPayload(new StructureParser(structure));
            // Success is signalled once the capture service has been started, not when it
            // finishes.
            callback.onSuccess();
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }

    //Response Callback method for Mapping Service
    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPILog(int requestId, String logMessage) {

    }

    @Override
    public void onConsumerAPICallProgressStart(int requestId, String message) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestId, ConsumerAPIResponse responseObject) {
    }

    @Override
    public void onConsumerAPIError(int requestId, APIEndpoint apiEndPoint, ConsumerClientException exception) {
    }

    @Override
    public void onConsumerAPIData(int requestId, APIEndpoint apiEndPoint, ModelBase dataObject) {
        // Only FillrMappedFields results are used. A response is built only when the stored
        // request's id equals requestId and grouping yields at least one form entry; in any other
        // case the stored callback is left untouched.
        if (dataObject instanceof FillrMappedFields) {
            FillrMappedFields fillrMappedFields = (FillrMappedFields) dataObject;
            FillrMappingProcessor mappingsProcessor = new FillrMappingProcessor(this, fillrMappedFields);
            LinkedHashMap formsData = mappingsProcessor.groupFieldsIntoElements(false);
            if (mRequest != null && mRequest.getId() == requestId && formsData.size() > 0) {
                try {
                    FillResponse.Builder fillResponseBuilder = new FillResponse.Builder();
                    List<FillContext> fillContexts = mRequest.getFillContexts();
                    // The structure is parsed again from the stored request, because the parser
                    // from onFillRequest is not kept.
                    AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();
                    // Traverse the structure looking for fields to fill.
                    // Parse app structure for mapping request
                    StructureParser structureParser = new StructureParser(structure);
                    structureParser.parseForFill(this);
                    AutofillFieldMetadataCollection autofillFields = structureParser.getAutofillFields();
                    String mappingRequestBody = autofillFields.constructFillrMappingRequestData(structureParser);
                    AutofillId[] fillableIds = autofillFields.getAutofillIds();
                    // A response is sent only when there are fillable ids and mapping data, else
                    // no data. SaveInfo needs a non-empty id array.
                    if (fillableIds != null && fillableIds.length > 0 && mappingRequestBody != null) {
                        createMockData(structureParser,
                                autofillFields,
                                mappingRequestBody, fillResponseBuilder);
                        // The save type and all fillable ids come from the parsed fields, and the
                        // cancel button is wired to saveCanceledIntentSender so that declining a
                        // save reaches handleStart.
                        SaveInfo si = new SaveInfo.Builder(autofillFields.getSaveType(), fillableIds)
                                .setNegativeAction(SaveInfo.NEGATIVE_BUTTON_STYLE_CANCEL, saveCanceledIntentSender()).build();
                        fillResponseBuilder.setSaveInfo(si);
                        mCallback.onSuccess(fillResponseBuilder.build());
                    } else {
                        mCallback.onSuccess(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure while building the response fails the stored callback with
                    // the exception's message.
                    mCallback.onFailure(e.getMessage());
                }
            }
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        // START_STICKY asks the system to recreate the service after it is killed.
        return AutofillService.START_STICKY;

    }


}
