package net.nordedex.schema;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One element of the profile schema. Its path key is the dot-joined element names from a
 * top-level namespace, e.g. "ContactDetails.Emails.Email.Address". An array is a container
 * ({@link #isArrayElement()}, "ContactDetails.Emails") whose single child is the item
 * ("ContactDetails.Emails.Email"); the item and all below it are field arrays, and their stored
 * copies carry the entry's index on the item segment: "ContactDetails.Emails.Email[2].Address".
 * Elements held by the schema are shared: callers clone before changing them.
 */
public class Element implements Serializable, Cloneable {

    private static final String FIELD_VALUE = "fieldValue";
    private static final String FORM_NAMESPACE = "pathNameSpace";
    private static final String PROFILE_NAMESPACE = "profileNameSpace";

    private String pathKey;
    private String parentPathKey;
    /** Position in the path of the segment of the nearest enclosing array item, -1 for none. */
    int itemSegment = -1;
    boolean arrayElement;
    ElementType elementType = new ElementType(ElementType.Type.TEXT, null);
    String displayName;
    String userVisiblePath;
    int maskingValue = -99;
    int maxLength = -1;
    boolean primaryKey;
    boolean storeInHistory;
    boolean showIncompleteField;
    boolean ignoreData;

    private ArrayList<Element> childElements = new ArrayList<>();
    private ArrayList<Element> selectableElements = new ArrayList<>();
    private int selectedIndex;
    private String elementValue;
    private String profilePath;
    private String formKey;
    private int position = -1;
    private boolean groupedElement;

    public Element(String pathKey, String parentPathKey) {
        this.pathKey = pathKey;
        this.parentPathKey = parentPathKey;
    }

    /**
     * A deep copy, children and selectable elements included.
     */
    @Override
    public Element clone() {
        try {
            Element copy = (Element) super.clone();
            copy.childElements = new ArrayList<>();
            for (Element child : childElements) {
                copy.childElements.add(child.clone());
            }
            copy.selectableElements = new ArrayList<>();
            for (Element selectable : selectableElements) {
                copy.selectableElements.add(selectable.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes the index on the array-item segment of this element's paths and of all below it,
     * keeping the other indices; a negative index removes it. Elements outside arrays are left alone.
     */
    public void alterPathForArrays(int index) {
        if (itemSegment >= 0) {
            alterPathForArrays(itemSegment, index);
        }
    }

    private void alterPathForArrays(int segment, int index) {
        pathKey = setIndex(pathKey, segment, index);
        parentPathKey = setIndex(parentPathKey, segment, index);
        for (Element child : childElements) {
            child.alterPathForArrays(segment, index);
        }
    }

    private static String setIndex(String path, int segment, int index) {
        if (path == null) {
            return null;
        }
        String[] segments = path.split("\\.");
        if (segments.length <= segment) {
            return path;
        }
        String name = segments[segment].replaceAll("\\[\\d+\\]", "");
        segments[segment] = (index >= 0) ? name + "[" + index + "]" : name;
        return String.join(".", segments);
    }

    public String getPathKey() {
        return pathKey;
    }

    public void setPath(String pathKey) {
        this.pathKey = pathKey;
    }

    public String getParentPathKey() {
        return parentPathKey;
    }

    public void setParentPathKey(String parentPathKey) {
        this.parentPathKey = parentPathKey;
    }

    public String getFormattedPathKey() {
        return ProfileManager.getFormattedPathKey(pathKey);
    }

    public String getFormattedParentPathKey() {
        return ProfileManager.getFormattedPathKey(parentPathKey);
    }

    public String getAppendablePathKey() {
        return pathKey + ".";
    }

    /**
     * The last segment of the path without its index, e.g. "StreetType".
     */
    public String getElementName() {
        String formatted = getFormattedPathKey();
        return formatted.substring(formatted.lastIndexOf('.') + 1);
    }

    /**
     * A single selection's children are its selected element's.
     */
    public List<Element> getChildElements() {
        Element selected = getSelectableElement(selectedIndex);
        return (selected != null) ? selected.getChildElements() : childElements;
    }

    public void setChildElements(Collection<Element> childElements) {
        this.childElements = new ArrayList<>(childElements);
    }

    public Element getFirstChildElement() {
        return getChildElements().isEmpty() ? null : getChildElements().get(0);
    }

    public int getChildrenCount() {
        return getChildElements().size();
    }

    public Element getChildElementAt(int index) {
        return getChildElements().get(index);
    }

    public boolean hasChildElements() {
        return !getChildElements().isEmpty();
    }

    public String getElementValue() {
        return elementValue;
    }

    public void setElementValue(String elementValue) {
        this.elementValue = elementValue;
    }

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    /**
     * The ordinal among the array's live entries, -1 when not read from an array.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsGroupedElement(boolean groupedElement) {
        this.groupedElement = groupedElement;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The display names from the top-level namespace down to this element.
     */
    public String getFillPath() {
        return userVisiblePath;
    }

    public String getUserVisiblePath() {
        return userVisiblePath;
    }

    /**
     * -99 for no mask, 0 to mask all, n > 0 the first n characters, n < 0 all but the last -n.
     */
    public int getMaskingValue() {
        return maskingValue;
    }

    /**
     * -1 when unlimited.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public boolean isArrayElement() {
        return arrayElement;
    }

    public boolean isFieldArray() {
        return itemSegment >= 0 && !arrayElement;
    }

    public boolean isAddress() {
        return isUnder(FillrSchemaConst.ADDRESSES_PREFIX);
    }

    /**
     * A date or month-year group, shown and stored as one field.
     */
    public boolean isNonRecursiveType() {
        return isDateType() || isMonthYearType();
    }

    public boolean isParentNonRecursiveType(Schema schema) {
        Element parent = schema.getElement(getFormattedParentPathKey());
        return parent != null && parent.isNonRecursiveType();
    }

    public boolean isDateType() {
        return elementType.type == ElementType.Type.DATE;
    }

    public boolean isMonthYearType() {
        return elementType.type == ElementType.Type.MONTHYEAR;
    }

    public boolean isCreditcard() {
        return isUnder(FillrSchemaConst.CREDIT_CARDS_ARRAY_PATH);
    }

    public boolean isCreditcardNumber() {
        return (FillrSchemaConst.CREDIT_CARDS + ".Number").equals(getFormattedPathKey());
    }

    public boolean isCreditcardName() {
        return (FillrSchemaConst.CREDIT_CARDS + "." + FillrSchemaConst.CREDIT_CARD_NAME_ON_CARD_SUFFIX).equals(getFormattedPathKey());
    }

    public boolean isEmail() {
        return elementType.type == ElementType.Type.EMAIL;
    }

    public boolean isPassword() {
        return isUnder(FillrSchemaConst.PASSWORDS_ARRAY_PATH);
    }

    public boolean isPasswordPassword() {
        return (FillrSchemaConst.PASSWORDS + ".Password").equals(getFormattedPathKey());
    }

    /**
     * A cell phone or landline phone entry.
     */
    public boolean isPhoneNumber() {
        String formatted = getFormattedPathKey();
        return FillrSchemaConst.CELLPHONE.equals(formatted) || FillrSchemaConst.TELPHONE.equals(formatted);
    }

    public boolean ignoreElementData() {
        return ignoreData;
    }

    public boolean shouldShowIncompleteField() {
        return showIncompleteField;
    }

    public boolean shouldStoreInHistory() {
        return storeInHistory;
    }

    /**
     * An element standing for alternative elements, one of which is selected.
     */
    public boolean isSingleSelection() {
        return !selectableElements.isEmpty();
    }

    public List<Element> getSelectableElements() {
        return selectableElements;
    }

    public Element getSelectableElement(int index) {
        return (index >= 0 && index < selectableElements.size()) ? selectableElements.get(index) : null;
    }

    public void addSelectableElement(Element element) {
        selectableElements.add(element);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Replaces the selectable element whose path, without indices, is the given element's.
     */
    public void replaceMatchingSelectableChild(Element element) {
        for (int i = 0; i < selectableElements.size(); i++) {
            if (selectableElements.get(i).getFormattedPathKey().equals(element.getFormattedPathKey())) {
                selectableElements.set(i, element);
            }
        }
    }

    private boolean isUnder(String prefix) {
        String formatted = getFormattedPathKey();
        return formatted != null && (formatted.equals(prefix) || formatted.startsWith(prefix + "."));
    }

    /**
     * The element in root or below it whose path without indices is the given key, or null.
     */
    public static Element findLeafElement(Element root, String formattedKey) {
        if (root == null) {
            return null;
        }
        if (root.getFormattedPathKey().equals(formattedKey)) {
            return root;
        }
        for (Element child : root.childElements) {
            Element found = findLeafElement(child, formattedKey);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first leaf in root or below it whose path ends with the suffix, or null.
     */
    public static Element findLeafElementWithSuffix(Element root, String suffix) {
        if (root == null) {
            return null;
        }
        if (!root.hasChildElements()) {
            return root.getPathKey().endsWith(suffix) ? root : null;
        }
        for (Element child : root.childElements) {
            Element found = findLeafElementWithSuffix(child, suffix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The element in root or below it marked as the entry's primary key, or null.
     */
    public static Element findPrimaryKeyPath(Element root) {
        if (root == null) {
            return null;
        }
        if (root.primaryKey) {
            return root;
        }
        for (Element child : root.childElements) {
            Element found = findPrimaryKeyPath(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * "X.Item" with 0 gives "X.Item[0]"; with replace set, an index already at the end is replaced.
     */
    public static String appendIndex(String path, int index, boolean replace) {
        String base = replace ? path.replaceAll("\\[\\d+\\]$", "") : path;
        return base + "[" + index + "]";
    }

    /**
     * Removes every index from the path when all is set, else only the first.
     */
    public static String removeIndex(String path, boolean all) {
        return all ? path.replaceAll("\\[\\d+\\]", "") : path.replaceFirst("\\[\\d+\\]", "");
    }

    /**
     * A captured value may be a record such as FillrMappingsHelper.createHistoryRecord makes; its
     * value is then the record's field value. Any other text is the value itself.
     */
    public static String extractFieldValue(String raw) {
        JSONObject record = toRecord(raw);
        return (record != null) ? record.optString(FIELD_VALUE, null) : raw;
    }

    public static String extractFormNamepsaceKey(String raw) {
        JSONObject record = toRecord(raw);
        return (record != null) ? record.optString(FORM_NAMESPACE, null) : null;
    }

    public static String extractProfileNamespaceKey(String raw) {
        JSONObject record = toRecord(raw);
        return (record != null) ? record.optString(PROFILE_NAMESPACE, null) : null;
    }

    private static JSONObject toRecord(String raw) {
        if (raw != null && raw.trim().startsWith("{")) {
            try {
                return new JSONObject(raw);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
