/*
 * Turns the mapped form fields returned by a mapping service into namespace-keyed lookups, and
 * builds the JSON sent to that service and the fill payload taken from the user profile. Static
 * getMappings expands each mapped field into schema namespaces, indexing repeats when asked.
 * buildRequest wraps a page signature with device, SDK, version, HMAC and demographic data. An
 * instance holding a mapping map then serves createPayLoad, which walks each profile element down
 * to leaves and writes values, split date parts, incomplete-field entries and history records.
 * Instances carry only the mapping map through a Parcel, and can record chosen array positions in
 * preference storage.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.R;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.ConnectionUtil;
import com.quatalor.core.utilities.PayloadSigningUtil;
import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.RakutenProfileFilter;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("NullAway")
public class FillrMappingsHelper extends ModelBase {
    /**
     * Log tag, used when reading the Android ID fails.
     */
    private static final String TAG = FillrMappingsHelper.class.getSimpleName();
    /**
     * Rebuilds instances through the Parcel constructor, so a restored helper carries its mappings
     * but no schema or profile store.
     */
    public static final Parcelable.Creator<FillrMappingsHelper> CREATOR = new Parcelable.Creator<FillrMappingsHelper>() {
        @Override
        public FillrMappingsHelper createFromParcel(Parcel in) {
            return new FillrMappingsHelper(in);
        }

        @Override
        public FillrMappingsHelper[] newArray(int size) {
            return new FillrMappingsHelper[size];
        }
    };

    /**
     * Intent extra key read by getUserDemographyDataFromUserProfile; when it holds a HashMap, its
     * card type overrides the one in the profile.
     */
    public static final String PAY_LOAD = "PerformanceStatsServicePayload";

    /**
     * Consulted by setValueForElement to tell date and month-year fields apart; set only by the
     * Context constructors.
     */
    @Nullable
    private Schema schema = null;
    /**
     * Namespace-keyed map as produced by getMappings; setValueForElement writes a value to the
     * payload only when one of its candidate keys is present here.
     */
    @Nullable
    private Map<String, FillrMappedField> mappings = null;
    /**
     * Source of every profile value placed in the payload and of the array data checks below.
     */
    private ProfileStore profileStore = null;

    /**
     * Fetches the shared schema and profile store instances; mappings stays null unless the
     * three-argument constructor is used.
     */
    public FillrMappingsHelper(Context context) {
        this.schema = Schema_.getInstance_(context);
        this.profileStore = ProfileStore_.getInstance_(context);
    }

    /**
     * Mirrors writeToParcel, which writes only the mappings, so schema and profileStore stay null
     * on this path.
     */
    protected FillrMappingsHelper(Parcel in) {
        //noinspection unchecked
        mappings = (Map<String, FillrMappedField>) in.readSerializable();
    }

    /**
     * Chains to the Context constructor first so schema and store are ready before the mappings
     * are attached.
     */
    public FillrMappingsHelper(Context context, Map<String, FillrMappedField> mappings) {
        this(context);

        this.mappings = mappings;
    }

    /**
     * Uses parentNamespaceOnly false, so every field is expanded into its sub-field namespaces.
     */
    public static Map<String, FillrMappedField> getMappings(Context context, List<FillrMappedField> fillrMappedFields, boolean addIndex, FillrMappedFields.MappingsFlow flow) throws JSONException {
        return getMappings(context, fillrMappedFields, addIndex, flow, false);
    }

    /**
     * Builds the namespace-to-field map in list order. A field keeps its parent namespace as one
     * key when parent mode applies, and otherwise contributes one key per usable sub-field. The
     * first field to claim a namespace keeps it; later claims are dropped, or stored under an
     * indexed key when addIndex is set.
     */
    @SuppressWarnings("ConstantConditions")
    public static Map<String, FillrMappedField> getMappings(Context context, List<FillrMappedField> fillrMappedFields, boolean addIndex, FillrMappedFields.MappingsFlow flow, boolean parentNamespaceOnly) throws JSONException {
        Map<String, FillrMappedField> mappingsMap = new HashMap<>();
        // Shared across the whole loop, so repeats of one namespace get rising indexes no matter
        // which field they come from.
        Map<String, Integer> namespaceCount = new HashMap<>();
        Schema schema = Schema_.getInstance_(context);
        for (int i = 0; i < fillrMappedFields.size(); i++) {
            FillrMappedField fillrMappedField = fillrMappedFields.get(i);
            ArrayList<String> subFields = fillrMappedField.getParams();
            String parentNamespace = fillrMappedField.getParam();

            // Address parents are kept whole without the child-date check that other parents go
            // through below.
            if (useParentNamespace(parentNamespaceOnly, subFields, parentNamespace) && parentNamespace.startsWith("AddressDetails")) {
                mappingsMap.put(parentNamespace, fillrMappedField);
            } else if (useParentNamespace(parentNamespaceOnly, subFields, parentNamespace) && doesNotContainDateSubFields(schema, parentNamespace, fillrMappedFields)) {
                // Send the parentNamespace if activated and none of its subFields are also sent (e.g EducationDetails.CompletionDate should not include EducationDetails.Day values)
                mappingsMap.put(parentNamespace, fillrMappedField);
            } else {
                for (String nameSpace: subFields) {
                    // Null, "ignore" and filtered sub-fields are skipped. Before the duplicate
                    // check, every flow except HEADLESS, a null flow included, translates the
                    // namespace to its schema form.
                    if (nameSpace == null || nameSpace.equalsIgnoreCase("ignore") || RakutenProfileFilter.isFilteredNamespace(nameSpace)) {
                        continue;
                    }
                    // Translate features middleware namespaces to schema namespaces
                    if (flow == null || flow != FillrMappedFields.MappingsFlow.HEADLESS)
                        nameSpace = SchemaTranslation.translateMiddlewareNamespaceToSchemaNamespace(nameSpace);
                    // The check runs on the translated name, so two middleware names that
                    // translate to one schema name count as duplicates.
                    if (!mappingsMap.containsKey(nameSpace)) {
                        mappingsMap.put(nameSpace, fillrMappedField);
                    } else if (addIndex) {
                        // The first occurrence stays under the plain key, so the first repeat gets
                        // index 1; see addIndexToNamespace for the key format.
                        mappingsMap.put(addIndexToNamespace(nameSpace, namespaceCount, context), fillrMappedField);
                    }
                }
            }
        }

        return mappingsMap;
    }

    /**
     * Starts from true and turns false only when the parent's schema element is non-recursive, has
     * children, and some field in the list has a param equal to one child's path key. An unknown
     * parent or a recursive element therefore yields true.
     */
    private static boolean doesNotContainDateSubFields(Schema schema, String parentNamespace, List<FillrMappedField> fillrMappedFields) {
        boolean containsDateChildren = true;
        Element element;
        if ((element = schema.getElement(parentNamespace)) != null && element.isNonRecursiveType() && element.hasChildElements()) {
            for (Element childElement : element.getChildElements()) {
                for(FillrMappedField fillrMappedField : fillrMappedFields) {
                    if (childElement.getPathKey().equals(fillrMappedField.getParam())) {
                        containsDateChildren = false;
                    }
                }
            }
        }
        return containsDateChildren;
    }


    /**
     * Parent mode applies only when requested, when the parent namespace is non-null and not
     * filtered, and when the field's own sub-fields do not already list it.
     */
    private static boolean useParentNamespace(boolean parentNamespaceOnly, ArrayList<String> subFields, String parentNamespace) {
        return parentNamespace != null && !subFields.contains(parentNamespace) && parentNamespaceOnly && !RakutenProfileFilter.isFilteredNamespace(parentNamespace);
    }

    /**
     * Inserts a bracketed index after the field array's first-child path. For example, with first
     * child key "X.Item" and element key "X.Item.Name", the first call gives "X.Item[1].Name" and
     * the next "X.Item[2].Name". The name comes back unchanged when context is null, the element
     * is unknown or not a field array, or either lookup finds nothing.
     */
    public static String addIndexToNamespace(String nameSpace, Map<String, Integer> namespaceCount, @Nullable Context context) {
        if (context != null) {
            Schema_ schema = Schema_.getInstance_(context);
            Element element;

            ProfileStore profileStore = ProfileStore_.getInstance_(context);
            ProfileManager profileManager = new ProfileManager(profileStore);
            if ((element = schema.getElement(nameSpace)) != null && element.isFieldArray()) {
                Element fieldArrayElement;
                if ((fieldArrayElement = profileManager.isFieldArrayElement(schema, nameSpace)) != null) {
                    Element firstChildElement;
                    if ((firstChildElement = fieldArrayElement.getFirstChildElement()) != null) {
                        Integer count;
                        if ((count = namespaceCount.get(nameSpace)) == null) {
                            count = 0;
                        }

                        // Incremented before use and stored back, so the counter holds the last
                        // index handed out for this name.
                        count = count + 1;

                        namespaceCount.put(nameSpace, count);

                        nameSpace = (firstChildElement.getPathKey() + "[" + count + "]" + element.getPathKey().substring(firstChildElement.getPathKey().length(), element.getPathKey().length()));
                    }
                }
            }
        }

        return nameSpace;
    }

    /**
     * Returns an empty list when "errors" is absent; a present "errors" that is not an array makes
     * getJSONArray throw JSONException.
     */
    public static ArrayList<String> getErrors(JSONObject jsonBody) throws JSONException {
        if(!jsonBody.has("errors")) {
            return new ArrayList<>();
        }

        ArrayList<String> returnValue = new ArrayList<>();
        JSONArray mappingsErrors = jsonBody.getJSONArray("errors");
        for (int i = 0; i < mappingsErrors.length(); i++) {
            returnValue.add(mappingsErrors.getString(i));
        }

        return returnValue;
    }

    /**
     * Always reports this model as valid.
     */
    @Override
    protected boolean onValidate() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "Fillr Mappings";
    }

    /**
     * No file descriptors are written, so the flags are zero.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The map is cast to Serializable, so it must be a serializable implementation such as the
     * HashMap that getMappings returns.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable((Serializable) mappings);
    }

    /**
     * Records one filled value under three names: the formatted field path, the schema key and the
     * raw profile key. Both status flags start false.
     */
    public static JSONObject createHistoryRecord(String schemaKey, String key, String value) throws JSONException {
        JSONObject object = new JSONObject();

        String fieldNameSpace = ProfileManager.getFormattedPathKey(key);

        object.put("fieldNameSpace", fieldNameSpace);
        object.put("pathNameSpace", schemaKey);
        object.put("profileNameSpace", key);
        object.put("fieldValue", value);
        object.put("outOfDate", false);
        object.put("trackNew", false);

        return object;
    }

    /**
     * Read failures are reported and logged instead of thrown, and a null ID falls back to a fixed
     * marker, so the request always carries a user_id string.
     */
    private static String getAndroidID(Context context) {
        String androidID = null;
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ErrorReportHandler.reportException(ex);
            Log.e(TAG, "getAndroidID: " + ex.getMessage());
        }
        if (androidID == null)
            androidID = "NoAndroidId";
        return androidID;
    }

    /**
     * Checks the codes in a fixed priority: already filled, then iframe, then no fields or no
     * input, then integrator error. An empty list or one with only unknown codes gets the
     * no-fields message.
     */
    public static String getErrorMessage(List<String> errors, Context context) {
        String errorMessage = context.getString(R.string.no_fields_detected_message);

        if (errors.contains("ALREADY_FILLED")) {
            errorMessage = context.getString(R.string.already_filled_messsage);
        } else if (errors.contains("IFRAME_DETECTED")) {
            errorMessage = context.getString(R.string.iframe_detected_message);
        } else if (errors.contains("NO_FIELDS") || errors.contains("NO_INPUT")) {
            errorMessage = context.getString(R.string.no_fields_detected_message);
        } else if (errors.contains("INTEGRATOR_ERROR")) {
            errorMessage = context.getString(R.string.integration_error_message);
        }

        return errorMessage;
    }

    /**
     * ProfileManager.extractIndex reads the bracketed index; only index 0 is stripped, so "A[0].B"
     * can match the unindexed profile key while "A[1].B" keeps its index.
     */
    private String removeArrayIndexForFirstElement(String namespace) {
        // If form field has index i.e [0] the same element in profile must have index [0]
        if (ProfileManager.extractIndex(namespace) == 0) {
            // Remove '[x]' where x is equal to index
            namespace = Element.removeIndex(namespace, false);
        }
        return namespace;
    }

    /**
     * Returns the namespace unchanged when there are no mappings or when it is already a mapping
     * key. It strips index 0 only when the exact key is missing.
     */
    private String getFormKey(String namespace, @Nullable Map<String, FillrMappedField> formMappings) {
        if (formMappings != null && !formMappings.containsKey(namespace)) {
            return removeArrayIndexForFirstElement(namespace);
        }
        return namespace;
    }

    /**
     * If building the JSON record fails, the raw value is stored instead. Entries are keyed by
     * schemaNS, so a later write to the same key replaces the earlier one.
     */
    private void storeMappedData(String schemaNS, String profileNS, String value, Map<String, String> historyData) {
        String pamsJSONString = value;
        try {
            pamsJSONString = createHistoryRecord(schemaNS, profileNS, value).toString();
        } catch (JSONException ex) {
            ErrorReportHandler.reportException(ex);
            ex.printStackTrace();
        }

        historyData.put(schemaNS, pamsJSONString);
    }

    /**
     * Tries the cases in a fixed order: date, month-year, the mapped key with any child suffix,
     * the formatted path key, then the schema key adjusted by getFormKey. Only the first match
     * writes, and the mapping-key cases write only when that key is in mappings.
     */
    private void setValueForElement(JSONObject payload, String pathKey, Element element, Map<String, Element> incompleteData, Map<String, String> historyData) throws JSONException {
        String formattedPathKey = ProfileManager.getFormattedPathKey(element.getPathKey());
        String schemaNameSpaceKey = element.getPathKey();
        String formKey = getFormKey(element.getPathKey(), mappings);
        String value = profileStore.getData(element.getPathKey());
        // A whitespace-only value counts as empty. Empty values are still written to the payload,
        // but go into incompleteData instead of historyData.
        boolean dataEmpty = value == null || value.trim().length() <= 0;
        String mappingKey = pathKey;
        // For addresses and field arrays, append the child part of the element's key to the mapped key
        if (element.isAddress()) {
            // The child part is the element key after its parent key. For example, a parent
            // "A.Addr" and element "A.Addr.City" give ".City", which is appended to the top-level
            // mapped key.
            String childPartOfKey = element.getPathKey().substring(element.getParentPathKey().length(), element.getPathKey().length());
            mappingKey = pathKey + childPartOfKey;
        } else if (element.isFieldArray()) {
            String childPartOfKey = element.getPathKey().substring(element.getParentPathKey().length(), element.getPathKey().length());
            mappingKey = pathKey + childPartOfKey;
            // Field arrays also use the extended key as the form key, so their date parts are
            // written under the indexed mapped name.
            formKey = mappingKey;
        }

        // Send to middleware using the middleware namespace
        String formKeyForMiddleware = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(formKey);

        // Writes all parts of a date even when the profile has none, since each extractor returns
        // an empty string for a blank input.
        if (schema.isDate(formattedPathKey)) {
            String day = getDayFromDate(getData(schemaNameSpaceKey));
            String month = getMonthFromDate(getData(schemaNameSpaceKey));
            String year = getYearFromDate(getData(schemaNameSpaceKey));

            payload.put(formKeyForMiddleware + ".Day", day);
            payload.put(formKeyForMiddleware + ".Month", month);
            payload.put(formKeyForMiddleware + ".Year", year);

            // doesNotContainElement also returns false for elements that should not show as
            // incomplete, so those are never recorded.
            if (dataEmpty && doesNotContainElement(incompleteData, element)) {
                addEmptyField(element, incompleteData, formattedPathKey);
            }

            if (!dataEmpty) {
                storeMappedData(formKeyForMiddleware, schemaNameSpaceKey, value, historyData);
            }
        } else if (schema.isMonthYear(formattedPathKey)) {
            String month = getMonthFromMonthYear(getData(schemaNameSpaceKey));
            String year = getYearFromMonthYear(getData(schemaNameSpaceKey));

            payload.put(formKeyForMiddleware + ".Month", month);
            payload.put(formKeyForMiddleware + ".Year", year);

            if (dataEmpty && doesNotContainElement(incompleteData, element)) {
                addEmptyField(element, incompleteData, formattedPathKey);
            }

            if (!dataEmpty) {
                storeMappedData(formKeyForMiddleware, schemaNameSpaceKey, value, historyData);
            }
        } else if (mappings.containsKey(mappingKey)) {
            payload.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(mappingKey), value);

            if (dataEmpty && doesNotContainElement(incompleteData, element)) {
                addEmptyField(element, incompleteData, mappingKey);
            }

            if (!dataEmpty) {
                storeMappedData(mappingKey, schemaNameSpaceKey, value, historyData);
            }
        } else if (!payload.has(formattedPathKey) && mappings.containsKey(formattedPathKey)) {
            payload.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(formattedPathKey), value);

            if (dataEmpty && doesNotContainElement(incompleteData, element)) {
                addEmptyField(element, incompleteData, formattedPathKey);
            }

            if (!dataEmpty) {
                storeMappedData(formattedPathKey, schemaNameSpaceKey, value, historyData);
            }
        } else {
            // Last resort: the element's own schema key, with index 0 removed when the exact key
            // is not mapped.
            formKey = getFormKey(schemaNameSpaceKey, mappings);
            if (mappings.containsKey(formKey)) {
                payload.put(SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(formKey), value);

                if (dataEmpty && doesNotContainElement(incompleteData, element)) {
                    addEmptyField(element, incompleteData, formKey);
                }

                if (!dataEmpty) {
                    storeMappedData(formKey, schemaNameSpaceKey, value, historyData);
                }
            }
        }
    }

    /**
     * A null map is allowed, since callers may pass no incomplete-data collector.
     */
    private void addEmptyField(Element element, Map<String, Element> incompleteData, String fieldName) {
        if (incompleteData != null) {
            incompleteData.put(fieldName, element);
        }
    }

    /**
     * Returns false when the element should not show as incomplete. Otherwise it returns false
     * only if an address entry with the same formatted path key is already present, so parts of
     * one address collapse into one incomplete entry while non-address entries never block.
     */
    private boolean doesNotContainElement(Map<String, Element> incompleteData, Element element) {
        boolean doesNotContainElement = true;

        if(!element.shouldShowIncompleteField()) {
            return false;
        }

        if (incompleteData != null) {
            for (Map.Entry<String, Element> entry : incompleteData.entrySet()) {
                Element incompleteDataElement = entry.getValue();
                if (incompleteDataElement.isAddress()) {
                    if (incompleteDataElement.getFormattedPathKey().equals(element.getFormattedPathKey())) {
                        doesNotContainElement = false;
                        break;
                    }
                }
            }
        }
        return doesNotContainElement;
    }

    /**
     * Walks down to leaf elements, a date or month-year counting as one. Every leaf is written under the same top-level mapped key.
     */
    private void iterateThroughOtherElements(Element element, JSONObject payload, String pathKey, Map<String, Element> incompleteData, Map<String, String> historyData) throws JSONException {
        if (element == null) {
            return;
        }

        // Non-recursive types such as dates keep their children unvisited and are set as one
        // value.
        if (element.hasChildElements() && !element.isNonRecursiveType()) {
            for(Element childElement : element.getChildElements()) {
                iterateThroughOtherElements(childElement, payload, pathKey, incompleteData, historyData);
            }
        } else {
            setValueForElement(payload, pathKey, element, incompleteData, historyData);
        }
    }

    /**
     * The day is zero-padded to two digits, so the 5th becomes "05". Null or blank input gives an
     * empty string.
     */
    public static String getDayFromDate(@Nullable String dateString) {
        if (dateString != null && !dateString.trim().equals("")) {
            Calendar result = CalendarConverter.from(dateString);
            return String.format("%02d", result.get(Calendar.DAY_OF_MONTH));
        }

        return "";
    }

    public static String getMonthFromDate(@Nullable String dateString) {
        if (dateString != null && !dateString.trim().equals("")) {
            Calendar result = CalendarConverter.from(dateString);
            // Calendar.MONTH counts from zero, hence the +1. March is 2, which becomes "03".
            return String.format("%02d", result.get(Calendar.MONTH) + 1);
        }

        return "";
    }

    /**
     * Null or blank input gives an empty string; otherwise CalendarConverter.fromMonthString
     * builds the result.
     */
    public static String getMonthFromString(@Nullable String dateString) {
        if (dateString != null && !dateString.trim().equals("")) {
            return CalendarConverter.fromMonthString(dateString);
        }

        return "";
    }

    public static String getYearFromDate(@Nullable String dateString) {
        if (dateString != null && !dateString.trim().equals("")) {
            Calendar result = CalendarConverter.from(dateString);
            // The year is written without padding, for example "1987".
            return "" + result.get(Calendar.YEAR);
        }

        return "";
    }

    public static String getMonthFromMonthYear(@Nullable String monthYearString) {
        if (monthYearString != null && !monthYearString.trim().equals("")) {
            // Parses with the month-year converter rather than the full-date one; the +1 has the
            // same zero-based reason as for dates.
            Calendar result = CalendarConverter.fromMonthYear(monthYearString);
            return String.format("%02d", result.get(Calendar.MONTH) + 1);
        }

        return "";
    }

    public static String getYearFromMonthYear(@Nullable String monthYearString) {
        if (monthYearString != null && !monthYearString.trim().equals("")) {
            Calendar result = CalendarConverter.fromMonthYear(monthYearString);
            return "" + result.get(Calendar.YEAR);
        }

        return "";
    }

    /**
     * Returns null when there is no page signature. Otherwise the signature text must parse as a
     * JSON object, which becomes the request root, and the added sections are put on top of it.
     */
    public JSONObject buildRequest(Context context, String pageSignature, @Nullable String schemaVersion, String engineVersion, String developerKey, String referer, boolean whitelistDisabled) throws JSONException {
        if(pageSignature == null) {
            return null;
        }
        JSONObject request = new JSONObject(pageSignature);


        JSONObject user = new JSONObject();
        user.put("internal", FillrEnv.env.isInternalRequest());
        JSONObject version = new JSONObject();
        String inappVersion = HelperFunctions.getParentAppVersion(context);
        // The SDK version and the core version are both taken from the same build constant.
        String sdkVersion = BuildConfig.VERSION_NAME;
        version.put("app", inappVersion);
        if(schemaVersion != null) {
            version.put("schema", schemaVersion);
        }

        JSONObject device = new JSONObject();
        device.put("platform", "android");
        device.put("connection", ConnectionUtil.getNetworkInfo(context));

        JSONObject sdk = new JSONObject();
        sdk.put("fillr_core_version", BuildConfig.VERSION_NAME);
        sdk.put("version", sdkVersion);
        sdk.put("dev_key", developerKey);
        sdk.put("extension", false);

        JSONObject signature = new JSONObject();
        signature.put("version", 1);
        // The HMAC is computed before any of the fields below are added, so it covers only the
        // parsed page signature and the referer.
        signature.put("hmac", PayloadSigningUtil.calculateMappingRequestSignature(request, referer));

        request.put("device", device);
        request.put("sdk", sdk);
        request.put("user", user);
        request.put("version", version);
        request.put("user_id", getAndroidID(context));
        request.put("signature", signature);
        request.put("whitelist_disabled", whitelistDisabled);
        // No intent is passed here, so the card type always comes from the profile.
        request.put("profile_data", getUserDemographyDataFromUserProfile(ProfileStore_.getInstance_(context), null));
        return request;
    }

    /***
     * <p>
     * Extracts birth date, gender, honorific and credit card type from the user profile
     * </p>
     *
     * @return returns the extracted data as JSONObject
     */
    public JSONObject getUserDemographyDataFromUserProfile(ProfileStore profileStore, @Nullable Intent intent) throws JSONException {
        // Stays empty when the demographic stats toggle is off, so the request then carries an
        // empty profile_data object.
        JSONObject profile = new JSONObject();
        if (FeatureToggleManagerImp.getInstance().isSendDemographicStatsEnabled()) {
            String birthDateDay = profileStore.getData("PersonalDetails.BirthDate.Day");
            String birthDateMonth = profileStore.getData("PersonalDetails.BirthDate.Month");
            String birthDateYear = profileStore.getData("PersonalDetails.BirthDate.Year");
            profile.put("PersonalDetails.BirthDate.Day", birthDateDay);
            profile.put("PersonalDetails.BirthDate.Month", birthDateMonth);
            profile.put("PersonalDetails.BirthDate.Year", birthDateYear);
            profile.put("PersonalDetails.Gender", profileStore.getData("PersonalDetails.Gender"));
            profile.put("PersonalDetails.Honorific", profileStore.getData("PersonalDetails.Honorific"));

            // card type of the first credit card in the profile
            profile.put("CreditCards.CreditCard.Type", profileStore.getData("CreditCards.CreditCard[0].Type"));
            // a card type passed in the intent payload takes precedence
            if (intent != null && intent.hasExtra(PAY_LOAD) && intent.getSerializableExtra(PAY_LOAD) instanceof HashMap) {
                // DAOUtility.removeExtraJSONInfoFromValue processes the map before its card type
                // is read; the key must then still be present for the override to happen.
                HashMap<String, String> ccData = DAOUtility.removeExtraJSONInfoFromValue((HashMap<String, String>) intent.getSerializableExtra(FillrMappingsHelper.PAY_LOAD));

                if (ccData != null && ccData.containsKey("CreditCards.CreditCard.Type")) {
                    profile.put("CreditCards.CreditCard.Type", ccData.get("CreditCards.CreditCard.Type"));
                }
            }
        }
        return profile;
    }

    @SuppressWarnings("SpellCheckingInspection")
    public JSONObject createPayLoad(LinkedHashMap<String, Element> pams, @Nullable Map<String, Element> incompleteData, Map<String, String> historyData) throws JSONException {
        JSONObject payload = new JSONObject();

        for (Map.Entry<String, Element> entry : pams.entrySet()) {
            Element element = entry.getValue();
            // Elements with children go through the recursive walk, while leaf elements are set
            // directly.
            if (element.hasChildElements()) {
                iterateThroughOtherElements(element, payload, entry.getKey(), incompleteData, historyData);
            } else {
                setValueForElement(payload, entry.getKey(), entry.getValue(), incompleteData, historyData);
            }
        }

        return payload;
    }

    /**
     * A trailing dot is dropped before the lookup, and a missing value becomes an empty string, so
     * the date extractors receive a string rather than null.
     */
    public String getData(String pathKey) {
        String tempPath = pathKey;
        if (pathKey.endsWith(".")) {
            tempPath = pathKey.substring(0, pathKey.length() - 1);
        }


        String data = profileStore.getData(tempPath);
        if(data == null) {
            data = "";
        }

        return data;
    }

    /**
     * Does nothing when either argument is null. For each array or field-array element whose array
     * has data and whose position is zero or more, stores that position per profile and peer key.
     */
    public void rememberLastFilledArray(AppPreferenceStore appPreferenceStore, LinkedHashMap<String, Element> peerNamespace, String profileID) {
        if (appPreferenceStore == null || peerNamespace == null) {
            return;
        }
        ProfileManager profileManager = new ProfileManager(profileStore);
        for (Map.Entry<String, Element> elementEntry : peerNamespace.entrySet()) {
            Element element = elementEntry.getValue();
            if (element != null
                    && (element.isArrayElement() || element.isFieldArray())
                    && profileManager.arrayHasData(profileStore, element)
                    && element.getPosition() >= 0) {

                appPreferenceStore.setSelectedArrayIndex(profileID,
                        elementEntry.getKey(),
                        element.getPosition());
            }
        }
    }

    /**
     * Uses the same filter as rememberLastFilledArray, but adds a weight for the chosen position
     * per peer key instead of storing a selection per profile.
     */
    public void addArrayWeightingScores(AppPreferenceStore appPreferenceStore, LinkedHashMap<String, Element> peerNamespace) {
        if (appPreferenceStore == null || peerNamespace == null) {
            return;
        }
        ProfileManager profileManager = new ProfileManager(profileStore);
        for (Map.Entry<String, Element> elementEntry : peerNamespace.entrySet()) {
            Element element = elementEntry.getValue();
            if (element != null
                    && (element.isArrayElement() || element.isFieldArray())
                    && profileManager.arrayHasData(profileStore, element)
                    && element.getPosition() >= 0) {

                appPreferenceStore.addWeightToArraySelection(elementEntry.getKey(),
                        element.getPosition(),
                        false);
            }
        }
    }

}
