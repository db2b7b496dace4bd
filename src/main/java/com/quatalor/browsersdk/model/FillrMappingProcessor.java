package com.quatalor.browsersdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.SchemaTranslation;
import com.quatalor.nativeautofill.AutofillFieldMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a mapping response into what the approve screen and native autofill work with: the
 * profile namespaces the page's fields map to, grouped into schema elements. A field inside an
 * array (an email, an address) is grouped under its array entry, keyed by the entry's path (with
 * the index a namespace carries, else the first entry); a field mapped to several alternatives is
 * grouped as one single selection, keyed by the alternatives joined with "|"; any other field
 * keeps its namespace.
 */
public class FillrMappingProcessor {

    private final Context mContext;
    private final FillrMappedFields mMappedFields;
    private final Schema mSchema;
    private final ProfileStore mProfileStore;
    private final HashMap<String, Integer> mArrayGroupRequired = new HashMap<>();

    public FillrMappingProcessor(Context context, FillrMappedFields mappedFields) {
        mContext = context;
        mMappedFields = mappedFields;
        mSchema = Schema_.getInstance_(context);
        mProfileStore = ProfileStore_.getInstance_(context);
    }

    public String getFillId() {
        return mMappedFields.getFillId();
    }

    public String getDomain() {
        return mMappedFields.getDomain();
    }

    public JSONObject getMappingInfo() {
        return mMappedFields.getMappingInfo();
    }

    public ArrayList<String> getMappingErrors() {
        return mMappedFields.getErrors();
    }

    /**
     * The schema namespaces the fields map to, each with its field.
     */
    public Map<String, FillrMappedField> getFieldNamespaces() {
        return getMappings(false);
    }

    private Map<String, FillrMappedField> getMappings(boolean parentNamespaceOnly) {
        try {
            return FillrMappingsHelper.getMappings(mContext, mMappedFields.getFields(), true, FillrMappedFields.MappingsFlow.FILL, parentNamespaceOnly);
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
            return new HashMap<>();
        }
    }

    /**
     * The profile's values for the grouped elements' fields that hold one, by profile path.
     */
    public HashMap<String, String> getFieldsWithData() {
        HashMap<String, String> fieldsWithData = new HashMap<>();
        for (Element element : groupFieldsIntoElements(false).values()) {
            collectData(element, fieldsWithData);
        }
        return fieldsWithData;
    }

    private void collectData(Element element, Map<String, String> data) {
        if (element.hasChildElements()) {
            for (Element child : element.getChildElements()) {
                collectData(child, data);
            }
        } else {
            String value = mProfileStore.getData(element.getPathKey());
            if (value != null && value.length() > 0) {
                data.put(element.getPathKey(), value);
            }
        }
    }

    /**
     * The array entries groupFieldsIntoElements last made, by entry path: how many entries of it
     * the page needs.
     */
    public HashMap<String, Integer> getArrayGroupRequired() {
        return mArrayGroupRequired;
    }

    /**
     * The mapped namespaces grouped into elements (copies of the schema's), in schema order.
     */
    public LinkedHashMap<String, Element> groupFieldsIntoElements(boolean parentNamespaceOnly) {
        LinkedHashMap<String, Element> grouped = new LinkedHashMap<>();
        mArrayGroupRequired.clear();
        Map<String, FillrMappedField> mappings = getMappings(parentNamespaceOnly);
        List<String> namespaces = new ArrayList<>(mappings.keySet());
        Collections.sort(namespaces, mSchema.createFieldSorter());
        for (String namespace : namespaces) {
            List<String> alternatives = mappings.get(namespace).getParams();
            if (alternatives.size() > 1) {
                String key = TextUtils.join("|", alternatives);
                if (!grouped.containsKey(key)) {
                    grouped.put(key, singleSelection(key, alternatives));
                }
                continue;
            }
            Element element = mSchema.getElement(namespace);
            Element item = (element == null) ? null : arrayItem(element);
            if (item == null) {
                if (element != null) {
                    grouped.put(namespace, element.clone());
                }
                continue;
            }
            int index = ProfileManager.extractIndex(namespace);
            String key = item.getPathKey() + (index >= 0 ? "[" + index + "]" : "");
            if (!grouped.containsKey(key)) {
                grouped.put(key, entry(item, Math.max(index, 0)));
                Integer count = mArrayGroupRequired.get(item.getPathKey());
                mArrayGroupRequired.put(item.getPathKey(), count == null ? 1 : count + 1);
            }
        }
        return grouped;
    }

    /**
     * An element offering each alternative as its array entry (the one last chosen on this domain,
     * else the first), the alternative last chosen on this domain selected.
     */
    private Element singleSelection(String key, List<String> alternatives) {
        Element selection = new Element(key, null);
        AppPreferenceStore preferences = new AppPreferenceStore(mContext);
        int selected = -1;
        for (int i = 0; i < alternatives.size(); i++) {
            String namespace = SchemaTranslation.translateMiddlewareNamespaceToSchemaNamespace(alternatives.get(i));
            Element element = mSchema.getElement(namespace);
            Element item = (element == null) ? null : arrayItem(element);
            if (item == null) {
                selection.addSelectableElement(element == null ? new Element(namespace, null) : element.clone());
                continue;
            }
            Element remembered = liveEntry(item, preferences.getArrayIndex(getDomain(), item.getPathKey()));
            if (remembered != null && selected < 0) {
                selected = i;
            }
            selection.addSelectableElement(remembered != null ? remembered : entry(item, 0));
        }
        selection.setSelectedIndex(Math.max(selected, 0));
        return selection;
    }

    /**
     * The array item holding the element (the element itself when it is one), or null outside
     * arrays.
     */
    private Element arrayItem(Element element) {
        for (Element current = element; current != null && current.isFieldArray(); ) {
            Element parent = mSchema.getElement(current.getParentPathKey());
            if (parent == null || parent.isArrayElement()) {
                return current;
            }
            current = parent;
        }
        return null;
    }

    /**
     * The array's live entry at this position (the .All order), else a new one at that index.
     */
    private Element entry(Element item, int index) {
        Element live = liveEntry(item, index);
        if (live != null) {
            return live;
        }
        Element entry = item.clone();
        entry.alterPathForArrays(index);
        entry.setPosition(index);
        return entry;
    }

    /**
     * The array's live entry at this position (the .All order), or null when there is none.
     */
    private Element liveEntry(Element item, int index) {
        List<Element> entries = new ProfileManager(mProfileStore).readAllArrayElemetsForNameSpace(item);
        return (index >= 0 && index < entries.size()) ? entries.get(index) : null;
    }

    /**
     * For each grouped array entry, the entry last filled on this domain when it is another live one.
     * The chosen entries that hold no data are also put in preSelectedEmptyFields.
     */
    public HashMap<String, ExtensionDataObject> loadPreviousSelections(HashMap<String, ExtensionDataObject> preSelectedEmptyFields,
                                                                      LinkedHashMap<String, Element> elements, String domain) {
        HashMap<String, ExtensionDataObject> selections = new HashMap<>();
        AppPreferenceStore preferences = new AppPreferenceStore(mContext);
        for (Map.Entry<String, Element> grouped : elements.entrySet()) {
            Element element = grouped.getValue();
            Element item = mSchema.getElement(element.getPathKey());
            if (item == null || arrayItem(item) != item) {
                continue;
            }
            int index = preferences.getArrayIndex(domain, grouped.getKey());
            Element previous = (index != element.getPosition()) ? liveEntry(item, index) : null;
            if (previous != null) {
                ExtensionDataObject selection = new ExtensionDataObject(grouped.getKey(), null, previous);
                selections.put(grouped.getKey(), selection);
                if (!isNotEmptyTempProfile(selection.getElement())) {
                    preSelectedEmptyFields.put(grouped.getKey(), selection);
                }
            }
        }
        return selections;
    }

    /**
     * Whether the profile holds a value for the element or a field below it.
     */
    public boolean isNotEmptyTempProfile(Element element) {
        HashMap<String, String> data = new HashMap<>();
        collectData(element, data);
        return !data.isEmpty();
    }

    /**
     * The namespace the mapping gave the native field with this pop_id, or null.
     */
    public String getMiddlewareNamespaceForPopId(String popId) {
        for (FillrMappedField field : mMappedFields.getFields()) {
            if (popId != null && popId.equals(field.getPopId())) {
                return field.getParam();
            }
        }
        return null;
    }

    /**
     * The value of the payload's record for the native field, by its mapped namespace.
     */
    public String getValueForId(AutofillFieldMetadata metadata, Map<String, String> payload) {
        return Element.extractFieldValue(payload.get(getMiddlewareNamespaceForPopId(metadata.getPopId())));
    }
}
