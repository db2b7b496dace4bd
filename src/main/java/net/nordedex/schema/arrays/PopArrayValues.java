/*
 * Records how one extension array item maps onto a profile array element inside an enclosing root
 * array, with the flags and parent index needed to build concrete profile paths. Callers set the
 * parent index and flags first. The construct methods then clone the first child of the root or
 * array element, re-index it through alterPathForArrays and splice the resulting paths together.
 * Instances can be copied or sent through a Parcel, which packs the four flags into one boolean
 * array.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

/**
 * Class that represents a mapping between
 * an extension pop array element and profile array element.
 * <p>
 * Class also keeps a data information required to construct a path in profile for
 * a given array item descriptor in extension
 */
public class PopArrayValues implements Parcelable {

    private String extensionKey = null;

    private String profileKey = null;

    private String extensionValue = null;

    private Element arrayElement = null;

    private Element rootElement = null;

    /**
     * Stays -1 until setArrayInArrayParentIndex is called; the copy constructor and the parcel
     * both carry it over.
     */
    private int parentIndex = -1;

    private String arrayParent = null;

    private boolean containsMultipleArrays = false;

    private boolean incrementProfileArray = false;

    private boolean incrementChildArray = false;

    private boolean hasParentIndex = false;

    public PopArrayValues(Parcel in) {

        extensionKey = in.readString();

        profileKey = in.readString();

        extensionValue = in.readString();

        arrayElement = (Element) in.readSerializable();

        rootElement = (Element) in.readSerializable();

        // Parcel.readBooleanArray needs an array of the written length, so both sides use four
        // slots, with each flag in the same slot on both sides.
        boolean arrBool[] = new boolean[4];

        in.readBooleanArray(arrBool);

        incrementProfileArray = arrBool[0];

        incrementChildArray = arrBool[1];

        containsMultipleArrays = arrBool[2];

        hasParentIndex = arrBool[3];

        // parentIndex and then arrayParent follow the flag array, matching the write order.
        parentIndex = in.readInt();

        arrayParent = in.readString();

    }

    public PopArrayValues(String extArrayKey, String profArrayKey, String extVal,
                          Element arrayEle, Element rootEle) {
        extensionKey = extArrayKey;
        profileKey = profArrayKey;
        extensionValue = extVal;
        arrayElement = arrayEle;
        rootElement = rootEle;
    }

    /**
     * Copies field by field; the two Element fields hold the same objects as the source, so
     * changes to those elements show in both copies.
     */
    public PopArrayValues(PopArrayValues anotherArrayValues) {
        extensionKey = anotherArrayValues.extensionKey;
        profileKey = anotherArrayValues.profileKey;
        extensionValue = anotherArrayValues.extensionValue;
        arrayElement = anotherArrayValues.arrayElement;
        rootElement = anotherArrayValues.rootElement;
        incrementProfileArray = anotherArrayValues.incrementProfileArray;
        incrementChildArray = anotherArrayValues.incrementChildArray;
        parentIndex = anotherArrayValues.parentIndex;
        arrayParent = anotherArrayValues.arrayParent;
        containsMultipleArrays = anotherArrayValues.containsMultipleArrays;
        hasParentIndex = anotherArrayValues.hasParentIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(extensionKey);

        dest.writeString(profileKey);

        dest.writeString(extensionValue);

        dest.writeSerializable(arrayElement);

        dest.writeSerializable(rootElement);

        boolean arrBool[] = new boolean[4];

        arrBool[0] = incrementProfileArray;

        arrBool[1] = incrementChildArray;

        arrBool[2] = containsMultipleArrays;

        arrBool[3] = hasParentIndex;

        dest.writeBooleanArray(arrBool);

        dest.writeInt(parentIndex);

        dest.writeString(arrayParent);

    }

    public static final Parcelable.Creator<PopArrayValues> CREATOR = new Parcelable.Creator<PopArrayValues>() {
        @Override
        public PopArrayValues createFromParcel(Parcel source) {
            return new PopArrayValues(source);
        }

        @Override
        public PopArrayValues[] newArray(int size) {
            return new PopArrayValues[size];
        }
    };

    /**
     * Gets the extension key.
     *
     * @return extension key
     */
    public String getExtensionKey() {
        return extensionKey;
    }

    /**
     * Sets the extension key.
     *
     * @param extensionKey extension key
     */
    public void setExtensionKey(String extensionKey) {
        this.extensionKey = extensionKey;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public String getExtValue() {
        return extensionValue;
    }

    public void setExtValue(String extValue) {
        this.extensionValue = extValue;
    }

    /**
     * Sets the flag read back by shouldIncrement; it travels in parcel slot 0.
     */
    public void setIncrementArrayCount(boolean incrementArrays) {
        this.incrementProfileArray = incrementArrays;
    }

    public boolean shouldIncrement() {
        return incrementProfileArray;
    }

    /**
     * Read back by shouldIncrementChild; it travels in parcel slot 1.
     */
    public void setIncrementChildArray(boolean incrementchild) {
        this.incrementChildArray = incrementchild;
    }

    public boolean shouldIncrementChild() {
        return incrementChildArray;
    }

    /**
     * A result of -1 from ProfileManager.extractIndex is reported as 0; any other value passes
     * through unchanged.
     */
    public int getExtensionIndex() {

        int index = ProfileManager.extractIndex(extensionKey);

        return (index == -1) ? 0 : index;
    }

    public Element getArrayElement() {
        return arrayElement;
    }

    public Element getParentArrayElement() {
        return rootElement;
    }

    /**
     * Every construct method passes this index to alterPathForArrays for its copy of the root
     * element's first child.
     */
    public void setArrayInArrayParentIndex(int index) {
        parentIndex = index;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    /**
     * Builds the profile path for extensionKey inside a nested array. Copies of the root element's
     * first child and of the array element's first child are indexed with parentIndex and
     * childIndex through alterPathForArrays, before any path is read; the schema keeps its own.
     */
    public String constructArrayInArrayPath(int childIndex, Schema schema) {

        String finalPath;

        String extChildKey = extensionKey;

        String profArrayParentPath = rootElement.getPathKey();

        // The extension element is used only for its formatted path key, which is the search key
        // inside the re-indexed profile array child.
        Element extChildElement = schema.getElement(extChildKey);

        Element profArrayParentELement = schema.getElement(profArrayParentPath);

        // Both stored elements are looked up again in the schema by path key, so it is the
        // schema's elements whose first children are cloned below.
        Element profArrayParent = schema.getElement(arrayElement.getPathKey());

        Element profRootParentCopy = profArrayParentELement.getFirstChildElement().clone();

        profRootParentCopy.alterPathForArrays(parentIndex);

        String profRootpath = profRootParentCopy.getPathKey();

        Element profArrayParentCopy = profArrayParent.getFirstChildElement().clone();

        profArrayParentCopy.alterPathForArrays(childIndex);

        // findLeafElement searches the re-indexed profile array child for the leaf whose formatted
        // key matches the extension's.
        Element profChildElement = Element.findLeafElement(profArrayParentCopy,
                extChildElement.getFormattedPathKey());

        String profChildPath = profChildElement.getPathKey();

        int length = profChildPath.length();

        // The root child's formatted key length sets how much to drop: for a 40-character child
        // path and a 15-character prefix, characters 15 to 39 are kept and appended to the indexed
        // root path. The child path must be at least that long.
        int lengthToRemove = profRootParentCopy.getFormattedPathKey().length();

        String finalProfAppendPath = profChildPath.substring(lengthToRemove,
                length);

        // The indexed root path takes the place of the dropped prefix, so the leading part carries
        // parentIndex and the appended part comes from the copy indexed with childIndex.
        finalPath = profRootpath + finalProfAppendPath;

        return finalPath;

    }

    /**
     * Method constructs the pop array path.
     * returning it for image fields.
     * This method similar to the above method
     * but used to construct path for images
     *
     * @param childIndex extension child index in array
     * @param schema
     * @return profile path for extension
     */
    public String constructImagePath(int childIndex, Schema schema) {

        String finalPath;

        String extChildKey = extensionKey;

        String profArrayParentPath = rootElement.getPathKey();

        Element extChildElement = schema.getElement(extChildKey);

        Element profArrayParentELement = schema.getElement(profArrayParentPath);

        Element profArrayParent = schema.getElement(arrayElement.getPathKey());

        Element profRootParentCopy = profArrayParentELement.getFirstChildElement().clone();

        profRootParentCopy.alterPathForArrays(parentIndex);

        String profRootpath = profRootParentCopy.getPathKey();

        Element profArrayParentCopy = profArrayParent.getFirstChildElement().clone();

        profArrayParentCopy.alterPathForArrays(childIndex);

        Element profChildElement = Element.findLeafElement(profArrayParentCopy,
                extChildElement.getFormattedPathKey());

        // This is the one step that differs from constructArrayInArrayPath: taking the leaf's
        // parent path makes the result end at the parent rather than at the leaf itself.
        String profChildPath = profChildElement.getParentPathKey();

        int length = profChildPath.length();

        // The same root prefix length is trimmed here; the parent path must be at least that long,
        // or substring throws.
        int lengthToRemove = profRootParentCopy.getFormattedPathKey().length();

        String finalProfAppendPath = profChildPath.substring(lengthToRemove,
                length);

        finalPath = profRootpath + finalProfAppendPath;

        return finalPath;
    }

    /**
     * Builds the path of the array element itself under the indexed root: the root's first child
     * is re-indexed with parentIndex, that many leading characters are cut from arrayElement's
     * formatted key, and the remainder is appended to the indexed root path. Unlike the two
     * methods above, it uses the stored elements directly, with no schema lookups.
     */
    public String constructPathCount() {

        Element profArrayParentRootCopy = rootElement
                .getFirstChildElement().clone();

        String profArrayKey = arrayElement.getFormattedPathKey();

        profArrayParentRootCopy.alterPathForArrays(parentIndex);

        int length = profArrayParentRootCopy.getFormattedPathKey().length();

        String lefString = profArrayKey.substring(length);

        // concat to ge again final path
        String finaLPath = profArrayParentRootCopy.getPathKey() + lefString;

        return finaLPath;

    }

    /**
     * Returns only the indexed root path, the same prefix constructPathCount starts with; while
     * parentIndex is still -1, that is the value handed to alterPathForArrays.
     */
    public String constructParentPath() {

        Element profArrayParentRootCopy = rootElement
                .getFirstChildElement().clone();

        profArrayParentRootCopy.alterPathForArrays(parentIndex);

        String finaLPath = profArrayParentRootCopy.getPathKey();

        return finaLPath;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean containsMultipleArrays() {

        return containsMultipleArrays;
    }

    /**
     * This setter shares its getter's name and is told apart only by its boolean argument.
     */
    public void containsMultipleArrays(boolean multipleArrays) {
        containsMultipleArrays = multipleArrays;
    }

    public boolean isHasParentIndex() {
        return hasParentIndex;
    }

    public void setHasParentIndex(boolean hasParentIndex) {
        this.hasParentIndex = hasParentIndex;
    }
}
