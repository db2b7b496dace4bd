/*
 * Holds the data for one profile group and does the profile reads and writes behind the selection
 * fragment. setDataObjectAndSelectedEntries must be called first: it turns the editing namespace
 * into a cloned schema element, and until that succeeds readyToBeShown is false and most methods
 * would dereference null. The group's parent element decides how entries are listed: from the
 * profile for arrays, from the profile manager for addresses, or as fixed schema children.
 * createFieldsList builds and caches the entries, and selectedDataObject and defaultElementHasData
 * read that cache. A selection is stored in selectedEntries under the editing namespace, and its
 * per-domain index is saved in AppPreferenceStore.
 */
package com.quatalor.browsersdk.fragments;

import android.content.Context;

import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.SchemaTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.nordedex.ProfileStoreInterface;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public class FillrArraySelectionPresenter {
    private static final String TAG = "FillrArraySelectionPres";

    private Schema mSchema;
    private ProfileManager mProfileManager;
    private ProfileStoreInterface mProfileStore;
    private AppPreferenceStore mPreferences;
    private Context mContext;

    /**
     * This is the editing namespace. It is both the key for looking up selectedEntries and the
     * group key set on every built entry.
     */
    private String groupPathKey = null;
    /**
     * Set to 1 once a namespace is known and otherwise only read through its getter.
     */
    private int requiredCount = 0;
    /**
     * A clone of the schema element for the namespace. It stays null until setup finds one, which
     * is exactly what readyToBeShown checks.
     */
    private Element groupElement = null;
    private ExtensionDataObject dataObject = null;

    /**
     * Replaced by the map passed to setDataObjectAndSelectedEntries.
     */
    private HashMap<String, ExtensionDataObject> selectedEntries = new HashMap<>();
    /**
     * Holds the last result of createFieldsList and stays empty before that, so
     * defaultElementHasData returns false until a list is built.
     */
    private ArrayList<ExtensionDataObject> allDataObjects = new ArrayList<>();

    public FillrArraySelectionPresenter(Context context, ProfileStoreInterface profileStore) {
        mContext = context;
        mSchema = Schema_.getInstance_(mContext);
        mProfileStore = profileStore;
        mProfileManager = new ProfileManager(mProfileStore);
        mPreferences = new AppPreferenceStore(context);
    }

    public boolean readyToBeShown() {
        return groupElement != null;
    }

    public ExtensionDataObject getDataObject() {
        return dataObject;
    }

    public HashMap<String, ExtensionDataObject> getSelectedEntries() {
        return selectedEntries;
    }


    public int getRequiredCount() {
        return requiredCount;
    }

    /**
     * dataObject must not be null. A null namespace or an unknown schema element leaves
     * groupElement null. Empty array entries are removed as soon as the group is found.
     */
    public void setDataObjectAndSelectedEntries(ExtensionDataObject dataObject, HashMap<String, ExtensionDataObject> selectedEntries) {
        this.dataObject = dataObject;
        this.selectedEntries = selectedEntries;
        String key = dataObject.getNamespace();
        if (key != null) {
            this.groupPathKey = key;
            requiredCount = 1;
            Element element = mSchema.getElement(key);
            if (element != null) {
                this.groupElement = element.clone();
                cleanupEmptyElements();
            }
        }
    }

    public boolean canAddNewElement() {
        // Both this and isAddress look up the schema element at groupElement's parent path, so
        // they need setup to have succeeded first.
        return mSchema.getElement(groupElement.getParentPathKey()).isArrayElement();
    }

    public boolean isAddress() {
        return mSchema.getElement(groupElement.getParentPathKey()).isAddress();
    }

    public String displayName() {
        String displayName = mSchema.getElement(dataObject.getNamespace()).getDisplayName();
        // The translated namespace name replaces the schema name only for address groups, and only
        // when the default language code contains "en" and a translation exists.
        if (Locale.getDefault().getLanguage().contains("en") && isAddress()) {
            String namespaceDisplayName = SchemaTranslation.translatedDisplayNameForSchemaNamespace(dataObject.getNamespace());
            if (namespaceDisplayName != null) {
                displayName = namespaceDisplayName;
            }
        }
        return displayName;
    }

    public boolean currentSelectionHasData() {
        // Checks the editing element that was passed in, not the current selection.
        return mProfileManager.hasData(mProfileStore, dataObject.getElement());
    }

    public boolean defaultElementHasData() {
        if (allDataObjects.size() > 0) {
            Element defaultElement = allDataObjects.get(0).getElement();
            return mProfileManager.hasData(mProfileStore, defaultElement);
        }
        return false;
    }

    public boolean processAddArrayClick() {
        boolean success = false;
        if (groupElement != null && mProfileStore != null && mSchema != null) {
            // Removing blank entries first means repeated taps do not pile up unfilled entries. It
            // returns true once setup is done, whatever the add itself does.
            cleanupEmptyElements();
            Element parentGroup = mSchema.getElement(groupElement.getParentPathKey());
            mProfileManager.addNamespaceToProfile(parentGroup, false);
            success = true;
        }
        return success;
    }

    public boolean canDataObjectBeDeleted(ExtensionDataObject dataObject) {
        if (dataObject == null) return false;

        Element partentElement = mSchema.getElement(dataObject.getElement().getParentPathKey());
        boolean canDelete = false;
        // An entry can be deleted only when its parent is an array element and the entry is a
        // field array; a null entry gives false.
        if (null != partentElement && partentElement.isArrayElement() && dataObject.getElement().isFieldArray()) {
            canDelete = true;
        }
        return canDelete;
    }

    public void processDeleteDataObject(ExtensionDataObject dataObject) {
        if (canDataObjectBeDeleted(dataObject)) {
            removeArray(dataObject.getElement());
        }
    }

    /**
     * The entry is stored under the namespace even when selectionIndex is negative, but the
     * per-domain index is saved only for index >= 0. For single-selection elements, the saved
     * index of every choice is cleared first. The index is then saved under the chosen option's
     * formatted key instead of the namespace. An array entry left empty is neither stored nor
     * saved, as cleanupEmptyElements removes it on leaving.
     */
    void setSelection(String domain, ExtensionDataObject dataObject, int selectionIndex) {
        // Only field-array groups can be left empty. For example, a newly added entry the user
        // never typed into makes leftEmpty true, so nothing is stored and no index is saved.
        boolean leftEmpty = dataObject != null && groupElement != null && groupElement.isFieldArray()
                && !mProfileManager.arrayHasData(mProfileStore, dataObject.getElement());
        //add selection to hashlist by namespace
        if (this.dataObject != null && !leftEmpty) {
            selectedEntries.put(this.dataObject.getNamespace(), dataObject);
            if (this.dataObject.getNamespace() != null && selectionIndex >= 0) {
                String namespace = this.dataObject.getNamespace();
                Element element = this.dataObject.getElement();
                if (element != null && element.isSingleSelection()) {
                    List<Element> choiceElements = element.getSelectableElements();
                    // Clears every choice's saved index, so only the current choice keeps one for
                    // this domain.
                    for (int i = 0; i < choiceElements.size(); i++) {
                        Element choiceElement = choiceElements.get(i);
                        mPreferences.removeSelectedIndex(domain, choiceElement.getFormattedPathKey());
                    }
                    int currentSelectedIndex = element.getSelectedIndex();
                    namespace = element.getSelectableElement(currentSelectedIndex).getFormattedPathKey();
                }
                mPreferences.setSelectedArrayIndex(domain, namespace, selectionIndex);
            }
        }

    }


    public ArrayList<ExtensionDataObject> createFieldsList() {
        List<Element> childrens;
        // An array group reads its stored entries using a clone of the schema element at the
        // collection's first child path. An address group asks the profile manager for its
        // elements. Any other group uses the schema's fixed children.
        Element collectionElement = mSchema.getElement(groupElement.getParentPathKey());
        if (collectionElement.isArrayElement()) {
            Element arrayElement = mSchema.getElement(collectionElement.getFirstChildElement().getPathKey()).clone();
            childrens = mProfileManager.readAllArrayElemetsForNameSpace(arrayElement);
        } else if (collectionElement.isAddress()) {
            childrens = mProfileManager.getAddressElements(collectionElement);
        } else {
            childrens = collectionElement.getChildElements();
        }

        allDataObjects = new ArrayList<>();
        for (Element element : childrens) {
            // Each entry wraps its element with the element's path key and a null value, and is
            // tagged with the editing namespace as its group key.
            ExtensionDataObject dataObject = new ExtensionDataObject(element.getPathKey(), null, element);
            dataObject.setGroupKey(groupPathKey);
            allDataObjects.add(dataObject);
        }

        return allDataObjects;
    }


    /**
     * Looks in a fixed order and stops at the first hit. First, the entry stored under
     * groupPathKey. Second, for a single-selection editing element, a new object for its current
     * choice with an empty value. Third, the cached entry whose path equals groupElement's path.
     * Otherwise it returns null. The third step relies on createFieldsList having run first.
     */
    public ExtensionDataObject selectedDataObject() {
        ExtensionDataObject selectedDataObject = selectedEntries.get(groupPathKey);
        if (selectedDataObject == null && this.dataObject != null && this.dataObject.getElement().isSingleSelection()) {
            Element element = this.dataObject.getElement();
            int currentSelectedIndex = element.getSelectedIndex();
            Element selectedElement = element.getSelectableElement(currentSelectedIndex);

            if (selectedElement != null) {
                return new ExtensionDataObject(selectedElement.getPathKey(), "", selectedElement);
            }
        }
        // fall back to the data object of the group element if no previous selection
        if (selectedDataObject == null) {
            for (ExtensionDataObject selection : allDataObjects) {
                if (groupElement.getPathKey().equals(selection.getElement().getPathKey())) {
                    selectedDataObject = selection;
                    break;
                }
            }
        }
        return selectedDataObject;
    }


    /**
     * Deletes only when the group's parent exists in the schema. It removes the element's profile
     * data under that parent.
     */
    private void removeArray(Element element) {
        if (element != null && groupElement != null && mSchema != null && mSchema.getElement(groupElement.getParentPathKey()) != null) {
            minusArrayCount(element);
        }
    }


    private void minusArrayCount(Element element) {
        if (mProfileManager != null) {
            final Element parent = mSchema.getElement(groupElement.getParentPathKey());
            mProfileManager.removeProfileData(parent, element, true, mContext);
        }
    }


    public void cleanupEmptyElements() {
        // Cleanup empty elements
        if (groupElement != null && groupElement.isFieldArray()) {
            final List<Element> inputElements = mProfileManager.readAllArrayElemetsForNameSpace(groupElement);

            if (inputElements != null && inputElements.size() > 0) {
                checkIfAnyElementEmpty(inputElements);
            }
        }
    }

    private void checkIfAnyElementEmpty(List<Element> inputElements) {
        if (inputElements != null && !inputElements.isEmpty() && mProfileManager != null && mProfileStore != null) {
            for (int i = 0; i < inputElements.size(); i++) {
                Element inputElement = inputElements.get(i);
                if (!mProfileManager.arrayHasData(mProfileStore, inputElement) && inputElement != null) {
                    mProfileManager.removeProfileData(mSchema.getElement(inputElement.getParentPathKey()), inputElement, true, mContext);
                }
            }
        }
    }
}
