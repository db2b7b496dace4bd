package com.quatalor.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import com.quatalor.browsersdk.model.FillrCaptureValuesDataMassage;
import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.browsersdk.utilities.CaptureSensitiveDataPostProcessor;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.model.ModelBase;

import java.util.HashMap;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the values the user entered in another app's form: asks the mapping API which profile
 * namespaces the form's fields map to, brings dates and card expiry months into the profile's
 * forms, holds passwords and card data back for the sensitive-data prompt, and writes the rest
 * to the profile. Array values (emails, addresses, cards) go into a new entry of their array.
 */
public class CaptureFieldsMappingService extends BaseMappingService {

    public static final String EXTRA_DISABLE_PROMPT = "com.quatalor.disable.prompt";

    /** The captured values and prompt setting of each pending request, by start id. */
    private final SparseArray<Capture> pending = new SparseArray<>();

    private static class Capture {
        final JSONObject values;
        final boolean disablePrompt;

        Capture(JSONObject values, boolean disablePrompt) {
            this.values = values;
            this.disablePrompt = disablePrompt;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void processMappingRequest(final Intent intent, final int startId) {
        String values = intent == null ? null : intent.getStringExtra(EXTRA_KEY_VALUES);
        if (values != null) {
            try {
                JSONObject request = new FillrMappingsHelper(this).buildRequest(this, getFields(intent),
                        HelperFunctions.getSchemaVersion(this), getSDKVersion(intent), getDevKey(intent), getSecretKey(intent),
                        isWhitelistDisabled(intent));
                if (request != null) {
                    request.put("flow", FillrMappedFields.MappingsFlow.FILL.getDesc());
                    pending.put(startId, new Capture(new JSONObject(values).optJSONObject("values"),
                            intent.getBooleanExtra(EXTRA_DISABLE_PROMPT, false)));
                    repository.getMappingFields(TAG, startId, request, this);
                    return;
                }
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
            }
        }
        stopSelf(startId);
    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPIError(int id, APIEndpoint endpoint, ConsumerClientException error) {
        pending.remove(id);
        stopSelf(id);
    }

    @Override
    public void onConsumerAPIData(int id, APIEndpoint endpoint, ModelBase data) {
        Capture capture = pending.get(id);
        pending.remove(id);
        if (capture != null && capture.values != null && data instanceof FillrMappedFields) {
            try {
                capture(FillrMappingsHelper.getMappings(this, ((FillrMappedFields) data).getFields(), true,
                        FillrMappedFields.MappingsFlow.FILL), capture);
            } catch (JSONException e) {
                ErrorReportHandler.reportException(e);
            }
        }
        stopSelf(id);
    }

    /**
     * The captured value of each mapped field, by namespace, in the profile's forms.
     */
    private void capture(Map<String, FillrMappedField> mappings, Capture capture) {
        Schema schema = Schema_.getInstance_(this);
        FillrCaptureValuesDataMassage massage = new FillrCaptureValuesDataMassage(schema);
        HashMap<String, String> values = new HashMap<>();
        for (Map.Entry<String, FillrMappedField> mapping : mappings.entrySet()) {
            String value = capture.values.optString(mapping.getValue().getPopId(), "").trim();
            Element element = schema.getElement(mapping.getKey());
            if (value.isEmpty() || element == null) {
                continue;
            }
            element = element.clone();
            element.alterPathForArrays(ProfileManager.extractIndex(mapping.getKey()));
            if (element.isDateType() || element.isMonthYearType()) {
                value = massage.standardizeDateValue(mapping.getValue(), element, value);
                massage.appendDateSubElements(element, values, value);
            } else if (element.getFormattedPathKey().endsWith(".Expiry.Month")) {
                value = massage.standardizeExpiryMonthValue(element, values, value);
            }
            values.put(element.getPathKey(), value);
        }

        CaptureSensitiveDataPostProcessor postProcessor = new CaptureSensitiveDataPostProcessor(this);
        postProcessor.resetStatus();
        Map<String, Integer> entries = new HashMap<>();
        postProcessor.saveSensitiveDataListener = data -> store(schema, data, entries);
        postProcessor.checkAndFilterMappingResultForSensitiveData(values, capture.disablePrompt);
        store(schema, values, entries);
    }

    /**
     * Writes the values to the profile when it can be opened with the stored PIN. The values of
     * one array entry on the form go into one new entry of that array; entries holds the new
     * entries' indices, so values held back for the prompt join the entry of the others.
     */
    private void store(Schema schema, Map<String, String> values, Map<String, Integer> entries) {
        ProfileStore store = ProfileStore_.getInstance_(this);
        if (!store.isValidPasscode) {
            store.loadStoredPin();
            store.load();
        }
        if (values.isEmpty() || !store.isValidPasscode) {
            return;
        }
        ProfileManager profileManager = new ProfileManager(store);
        for (Map.Entry<String, String> value : values.entrySet()) {
            Element element = schema.getElement(value.getKey());
            if (element == null) {
                continue;
            }
            element = element.clone();
            Element array = element;
            while (array != null && !array.isArrayElement()) {
                array = schema.getElement(array.getParentPathKey());
            }
            if (array != null) {
                String entry = array.getPathKey() + ProfileManager.extractIndex(value.getKey());
                if (!entries.containsKey(entry)) {
                    entries.put(entry, profileManager.addNamespaceToProfile(array, false) - 1);
                }
                element.alterPathForArrays(entries.get(entry));
            }
            store.setData(element.getPathKey(), value.getValue());
        }
        store.store();
    }
}
