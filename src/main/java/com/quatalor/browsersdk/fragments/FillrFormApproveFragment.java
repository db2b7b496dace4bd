/*
 * Shows the profile data that matches a web form's fields, lets the user pick which entry to use
 * for fields that have several (such as addresses), and returns the chosen data as a JSON payload
 * plus adjusted mappings. Once the view exists, onViewCreated asks the host activity for the
 * mapped fields. The answer arrives in onFieldsReceived, and startProcess then groups the fields
 * into processedElementMap. initDataAndArraySelection and showArraySelection then apply any
 * earlier choices, and showProcessedElements merges the map into sortedList, which the adapter
 * inflates. Choices made in the array selection fragment come back through handleSelectedArrays,
 * which rewrites processedElementMap. A fill goes through showFillPrompt, initFillProcess, an
 * optional missing-fields dialog, and then fillForm.
 */
package com.quatalor.browsersdk.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.adapters.FillViewAdapter;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FEDefaultFlow;
import com.quatalor.core.FEFlow;
import com.quatalor.core.R;
import com.quatalor.core.UIFlow;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.SchemaTranslation;
import com.quatalor.embedded.FillrFormListListener;
import com.quatalor.embedded.browsersdk.FEAnimations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity delivers the mapped fields to this fragment through onFieldsReceived after
 * startDownloadFields registers it with getMappedFieds.
 */
public class FillrFormApproveFragment extends FillrBSDKBaseFragment implements FillrBaseFormApproveActivity.FieldsRequestedListener {

    public static final String TAG = "fillrApproveTag";
    /**
     * onActivityResult matches this code, together with RESULT_OK, before it reads the
     * "selectedEntries" extra.
     */
    public static final int FILLR_REQUEST_CODE = 65000;

    // ===========================================================
    // Fields
    // ===========================================================

    public static final String COM_FILLR_STARTFILLRPROCESS = "com.quatalor.startfillrprocess";
    public static final String COM_FILLR_EMBEDDED = "com.quatalor.fillrembedded";
    /**
     * Set to visible with its animation while the fields download, and hidden by
     * initDataAndArraySelection once they have been processed.
     */
    protected View progressBar = null;

    private TextView keystrokeCountTextView = null;
    private LinearLayout parentContainer = null;
    private View mFillViewFooter;

    private UIFlow flow = null;

    private FillViewAdapter viewCreator = null;
    /**
     * True when grouping gives at least one element. If it is still false after processing, the
     * mapping error dialog is shown, either at once or after the tour dialog closes.
     */
    private boolean hasFields = false;

    /**
     * movePrevious decrements this and closes the process once it drops below zero.
     */
    private int currentPos = 0;
    /**
     * Set from the fragment arguments or by an early startProcess call. Because onFieldsReceived
     * checks it, processing runs whichever of the two events comes last.
     */
    private boolean readyToProcess = false;
    /**
     * Set once fields have been processed, so the tour dialog's dismiss listener knows whether to
     * report that there are no fields.
     */
    private boolean hasProcessedFields = false;
    /**
     * While true, the no-fields error dialog is held back; onDismissListener shows it when the
     * tour dialog closes.
     */
    private boolean isHelpDialogShow = false;
    /**
     * showProcessedElements sorts sortedList only while this is true. The flag is cleared after
     * one sort unless missing fields are being highlighted, and updateMissingFormFields and
     * onCancelDialog set it again.
     */
    private boolean sortForMissingFieldsPrompt = true;

    private AppPreferenceStore preferenceStore = null;
    private FillrFormApproveScreenAnalytics mAnalytics = null;

    private Schema schema = null;
    private ProfileStore profileStore = null;
    private ProfileManager arrayManager = null;
    private FillrMappingProcessor mappingProcessor = null;

    private JSONObject payload = null;

    private FillrMappingsHelper mMappings;

    /**
     * Replaced as a whole by the map from the selection fragment or by the activity result extra.
     * The same map is passed back to the next selection fragment as an argument.
     */
    private HashMap<String, ExtensionDataObject> selectedEntries = new HashMap<>();
    /**
     * Passed to loadPreviousSelections when previous choices for the domain are restored.
     */
    private HashMap<String, ExtensionDataObject> preSelectedEmptyFields = new HashMap<>();
    /**
     * The rows the adapter inflates. It is created lazily by showProcessedElements, and
     * sortListIfChanged merges processedElementMap into it, keeping each existing row in its
     * place.
     */
    private ArrayList<ExtensionDataObject> sortedList = null;
    /**
     * Null until onFieldsReceived runs. startProcess treats null as meaning the fields have not
     * arrived yet.
     */
    private HashMap<String, String> fieldsWithData = null;
    private ArrayList<String> mappingErrors = null;

    /**
     * Grouped elements keyed by namespace, in the order the grouping returned them. This is the
     * main shared state: selections, address substitution and canonicalization rewrite its values,
     * and payload creation and keystroke counting read it.
     */
    private LinkedHashMap<String, Element> processedElementMap = null;
    /**
     * A non-empty map means some groups need an entry chosen. It decides whether the left button
     * reads Back or Cancel and whether movePrevious closes the process.
     */
    private HashMap<String, Integer> arrayGroupRequired = null;
    /**
     * Filled by createPayLoad with the elements that have no data. It is rebuilt on each
     * initFillProcess and drives the missing-fields dialog and highlighting.
     */
    private HashMap<String, Element> emptyFields = null;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    private int getProgressBarIndicator() {
        return R.id.layout_progress_indicator;
    }

    private String getErrorMessageFromMapping() {
        // Builds the message shown when grouping gives no fields, from the errors the mapping
        // processor collected.
        return FillrMappingsHelper.getErrorMessage(mappingErrors,
                getActivity());
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initDataAndArraySelection() {
        // Runs from startProcess after processedElementMap is set. The keystroke count below reads
        // that map, so this order is required.
        final FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        if (activity != null) {
            activity.enableActionButtons(true);
            progressBar.setVisibility(View.GONE);
            recalcuateKeystrokeCount();
            // showProcessedElements does nothing while viewCreator is null, so rows can only
            // appear after this adapter exists.
            viewCreator = new FillViewAdapter(getActivity(), this,
                    FillViewAdapter.ADAPTER_FILLFORM_CODE, activity.getDomain());
            viewCreator.level = 1;
            viewCreator.setIsInApproveScreen();
            viewCreator.setFillrFormListListener(onListChangeListeners);
            showArraySelection();
        }

        // Set even when the activity is gone, so onDismissListener can still report an empty
        // result later.
        hasProcessedFields = true;
        final FillrBaseFormApproveActivity act = getSDKProfileActivity();
        if (act != null) {
            act.showFillrFormApproveFragment();
        }

        // When the tour dialog is up, the error is left to onDismissListener so the two dialogs
        // don't overlap.
        if (!hasFields && activity != null && !isHelpDialogShow) {
            activity.errorDialog(getErrorMessageFromMapping());
        }
    }

    private void showArraySelection() {
        final String domain = getSDKProfileActivity().getDomain();
        // Caches the processor's map in the field as well, for the button text, movePrevious and
        // the selection fragment arguments.
        final HashMap<String, Integer> arrayGroupRequired = this.arrayGroupRequired = mappingProcessor
                .getArrayGroupRequired();
        // When there are array groups, previous choices for this domain are loaded and applied
        // after a 100 ms delay through handleSelectedArrays with show set to true, which ends in
        // showProcessedElements. Otherwise the rows are shown straight away.
        if (arrayGroupRequired != null && arrayGroupRequired.size() > 0) {
            final HashMap<String, ExtensionDataObject> arrayPreselection = mappingProcessor
                    .loadPreviousSelections(preSelectedEmptyFields,
                            processedElementMap, domain);
            getSDKProfileActivity().showFillButton();
            final Runnable r = new Runnable() {

                public void run() {
                    handleSelectedArrays(arrayPreselection.entrySet(), null,
                            true);
                }

            };
            Handler mHandler = new Handler();
            mHandler.postDelayed(r, 100);
        } else {
            showProcessedElements();
            getSDKProfileActivity().showFillButton();
        }

    }

    /**
     * Opened from onArrayClicked. The selection fragment gets its state through a Bundle and is
     * added under "ArraySelection2FragmentTag", the tag that userSelectedArray and setArrayResult
     * look up to read its entries.
     */
    private void startArraySelectionFragment(
            final ExtensionDataObject element) {
        final FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        setButtonTextBack();
        activity.hideFillButton();
        FillrArraySelectionFragment addressSelection = new FillrArraySelectionFragment();
        addressSelection.setFillrFormListListener(new FillrArraySelectionFragment.FillrArraySelectionListener() {

            @Override
            public void onArraySelected(ExtensionDataObject selectedElement) {
                boolean hasSelected = false;
                if (element != null) {
                    Element edittingFieldElement = element.getElement();
                    if (edittingFieldElement != null
                            && !edittingFieldElement.isSingleSelection()
                            && edittingFieldElement != element.getElement()) {
                        hasSelected = true;
                    }
                }
                // The argument passed here reaches handleSelectedArrays as the tapped object; null
                // skips canonicalizeSharedElements.
                userSelectedArray(hasSelected ? selectedElement : null);
            }
        });
        Bundle b = new Bundle();
        b.putSerializable("arrayGroupRequired", arrayGroupRequired);
        b.putSerializable("allElements", sortedList);
        b.putSerializable("editing.element", element);
        b.putSerializable("selectedEntries", selectedEntries);

        // The missing fields go to the selection fragment only while the adapter highlights them.
        if (viewCreator != null && viewCreator.isHighlightMissingFields()) {
            b.putSerializable("missing.fields", emptyFields);
        }

        addressSelection.setArguments(b);
        activity.animateFragments(addressSelection, true,
                "ArraySelection2FragmentTag");
    }

    private void setButtonTextBack() {
        getSDKProfileActivity()
                .setLeftButtonText(getString(R.string.btn_back));
    }

    /**
     * Canonicalizes elements that share a prefix (for example Address.Address and
     * Address.StructuredAddress) so that a selection in one propagates to the other.
     */
    private void canonicalizeSharedElements(ExtensionDataObject tapped) {
        // A tapped multi-value element is stored under its namespace with the array suffix
        // stripped, and pushed into each single-selection row that has a matching selectable
        // child.
        if (tapped != null && !tapped.getElement().isSingleSelection()) {
            String key = SchemaTranslation.stripArraySuffix(tapped.getNamespace());
            processedElementMap.put(key, tapped.getElement());

            for (ExtensionDataObject next : sortedList) {
                if (next.getElement().isSingleSelection()) {
                    next.getElement().replaceMatchingSelectableChild(tapped.getElement());
                }
            }
        }


        // The map is filled while sortedList is walked. A multi-value row therefore picks up a
        // child only from a single-selection row that comes before it in the list.
        Map<String, Element> map = new HashMap<>();
        for (ExtensionDataObject next : sortedList) {
            if (next.getElement().isSingleSelection()) {
                for (Element child : next.getElement().getSelectableElements()) {
                    String childKey = SchemaTranslation.stripArraySuffix(child.getPathKey());
                    map.put(childKey, child);

                    // Only keys already in processedElementMap are updated; no new keys are added
                    // here.
                    if (processedElementMap.containsKey(childKey)) {
                        processedElementMap.put(childKey, child);
                    }
                }
            } else if (map.containsKey(next.getNamespace())) {
                next.setElement(map.get(next.getNamespace()));
            }
        }
    }

    /**
     * On the first call, when sortedList is empty, every entry is added. After that, only
     * multi-value entries are merged, so single-selection rows keep their list position and
     * objects.
     */
    private void sortListIfChanged() {
        ExtensionDataObject dataObject = null;
        boolean listEmpty = sortedList.isEmpty();

        for (Entry<String, Element> entry : processedElementMap.entrySet()) {
            if (!entry.getValue().isSingleSelection() || listEmpty) {
                dataObject = new ExtensionDataObject(entry.getKey(), null,
                        entry.getValue());
                boolean elementExistsInSorted = false;
                boolean arraysExistInSorted = false;
                int index = -1;

                for (int i = 0; i < sortedList.size(); ++i) {
                    ExtensionDataObject current = sortedList.get(i);
                    String currNamespace = current.getNamespace();
                    Element element = current.getElement();

                    if (currNamespace != null && element != null) {

                        String nameSpace = dataObject.getNamespace();
                        Element elem = dataObject.getElement();

                        // A matching single-selection row only has its child replaced, and the
                        // scan goes on. A matching multi-value row gives the index to replace, and
                        // the scan stops.
                        if (nameSpace.equals(currNamespace)) {
                            if (element.isSingleSelection()) {
                                element.replaceMatchingSelectableChild(dataObject.getElement());
                            } else {
                                arraysExistInSorted = true;
                                elementExistsInSorted = element.getPathKey().equals(elem.getPathKey());
                                index = i;
                                break;
                            }
                        }
                    }
                }

                // Example: with rows [A(single), B(multi)], an entry for B replaces index 1 in
                // place, and an entry for a new namespace C is appended. An entry that matched
                // only single-selection rows is also appended after updating them.
                if (!elementExistsInSorted && !arraysExistInSorted) {
                    sortedList.add(dataObject);
                } else if (index != -1) {
                    sortedList.remove(index);
                    sortedList.add(index, dataObject);
                }
            }
        }
    }

    /**
     * Takes selections keyed by namespace. The tapped object is optional, and show controls
     * whether rows are rebuilt. The first loop clears out or updates processed entries whose keys
     * contain a selected key as a substring; for example, key "A.B" matches both "A.B" and
     * "A.B.C".
     */
    private void handleSelectedArrays(
            final Set<Entry<String, ExtensionDataObject>> entrySet,
            final ExtensionDataObject tapped, final boolean show) {
        Set<String> processedEntries = processedElementMap.keySet();

        for (Entry<String, ExtensionDataObject> entry : entrySet) {
            String key = entry.getKey();
            for (String existingEntry : processedEntries) {
                if (existingEntry.contains(key)) {
                    if (!processedElementMap.get(existingEntry)
                            .isSingleSelection()) {
                        // The break right after the removal leaves the loop over the live key set
                        // view before its iterator can see the change. Only the first multi-value
                        // match for each selected key is removed.
                        processedElementMap.remove(existingEntry);
                        break;
                    }
                }
                if (existingEntry.contains(key) & entry.getValue() != null) {
                    Element element = processedElementMap.get(existingEntry);
                    if (element != null && entry.getValue() != null) {
                        element.replaceMatchingSelectableChild(entry.getValue()
                                .getElement());
                    }
                }
            }
        }
        // Each non-null selection either updates the child of a single-selection group at the same
        // key, or has its leaf values loaded from the profile store and is put in the map under
        // that key.
        for (Entry<String, ExtensionDataObject> entry : entrySet) {
            ExtensionDataObject val = entry.getValue();
            if (val != null) {
                if (val.getElement() != null) {
                    Element element = processedElementMap.get(entry.getKey());
                    if (element != null && element.isSingleSelection()) {
                        element.replaceMatchingSelectableChild(val.getElement());
                    } else {
                        iterateThroughChildElements(val.getElement());
                        processedElementMap
                                .put(entry.getKey(), val.getElement());
                    }
                }
            }
        }

        // Runs after the selections are stored, so address slots left empty can fall back to a
        // sibling that has temporary profile data.
        copyTempAddress(entrySet);

        if (tapped != null) {
            canonicalizeSharedElements(tapped);
        }

        if (show) {
            showProcessedElements();
        }
    }

    /**
     * Every processed key containing "AddressDetails.Address" is checked against each selection
     * entry.
     */
    private void copyTempAddress(final Set<Entry<String, ExtensionDataObject>> entrySet) {
        Set<String> processedSet = processedElementMap.keySet();
        for (String str : processedSet) {
            if (str.contains("AddressDetails.Address")) {
                for (Entry<String, ExtensionDataObject> entry : entrySet) {
                    findPossibleAddressFromProfile(str, entry);
                }
            }
        }
    }

    private void findPossibleAddressFromProfile(final String addressKey, final Entry<String, ExtensionDataObject> value) {
        // An address the user chose directly under the same key is kept unchanged.
        if (addressKey.equals(value.getKey())) {
            return;
        }
        Element element = processedElementMap.get(addressKey);
        if (element == null) {
            return;
        }
        Element parent = schema.getElement(element.getParentPathKey());
        // If the element's temporary profile is empty, it is replaced by the first child of its
        // parent whose temporary profile is not empty. put only replaces the value of an existing
        // key, which is not a structural change, so the loop over the key set in copyTempAddress
        // keeps going.
        if (!mappingProcessor.isNotEmptyTempProfile(element)) {
            if (parent == null) {
                return;
            }
            if (parent.hasChildElements()) {
                for (Element child : parent.getChildElements()) {
                    if (mappingProcessor.isNotEmptyTempProfile(child)) {
                        processedElementMap.put(addressKey, child);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Walks the tree depth-first. Only leaves get values, each read from the profile store by its
     * path key.
     */
    private void iterateThroughChildElements(final Element element) {
        if (element != null) {
            if (element.hasChildElements()) {
                for (Element elem : element.getChildElements()) {
                    iterateThroughChildElements(elem);
                }
            } else {
                element.setElementValue(profileStore.getData(element
                        .getPathKey()));
            }
        }
    }

    private void sendFillAnalytics(Map<String, String> destinationObject) {
        // trackFirstFill has to see the fill count before it is incremented, so it runs first.
        trackFirstFill();
        trackFill();
        sendFillPerformance(destinationObject);
    }

    private void initFillProcess() throws JSONException {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();

        // Pending edits are stored first so the payload reflects what the user just typed.
        writeDataToProfileStore();
        Map<String, FillrMappedField> mappings = activity.getMappedFields();
        mMappings = new FillrMappingsHelper(getActivity(), mappings);
        // Both maps are recreated on each call and filled by createPayLoad. emptyFields then holds
        // the elements without data, and allMappedVals holds the values passed to fillForm.
        emptyFields = new HashMap<>();
        allMappedVals = new HashMap<>();
        payload = mMappings.createPayLoad(processedElementMap, emptyFields,
                allMappedVals);
    }

    /**
     * Lists missing fields in schema order. Elements that belong to arrays or addresses are
     * collapsed to their group once through getFillPath, which returns null for a group already
     * listed, and those entries are skipped.
     */
    private void showEmptyFieldsDialog(HashMap<String, Element> missingFields) {
        HashSet<String> arrays = new HashSet<>();
        StringBuilder builder = new StringBuilder();
        int repeatCount = 0;

        List<String> keyList = new ArrayList<>(missingFields.keySet());
        Collections.sort(keyList, schema.createFieldSorter());

        for (String key : keyList) {
            Element value = missingFields.get(key);

            if (value != null) {
                String fillPath = value.getFillPath();
                if ((value.isArrayElement() || value.isFieldArray() || value.isAddress())) {
                    boolean isArray = false;
                    if (value.isFieldArray() || value.isArrayElement()) {
                        isArray = true;
                    }
                    fillPath = getFillPath(arrays, value, isArray);
                    if (fillPath == null) {
                        continue;
                    }
                }

                if (builder.length() > 0) {
                    builder.append("\n").append(fillPath);
                } else {
                    // The first entry gets two newlines to set it apart from the body text it is
                    // formatted into.
                    builder.append("\n\n").append(fillPath);
                }

                repeatCount++;
            }

            // The check comes after the increment, so with 12 missing fields, 11 are listed before
            // "..." is appended and the loop stops.
            if (repeatCount > 10) {
                builder.append("\n").append("...");
                break;
            }
        }

        // getString and the dialog need the fragment attached and visible, so the text built above
        // is dropped otherwise.
        if (!isAdded() || !isVisible()) {
            return;
        }

        flow.showMissingFieldsDialog(getActivity(),
                getString(R.string.fill_dialog_title),
                getString(R.string.fill_dialog_body, builder.toString()),
                getString(R.string.fill_dialog_pos),
                getString(R.string.fill_dialog_negative), onOkFill,
                onCancelDialog, new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // A checked box turns off future missing-fields prompts, because
                        // isEmptyFieldsNotify is read in showFillPrompt.
                        mPreferences.setEmptyFieldsNotify(!isChecked);
                    }
                });

    }

    /**
     * Returns the text for one missing element. If the group has no data, the group's name is
     * returned the first time the group is seen and null after that. If the group has data, the
     * element's own fill path is returned.
     */
    private String getFillPath(HashSet<String> arrays, Element value, boolean isArray) {
        String fillPath = null;

        Element parent = schema.getElement(value.getFormattedParentPathKey());
        if (parent != null) {
            // A non-recursive parent is skipped in favour of its own parent, so the group one
            // level up is named.
            if (parent.isNonRecursiveType()) {
                parent = schema.getElement(parent.getFormattedParentPathKey());
            }
            // The dedup key is taken before any clone, so every index of the same array shares one
            // key in arrays.
            String pathKey = parent.getPathKey();

            boolean hasData = false;
            if (isArray) {
                int index = ProfileManager.extractIndex(value.getPathKey());
                if (index != -1) {
                    // Working on a clone keeps the schema's shared element from being changed to
                    // one index path. Example: a value path holding index 2 moves the clone's path
                    // to that entry.
                    parent = parent.clone();
                    parent.alterPathForArrays(index);
                }
                hasData = arrayManager.arrayHasData(profileStore, parent);
                if (!hasData) {
                    hasData = arrayManager.arrayHasData(profileStore, value);
                }
            } else {
                hasData = arrayManager.hasData(profileStore, parent);
            }

            if (!hasData) {
                if (!arrays.contains(pathKey)) {
                    // Email and cell phone groups use their display name; other groups use their
                    // fill path.
                    if (parent.getPathKey().startsWith(
                            "ContactDetails.Emails")
                            || parent.getPathKey().startsWith(
                            "ContactDetails.CellPhones")) {
                        fillPath = parent.getDisplayName();
                    } else {
                        fillPath = parent.getFillPath();
                    }
                    arrays.add(pathKey);
                }
            } else {
                fillPath = value.getFillPath();
            }
        }
        return fillPath;
    }

    private String sanitizeJSONValues(JSONObject obj) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // A zero-width lookahead puts a backslash before each double quote, so a"b becomes
            // a\"b before JSONObject.toString escapes the value again.
            String val = obj.getString(key).replaceAll("(?=\")", "\\\\");
            result.put(key, val);
        }
        return result.toString();
    }

    private JSONObject finalizeMappings(JSONObject mappingInfo,
                                        Map<String, Element> mappedElements) throws JSONException {

        // Making a copy through toString and parse leaves the activity's mapping object unchanged.
        JSONObject newMapping = new JSONObject(mappingInfo.toString());
        JSONArray oldArray = newMapping.getJSONArray("fields");

        for (Entry<String, Element> entry : mappedElements.entrySet()) {
            // Keys holding several alternatives separated by "|" are collapsed to the alternative
            // the user selected. split takes a regex, so the bar is escaped.
            if (entry.getKey().contains("|")) {
                List<String> currentParams;
                Element element = entry.getValue();
                if (element.isSingleSelection()) {
                    currentParams = Arrays.asList(entry.getKey().split("\\|"));
                    if (currentParams.size() > 0) {
                        String dataKey = currentParams.get(0);
                        for (int i = 0; i < oldArray.length(); i++) {
                            JSONObject oldField = oldArray.getJSONObject(i);
                            JSONArray oldParamsArray = oldField
                                    .getJSONArray("params");
                            List<String> oldParams = FillrUtils
                                    .jsonToList(oldParamsArray);

                            // A field matches when its param equals the first alternative and its
                            // params list holds exactly the same alternatives. Example: key
                            // "P1|P2" with selected index 1 sets param to "P2" and params to
                            // ["P2"].
                            if (dataKey.equals(oldField.getString("param"))
                                    && currentParams.size() == oldParams
                                    .size()) {
                                if (currentParams.containsAll(oldParams)) {
                                    String currentPrimary = currentParams
                                            .get(element.getSelectedIndex());
                                    JSONArray selectedParams = new JSONArray();
                                    selectedParams.put(currentPrimary);
                                    oldField.put("param", currentPrimary);
                                    oldField.put("params", selectedParams);
                                }
                            }
                        }
                    }
                }
            }
        }
        return newMapping;
    }

    // ===========================================================
    // Overriding Methods
    // ===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_quatalor_form_approve_fragment2, container,
                false);

        LinearLayout com_quatalor_outer_frame = view
                .findViewById(R.id.com_quatalor_outer_frame);
        parentContainer = view.findViewById(R.id.main_container);

        progressBar = view.findViewById(getProgressBarIndicator());
        keystrokeCountTextView = view.findViewById(R.id.keystroke_counter);

        View prefix = view.findViewById(R.id.keystroke_prefix);
        View postfix = view.findViewById(R.id.keystroke_postfix);

        prefix.setVisibility(View.VISIBLE);
        postfix.setVisibility(View.VISIBLE);

        // Must exist before addFooter, which asks the flow for the footer layout.
        flow = new FEFlow(new FEDefaultFlow());

        addFooter(com_quatalor_outer_frame, inflater);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            // When the arguments ask for it, processing starts as soon as the fields arrive in
            // onFieldsReceived.
            readyToProcess = arguments.getBoolean(COM_FILLR_STARTFILLRPROCESS);
        }
        // Keeps this instance and its fields across configuration changes instead of recreating
        // them.
        setRetainInstance(true);
        return view;
    }

    private void addFooter(LinearLayout com_quatalor_outer_frame,
                           LayoutInflater inflater) {

        // A footer is added only when the flow returns a positive layout id. Taps on it go back to
        // the flow.
        if (flow.getFormApproveFooter() > 0) {
            mFillViewFooter = inflater.inflate(flow.getFormApproveFooter(),
                    null);
            mFillViewFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flow.onFormApproveFooterTapped(getActivity(), v);
                }
            });
            com_quatalor_outer_frame.addView(mFillViewFooter);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        mAnalytics = new FillrFormApproveScreenAnalytics(getActivity());
        // Analytics is created here, before startDownloadFields, so later fill tracking can use
        // it.
        mAnalytics.sendEvent(FillrFormApproveScreenAnalytics.initScreen);

        preferenceStore = new AppPreferenceStore(activity);

        startDownloadFields();
    }

    /**
     * Waits 500 ms and then checks again that the activity is still active before showing the
     * tour. Closing the tour runs onDismissListener.
     */
    public void showHelpDialog() {
        final Runnable r = new Runnable() {

            @Override
            public void run() {

                FillrBaseFormApproveActivity activity = getSDKProfileActivity();
                if (activity != null && activity.isActive()) {
                    activity.showTourDialog(onDismissListener);
                }
            }

        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(r, 500);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onFieldsReceived(final FillrMappingProcessor mappingProcessor) {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        // Callbacks that arrive after the activity stopped being active are ignored.
        if (activity == null || !activity.isActive()) {
            return;
        }
        // The state below is set up on the UI thread. startProcess runs only if processing was
        // already requested.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                schema = Schema_.getInstance_(getActivity());
                profileStore = ProfileStore_.getInstance_(getActivity());
                arrayManager = new ProfileManager(profileStore);
                FillrFormApproveFragment.this.mappingProcessor = mappingProcessor;
                fieldsWithData = mappingProcessor.getFieldsWithData();
                mappingErrors = mappingProcessor.getMappingErrors();
                if (readyToProcess) {
                    startProcess();
                }
            }
        });
    }

    public void startProcess() {
        HelperFunctions.hideKeyboard(getActivity());
        // If the fields have not arrived yet, only the flag is set, and onFieldsReceived calls
        // this again once they do.
        if (fieldsWithData == null) {
            readyToProcess = true;
        }

        if (fieldsWithData != null) {
            processedElementMap = mappingProcessor.groupFieldsIntoElements(false);
            // An empty grouping leaves hasFields false, which later shows the mapping error
            // dialog.
            hasFields = processedElementMap.size() > 0 ? true : false;
            initDataAndArraySelection();
        }
    }

    public void startDownloadFields() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        // Registers this fragment as the receiver; the fields come back later through
        // onFieldsReceived.
        activity.getMappedFieds(this);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (progressBar instanceof LinearLayout) {
                FEAnimations anim = new FEAnimations(progressBar);
                anim.initProgressbars();
            }
        }
    }

    public void userSelectedArray(ExtensionDataObject editingArrayElement) {
        FillrArraySelectionFragment selectionFrag = null;
        if (getActivity() != null) {
            FillrBaseFormApproveActivity activity = (FillrBaseFormApproveActivity) getActivity();
            selectionFrag = (FillrArraySelectionFragment) activity
                    .getSupportFragmentManager().findFragmentByTag(
                            "ArraySelection2FragmentTag");
            // The result is read while the selection fragment is still present, before
            // popBackStack removes it.
            if (selectionFrag != null) {
                getArrayResult(editingArrayElement);
            }
            activity.setLeftButtonText(getString(R.string.btn_back));
            activity.popBackStack();
            activity.showFillButton();
            HelperFunctions.hideKeyboard(getActivity());
        }
    }

    public void setDefaultApproveScreen() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        // With no array groups the left button cancels the process; otherwise it goes back.
        if (arrayGroupRequired == null || arrayGroupRequired.size() <= 0) {
            activity.setLeftButtonText(activity
                    .getString(R.string.btn_cancel));
        } else {
            activity.setLeftButtonText(getString(R.string.btn_back));
        }
        HelperFunctions.hideKeyboard(getActivity());
    }


    /**
     * Sums the character lengths of stored values over the leaves under an element. Example:
     * leaves holding "John" and "Smith" give 9. On the fill screen, NickName subtrees count as 0.
     */
    public int iterateThroughElements(Element element, boolean fromFill) {
        int count = 0;
        if (element != null) {
            if (fromFill && element.getPathKey().endsWith(".NickName")) {
                // Ignore NickName from keystroke count calculation on fill screen.
                return count;
            }
            if (element.getChildElements() != null
                    && element.getChildElements().size() > 0) {
                for (int i = 0; i < element.getChildrenCount(); ++i) {
                    count += iterateThroughElements(
                            element.getChildElementAt(i), fromFill);
                }
            } else {
                if (!element.ignoreElementData()) {
                    profileStore = ProfileStore_.getInstance_(getActivity());
                    String value = profileStore.getData(element.getPathKey());
                    if (value != null) {
                        count += value.length();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Needs processedElementMap to be set. The count is always computed, but the text is updated
     * only while the fragment is added and visible.
     */
    public void recalcuateKeystrokeCount() {
        int count = 0;
        for (Map.Entry<String, Element> entry : processedElementMap.entrySet()) {
            count += iterateThroughElements(entry.getValue(), true);
        }
        if (keystrokeCountTextView != null
                && isVisible()
                && isAdded()) {
            final String kstrokeVal = getString(R.string.keystrokes_you_will_save_value,
                    String.valueOf(count));
            keystrokeCountTextView.setText(kstrokeVal);
        }
    }

    public void getArrayResult(ExtensionDataObject tapped) {
        setArrayResult(tapped, true);
    }

    /**
     * Replaces selectedEntries with the selection fragment's current map and applies it. Nothing
     * happens if that fragment is not found.
     */
    public void setArrayResult(ExtensionDataObject tapped, boolean show) {
        FillrArraySelectionFragment selectionFrag = (FillrArraySelectionFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "ArraySelection2FragmentTag");
        if (selectionFrag != null) {
            selectedEntries = selectionFrag.getSelectedEntries();
            handleSelectedArrays(selectedEntries.entrySet(), tapped, show);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewCreator != null) {
            // Closes any dialog the adapter has open when the fragment pauses.
            viewCreator.dismissDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing-field highlighting is refreshed before any result is handled.
        onListChangeListeners.updateMissingFormFields();
        if (requestCode == FILLR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // An OK result from the selection screen carries the chosen entries, which are applied
            // and the rows rebuilt.
            selectedEntries = (HashMap<String, ExtensionDataObject>) data.getSerializableExtra("selectedEntries");
            handleSelectedArrays(selectedEntries.entrySet(), null, true);
        } else if (data != null && viewCreator != null && requestCode == FillViewAdapter.ADAPTER_FILLFORM_CODE) {
            // A result from a field edit hands the new value and key to the adapter so it can move
            // to the next field.
            String fieldValue = data.getStringExtra("element.value");
            String fieldKey = data.getStringExtra("element.key");
            viewCreator.moveToNextField(fieldValue, fieldKey);
        } else if (requestCode == FillViewAdapter.ADAPTER_EDIT_REFRESH_CODE) {
            showProcessedElements();
        }
        // Runs after every result, whatever the request code, since any of them can change the
        // stored values.
        recalcuateKeystrokeCount();
    }

    /**
     * Until the adapter exists, this only makes sure sortedList is created. Rows are merged,
     * optionally sorted, canonicalized and then inflated, and only after that are the count and
     * tutorial updated.
     */
    public void showProcessedElements() {
        if (sortedList == null) {
            sortedList = new ArrayList<>();
        }
        if (viewCreator != null) {
            sortListIfChanged();

            if (sortForMissingFieldsPrompt) {
                Collections.sort(sortedList, schema.createFieldSorterDataObject(profileStore, arrayManager, sortForMissingFieldsPrompt, emptyFields));
                if (!viewCreator.isHighlightMissingFields()) {
                    sortForMissingFieldsPrompt = false;
                }
            }

            onListChangeListeners.updateMissingFormFields();
            canonicalizeSharedElements(null);
            viewCreator.inflateGroupAndChildElements(sortedList, null,
                    parentContainer);
            recalcuateKeystrokeCount();
            if (flow.shouldShowTutorial(getActivity())) {
                isHelpDialogShow = true;
                showHelpDialog();
            }
        }
    }

    public void writeDataToProfileStore() {
        if (viewCreator != null) {
            // Saves the adapter's pending field value before the store persists everything.
            viewCreator.storeCurrentElementData();
        }
        profileStore.store();
    }

    public void showFillPrompt() {
        try {
            final FillrBaseFormApproveActivity activity = getSDKProfileActivity();

            // Builds the payload and the emptyFields map, which the check below relies on.
            initFillProcess();

            boolean notify = mPreferences.isEmptyFieldsNotify();
            // With missing fields and prompts enabled, the dialog decides between filling anyway
            // and going back. Otherwise the form is filled at once.
            if (emptyFields.size() > 0 && notify) {
                showEmptyFieldsDialog(emptyFields);
                FillrFormApproveScreenAnalytics.missingFieldsPrompt(activity, emptyFields.size());
            } else {
                fillForm(allMappedVals);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReportHandler.reportException(e);
        }
    }

    public void fillForm(final Map<String, String> mappedValues) {
        View focusedChild = parentContainer.getFocusedChild();
        if (focusedChild != null) {
            focusedChild.clearFocus();
        }

        try {
            // Nothing happens until initFillProcess has built a payload.
            if (payload != null) {
                FillrBaseFormApproveActivity activity = getSDKProfileActivity();
                final JSONObject mappings = activity.getMappingInfo();
                final JSONObject newMappings = finalizeMappings(mappings, processedElementMap);

                final Intent result = new Intent();
                result.putExtra("com.quatalor.payload", sanitizeJSONValues(payload));
                // The regex matches escaped tab, newline and return sequences and single quotes in
                // the JSON text, replacing each with a space. Example: the text a\nb becomes a b.
                result.putExtra("com.quatalor.mappings", newMappings.toString()
                        .replaceAll("(\\\\t|\\\\n|\\\\r|')", " "));

                // Adds the domain to the same map, so the performance analytics and the native
                // autofill path receive it too.
                storeHistoryObject(mappedValues);
                sendFillAnalytics(mappedValues);
                // Selection weighting and the last filled array are saved per domain, so
                // loadPreviousSelections can restore them next time.
                if (mMappings != null) {
                    mMappings.addArrayWeightingScores(mPreferences,
                            processedElementMap);
                    final String domain = getSDKProfileActivity()
                            .getDomain();
                    mMappings.rememberLastFilledArray(mPreferences,
                            processedElementMap, domain);
                }
                flow.markTutorialAsComplete(getActivity());

                // Native autofill on Android 8.0 (API 26) and above gets the mapped values
                // directly. Otherwise the payload and mappings are returned as the activity result
                // and the activity finishes.
                if (activity.isNativeAutofill() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.onFillrNativeSuccess(mappedValues, mappingProcessor);
                } else {
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReportHandler.reportException(e);
        }
    }

    protected void storeHistoryObject(Map<String, String> mappedValues) {
        String domain = getSDKProfileActivity().getDomain();
        if (domain != null) {
            // The "domain" key is added only when a domain is known.
            mappedValues.put("domain", domain);
        }
    }

    public void trackFill() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        if (activity != null) {
            mAnalytics.sendEvent(FillrFormApproveScreenAnalytics.trackFill, activity.getDomain());
        }
    }

    public void trackFirstFill() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        if (activity != null) {
            // The count is checked before it is incremented, so trackFirstTimeFill fires only on
            // the very first fill.
            if (preferenceStore.getCountOfFormsFilled() == 0) {
                mAnalytics.sendEvent(FillrFormApproveScreenAnalytics.trackFirstTimeFill);
            }
            // Every fill increments the count, so only the first fill sees zero.
            preferenceStore.incrementFormsFilled();
        }
    }

    public void sendFillPerformance(Map<String, String> fillDataArr) {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        if (activity != null) {
            activity.sendFillPerformance(fillDataArr);
        }
    }

    public void movePrevious() {
        // currentPos starts at 0, so a call from there makes it -1 and closes the process.
        currentPos--;
        if ((arrayGroupRequired == null || arrayGroupRequired.size() == 0)
                || currentPos < 0) {
            final FillrBaseFormApproveActivity activity = getSDKProfileActivity();
            if (activity != null) {
                activity.cancelAndCloseProcess();
            }
        }
    }


    public void toogleFooterView(boolean hide) {
        if (mFillViewFooter != null) {
            // Hides the footer while the user is editing the currently selected field.
            mFillViewFooter.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    // ===========================================================
    // Fields2
    // ===========================================================

    FillrFormListListener onListChangeListeners = new FillrFormListListener() {

        // Only while missing fields are highlighted: rebuilds the payload to refresh emptyFields,
        // passes them to the adapter and asks for a re-sort on the next display.
        public void updateMissingFormFields() {
            if (viewCreator != null && viewCreator.isHighlightMissingFields()) {
                try {
                    sortForMissingFieldsPrompt = true;
                    initFillProcess();
                    viewCreator.setHighlightMissingFields(emptyFields);
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                    e.printStackTrace();
                }
            }
        }

        public void onAddressSelectionFinished(ExtensionDataObject addressElement) {
        }

        public void onAddressSelectionCanceled(ExtensionDataObject element, boolean showElement) {
        }

        public void onArraySelected() {

        }

        public void onTitleViewCollapsed() {
        }

        @Override
        public void onArrayClicked(ExtensionDataObject data) {
            // Opens the selection screen for the tapped row's array.
            startArraySelectionFragment(data);
        }

        @Override
        public void onTitleLongPress(ExtensionDataObject element) {
        }

        @Override
        public void onDoneClicked(ExtensionDataObject element) {
            HelperFunctions.hideKeyboard(getActivity());
        }

        @Override
        public void userEditingField(boolean editing, boolean isCurrentlySelected) {
            // The footer is hidden only when editing and current selection are both true.
            toogleFooterView(editing && isCurrentlySelected);
        }

        @Override
        public void onFocusChanged() {
            // A focus change can mean a value was edited, so the count is recomputed.
            recalcuateKeystrokeCount();
        }
    };

    /**
     * The negative button of the missing-fields dialog turns on missing-field highlighting and
     * rebuilds the rows, sorted again.
     */
    private DialogInterface.OnClickListener onCancelDialog = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (viewCreator != null) {
                sortForMissingFieldsPrompt = true;
                viewCreator.setHighlightMissingFields(emptyFields);
                showProcessedElements();
            }
        }
    };

    /**
     * The positive button fills anyway, with the values from the latest initFillProcess.
     */
    private DialogInterface.OnClickListener onOkFill = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            fillForm(allMappedVals);
        }
    };
    /**
     * Read only when a listener fires, which happens after initFillProcess has set it.
     */
    private Map<String, String> allMappedVals = null;

    DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            isHelpDialogShow = false;

            // Shows the no-fields error that initDataAndArraySelection held back while the tour
            // dialog was open.
            if (!hasFields && hasProcessedFields) {
                FillrBaseFormApproveActivity activity = getSDKProfileActivity();
                if (activity != null && activity.isActive()) {
                    activity.errorDialog(getErrorMessageFromMapping());
                }
            }
        }
    };
}
