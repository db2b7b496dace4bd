/*
 * Maps schema Element trees onto a flat key-value profile store. Store keys are dot-separated
 * paths with bracketed array indices. Each array keeps two entries under its parent path: a
 * ".Count" value, raised by one on every add, and a ".All" comma-separated list of live indices.
 * Adding appends Count-1 to the list, while removing rewrites the list without that index and
 * leaves Count as it is. Read helpers clone schema elements, re-index their paths to stored
 * children and read values at those paths. The populate methods compare a primary-key value with
 * the primary keys of stored children to choose the child a field is written to, and record that
 * choice as PopArrayValues entries keyed by path.
 */
package net.nordedex.schema;

import android.content.Context;
import android.util.Log;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.utilities.SchemaTranslation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.nordedex.ProfileStoreInterface;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.arrays.PopArrayGroupedElements;
import net.nordedex.schema.arrays.PopArrayProfileSelection;
import net.nordedex.schema.arrays.PopArrayValues;

/*
 * ProfileManager is used as an interface between the {ProfileStoreInterface} and the {Element}.
 * This class contains several static final String fields that are used to construct the paths
 * under which profile data is stored.
 */
public class ProfileManager {
    private static final String TAG = "ProfileManager";

    public static final String KEY_UNCATEGORIZED = "Details";

    /**
     * Suffix added to an array's parent path to hold how many children have been added; a parent
     * path "A.B" gives "A.B.Count", whose value is a decimal string.
     */
    public static final String COUNT = ".Count";
    /**
     * Suffix added to an array's parent path to hold the live child indices as a comma-separated
     * string, for example "0,2,3" after index 1 was removed from four children.
     */
    public static final String ALL = ".All";

    /**
     * All reads, writes and deletes in this class go through this store, except where a method
     * takes its own store as a parameter.
     */
    private ProfileStoreInterface   profileStore;

    public ProfileManager(ProfileStoreInterface profileStore) {
        this.profileStore = profileStore;
    }

    /*
     * This method is static and used to extract an index from a given path.
     * The regular expression matches with a group between [ and ], ignoring other braces that are non-matured.
     * This will return the group as an int. If there isn't a group available, it either has no index or has
     * non-matured braces. It will return a -1 meaning no group available.
     */
    public static int extractIndex(String path) {
        // The lazy group stops at the first "]", and find() is called only once, so only the first
        // bracket counts: "A.B[3].C[5]" gives 3. A path with no brackets gives -1. Non-numeric
        // bracket content such as "[x]" makes parseInt throw NumberFormatException.
        Pattern         pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher         matcher = pattern.matcher(path);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    /*
     * This method removes the array indices and a trailing dot from a path key.
     */
    public static String getFormattedPathKey(String pathKey) {
        if (pathKey != null) {
            // Every "[digits]" is removed, along with a single trailing dot, so "A.B[2].C[0]."
            // becomes "A.B.C". The empty last alternative matches only the empty string and
            // removes nothing.
            return pathKey.replaceAll("\\[\\d+\\]" + "|" + "\\.$" + "|", "");
        }
        return null;
    }

    /**
     * Only bracketed digit runs are rewritten, so a path with no brackets comes back unchanged for
     * any non-negative index.
     */
    public static String replaceIndex(String path, int index) {
        if (index >= 0) {
            // Every bracketed index is replaced: "A.B[0].C[0]" with 2 gives "A.B[2].C[2]", "A[12]"
            // with 3 gives "A[3]". A negative index returns null.
            return path.replaceAll("\\[\\d+\\]", "[" + index + "]");
        }
        return null;
    }


    /*
     * This method pre-fills the name or nickname field of a newly added array child.
     */

    private void preFillFirstAndLastName(String pathKey, int count, int elementsCount) {
        // count is the array's new Count, so count - 1 is the index of the child just added.
        // elementsCount is the number of commas in the new ".All" list, so elementsCount + 1 is
        // the number of live children. The path checks use contains, so a path key matches here
        // whatever indices it carries.
        String arrayChildPathKey = pathKey;

        if (arrayChildPathKey != null) {
            if (arrayChildPathKey.contains("CreditCards.CreditCard") || arrayChildPathKey.contains("IdentificationDetails.Licenses.License") || arrayChildPathKey.contains("IdentificationDetails.Passports.Passport")) {
                String firstName = profileStore.getData("PersonalDetails.FirstName");
                String lastName = profileStore.getData("PersonalDetails.LastName");
                StringBuilder sb = new StringBuilder();
                // A missing name part is replaced by an empty string. "Ann" with no last name
                // gives "Ann ", and two missing parts give a single space, which the trim check
                // below rejects so nothing is written.
                sb.append(firstName != null ? firstName : "").append(" ").append(lastName != null ? lastName : "");

                String name = sb.toString();
                if (name.trim().length() > 0) {

                    if (arrayChildPathKey.contains("CreditCards.CreditCard")) {
                        // The target index comes from count rather than from the path key. With
                        // Count raised to 3, the name goes to
                        // "CreditCards.CreditCard[2].NameOnCard".
                        String passPath = "CreditCards.CreditCard[{index}].NameOnCard".replace("{index}", Integer.toString(count - 1));
                        profileStore.setData(passPath, name);
                    }

                    if (arrayChildPathKey.contains("IdentificationDetails.Licenses.License")) {
                        String passPath = "IdentificationDetails.Licenses.License[{index}].Name".replace("{index}", Integer.toString(count - 1));
                        profileStore.setData(passPath, name);
                        Log.d("pop_generic", passPath + "|" + name);
                    }

                    if (arrayChildPathKey.contains("IdentificationDetails.Passports.Passport")) {
                        String passPath = "IdentificationDetails.Passports.Passport[{index}].Name".replace("{index}", Integer.toString(count - 1));
                        profileStore.setData(passPath, name);
                    }
                }
            } else if (arrayChildPathKey.contains("Passwords.Password")) {
                // The nickname number is the live child count, not the index. If the list was
                // "0,2" before index 3 was added, it is now "0,2,3" with two commas, so the child
                // at index 3 is named "Password 3".
                String passPath = "Passwords.Password[{index}].NickName".replace("{index}", Integer.toString(count - 1));
                profileStore.setData(passPath, "Password " + Integer.toString(elementsCount + 1));
            } else if (arrayChildPathKey.contains("Usernames.Username")) {
                String usrPath = "Usernames.Username[{index}].NickName".replace("{index}", Integer.toString(count - 1));
                profileStore.setData(usrPath, "Username " + Integer.toString(elementsCount + 1));
            }
        }
    }

    /**
     * This String form takes the parent path itself. The public Element overload derives the same
     * key from the element's parent path key.
     */
    private String getArrayElementCountPath(String path) {
        return path + COUNT;
    }

    /**
     * Only the element argument is passed on, so the deletion covers the element's descendants.
     */
    private void deleteProfileData(Element rootElement, Element element, Context context) {
        deleteProfileData(element, context);

    }

    /**
     * This walks depth-first. A child with children is emptied first, then its own key and the
     * ".Count" under its parent path are deleted. Leaves lose their key and that count, and leaves
     * whose key contains "ImageData" also have the saved image file removed. Null children are
     * skipped, and the element passed in keeps its own key.
     */
    private void deleteProfileData(Element element, Context context) {
        List<Element> childElements = element.getChildElements();
        for(int i=0; i<childElements.size(); i++) {
            Element child = childElements.get(i);
            if(child != null && child.hasChildElements()) {
                deleteProfileData(child, context);
                profileStore.deleteData(child.getPathKey());
                // This key is the child's parent path plus ".Count", so counters of nested arrays
                // are removed together with their data.
                profileStore.deleteData(getArrayElementCountPath(child));
            }else if(child != null && child.getPathKey() != null){
                profileStore.deleteData(child.getPathKey());

                profileStore.deleteData(getArrayElementCountPath(child));

                //Delete image from saved files
                if (child.getPathKey().contains("ImageData"))
                    HelperFunctions.deleteImage(context, child.getPathKey());
            }
        }
    }

    /**
     * This builds the two address-line keys at the first index in key.
     * "AddressDetails.Address[2].City" queues "AddressDetails.Address[2].AddressLine1" and
     * "...AddressLine2", and keys already in the list are not added twice. A key without brackets
     * gives index -1, so the keys carry "[-1]". Any exception, such as a non-numeric bracket, is
     * printed and swallowed.
     */
    private void deleteAddress1And2(ArrayList<String> keysToDelete, String key){
        try{
            int index = extractIndex(key);
            String pathKey1= String.format(Locale.US, "AddressDetails.Address[%1$d].AddressLine1", index);
            if(!keysToDelete.contains(pathKey1))
                keysToDelete.add(pathKey1);
            String pathKey2= String.format(Locale.US, "AddressDetails.Address[%1$d].AddressLine2", index);
            if(!keysToDelete.contains(pathKey2))
                keysToDelete.add(pathKey2);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A missing ".Count" value gives 0. A stored value that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    private int getProfileElementCount(Element element) {
        String countPath = getArrayElementCountPath(element);
        String count     = profileStore.getData(countPath);
        int     ret      = 0;

        if(count != null) {
            ret = Integer.parseInt(count);
        }

        return ret;
    }

    /**
     * The first list entry is the nearest array and the second is the array that encloses it. The
     * method finds the enclosing child whose stored primary key equals the incoming one and
     * records a pair that targets that child without raising its count. When no child matches, it
     * records a pair that raises the count instead. The method always returns null, so its only
     * result is what it puts into pairs.
     */
    private String multipleArraysInNamespace(ArrayList<Element> arrayInArrayElements, Element fieldElement, String path, Map<String, String> primaryKeys, LinkedHashMap<String, PopArrayValues> pairs) {
        // Clones keep the path rewriting below from changing the elements held in the list.
        Element parent          = arrayInArrayElements.get(0).clone();
        Element child           = arrayInArrayElements.get(1).clone();
        String  namespace       = child.getFirstChildElement().getFormattedPathKey();
        int     indexPosition   = 0;

        // The head is the enclosing namespace plus three characters, which covers "[n]" for a
        // one-digit n. With namespace "A.Items.Item", "A.Items.Item[4].Sub.S[1].X" gives head
        // "A.Items.Item[4]" and index 4. A two-digit index such as "[12]" leaves a head ending in
        // "1", so indexPosition stays 0.
        if(path.length() > namespace.length() + 3) {
            String head = path.substring(0, namespace.length() + 3);

            if(head != null && head.endsWith("]")) {
                indexPosition = ProfileManager.extractIndex(head);
            }
        }

        Element children    = getChildElement(child, indexPosition, false);
        Element primaryKey  = Element.findPrimaryKeyPath(children);
        String primaryPath  = null;

        // -1 is reached only when the head ends with "]" but contains no "[", and then the
        // unindexed primary key path is looked up.
        if(indexPosition == -1) {
            primaryPath = primaryKey.getFormattedPathKey();
        } else {
            primaryPath = primaryKey.getPathKey();
            primaryPath = replaceIndex(primaryPath, indexPosition);
        }

        ArrayList<Element> elements = readAllArrayElemetsForNameSpace(child.getFirstChildElement());
        String profileValue = getPrimaryKeyValue(primaryKeys, primaryPath);

        if(profileValue != null && elements != null) {
            // Stored primary key values are compared case-insensitively, so "home" in the incoming
            // data matches a stored "Home".
            for(Element element : elements) {
                Element primaryElement  = Element.findPrimaryKeyPath(element.clone());
                String  ppathKey        = primaryElement.getPathKey();
                String  value           = null;

                if(ppathKey != null) {
                    value = profileStore.getData(ppathKey);
                }

                if(value != null && value.equalsIgnoreCase(profileValue)) {
                    if(pairs != null) {
                        Element reentry = parent.getFirstChildElement();

                        // The inner array is always targeted at index 0 here. Which child actually
                        // receives the value is carried by the flags and parent index set on the
                        // pair.
                        reentry.alterPathForArrays(0);

                        Element found  = Element.findLeafElement(reentry, fieldElement.getFormattedPathKey());
                        int     parentIndex = 0;

                        if(found != null) {
                            PopArrayValues pair = new PopArrayValues(path, found.getPathKey(), null, parent, child);
                            pair.setIncrementArrayCount(false);
                            pair.setIncrementChildArray(true);
                            pair.containsMultipleArrays(true);

                            if(ppathKey != null) {
                                // The parent index is the matched stored child's index, taken from
                                // its primary key path, and not the index in the incoming path.
                                parentIndex = extractIndex(ppathKey);
                            }

                            pair.setArrayInArrayParentIndex(parentIndex);
                            pair.setHasParentIndex(true);

                            // A pair already recorded for this path is never replaced, so the
                            // first decision for a path wins.
                            if(pairs != null && !pairs.containsKey(path)) {
                                pairs.put(path, pair);
                                // Returning here keeps the fallback below from also recording a
                                // pair that would raise the enclosing array's count.
                                return null;
                            }
                        }
                    }
                }
            }
        }

        // This fallback is reached when nothing matched. Its pair raises both the enclosing array
        // count and the inner array count.
        if(fieldElement != null) {
            Element reentry = parent.getFirstChildElement();
            reentry.alterPathForArrays(0);

            Element found = Element.findLeafElement(reentry, fieldElement.getFormattedPathKey());

            if(found != null) {
                PopArrayValues pair = new PopArrayValues(path, found.getPathKey(), null, parent, child);
                pair.setIncrementArrayCount(true);
                pair.setIncrementChildArray(true);
                pair.containsMultipleArrays(true);
                int parentIndex = 0;

                String itemNamespace = child.getFirstChildElement().getFormattedPathKey();
                // When the path is not longer than the namespace plus three characters,
                // setArrayInArrayParentIndex is not called on this pair.
                if(path.length() > itemNamespace.length() + 3) {
                    String head = path.substring(0, itemNamespace.length() + 3);

                    if(head != null && head.endsWith("]")) {
                        parentIndex = ProfileManager.extractIndex(head);
                    }

                    pair.setArrayInArrayParentIndex(parentIndex);
                }

                if(pairs != null && !pairs.containsKey(path)) {
                    pairs.put(path, pair);
                }
            }
        }

        return null;
    }


    /*
     * Copies the values of the given elements into the leaves of the child element
     * whose formatted path keys match.
     */

    private void assignElement(Element child, Element parent, ArrayList<Element> elements) {
        // This recurses down to the leaves, and the parent argument serves only as the recursion's
        // own argument. Each leaf takes the value of every element whose formatted key equals its
        // own, so with several matches the last one in the list wins.
        if(child.hasChildElements()) {
            for(Element _child : child.getChildElements()) {
                assignElement(_child, child, elements);
            }
        } else {
            for(Element _child : elements) {
                String key = _child.getFormattedPathKey();
                String   myKey = child.getFormattedPathKey();

                if (key.equals(myKey)) {
                    child.setElementValue(_child.getElementValue());
                }
            }
        }
    }

    /**
     * A non-recursive leaf whose stored value exists but is blank or whitespace is replaced by the
     * schema element at the same path key. getRelevantData then recurses into whatever children
     * that element has. Any other element is returned unchanged.
     */
    private Element restoreChildElements(ProfileStoreInterface profileStore, Element element, Schema schema) {
        if(!element.hasChildElements()) {
            // getData is called twice with the same key, and the blank test runs only when the
            // first call returns non-null.
            if(element.isNonRecursiveType() && profileStore.getData(element.getPathKey()) != null && profileStore.getData(element.getPathKey()).trim().equals("")) {
                element = schema.getElement(element.getPathKey());
            }
        }
        return element;
    }


    /*
     * Every field in the form will have a unique key assigned to them. This key is in the form of a
     * String. Every deeper namespace that is separated by a "." has it's own key that links it to
     * other fields in the same namespace. The methods below iterate through these elements
     * and copy the profile values into the matching fields.
     */

   private void iterateThroughElements(Element rootElement, Element newEle) {
        // Only leaves of newEle are used. For each one, the first leaf in rootElement with the
        // same formatted key receives the stored value at newEle's indexed path, which may be
        // null, and records that path as its profile path.
        List<Element> children = newEle.getChildElements();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                iterateThroughElements(rootElement, children.get(i));
            }
        } else {
            Element found = Element.findLeafElement(rootElement, newEle.getFormattedPathKey());

            if (found != null) {
                String data = profileStore.getData(newEle.getPathKey());
                found.setProfilePath(newEle.getPathKey());
                found.setElementValue(data);
            }
        }
    }


    /**
     * This deletes the data under element. It then rewrites the ".All" list under rootElement's
     * parent path without rootElement's first bracket index and returns how many indices remain.
     * With "0,1,2" and a root key "X.Item[1]", the list becomes "0,2" and 2 is returned. Count is
     * not changed.
     */
    public int removeProfileData(Element element, Element rootElement, boolean shouldSave, Context context) {
        element.getFirstChildElement().clone();
        deleteProfileData(element, rootElement, context);
        // A root key without brackets gives -1, which matches no index, so the list is rewritten
        // unchanged.
        int position = extractIndex(rootElement.getPathKey());

        // rebuild the list of array elements without the removed position.

        int[] array = getAllArrayElements(rootElement);
        StringBuilder builder = new StringBuilder();
        int size = 0;
        for(int i : array) {
            if(i != position) {
                if(builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(i);
                size++;
            }
        }

        String line = builder.toString();
        String path = rootElement.getParentPathKey() + ProfileManager.ALL;
        profileStore.setData(path, line);

        if(shouldSave) {
            profileStore.store();
        }
        return size;
    }

    /*
     * This method adds a element namespace to the profile. At this point, the namespace should already
     * be filled out with any data that we wish to save.
     */

    public int addNamespaceToProfile(Element templateElement, boolean shouldSave) {
        // When saving, load runs before any read or write, and store runs after the last write.
        if(shouldSave) {
            profileStore.load();
        }

        Element firstElement = templateElement.getFirstChildElement();
        int count = 0;

        // Returning -1 happens before anything is written, so a template without children leaves
        // Count and the list untouched.
        if (firstElement == null) {
            Log.e(getClass().toString(), "Ciritical error, could not find element");
            return -1;
        }

        // Count is written under the first child's parent path. The ".All" list below is written
        // under the template's own path key.
        String countPath = getArrayElementCountPath(firstElement);
        int currentCount    = getProfileElementCount(firstElement) + 1;
        profileStore.setData(countPath, String.valueOf(currentCount));

        String path = templateElement.getPathKey() + ALL;
        String all  = profileStore.getData(path);

        if(all == null) {
            all = "";
        }

        StringBuilder  builder = new StringBuilder(all);

        if(builder.length() > 0) {
            builder.append(",");
        }

        // The new index is the old Count. If Count was "2" and the list "0,1", Count becomes "3",
        // the list becomes "0,1,2", and 3 is returned, so callers get the new count and the new
        // index is that value minus one.
        count = currentCount - 1;
        builder.append(count);

        String _all = builder.toString();
        profileStore.setData(path, _all);
        // The list is non-empty at this point, so the number of commas is the live child count
        // minus one.
        int elementsCount = GeneralUtilities.countMatches(_all, ",");
        preFillFirstAndLastName(firstElement.getPathKey(), currentCount, elementsCount);
        if(shouldSave) {
            profileStore.store();
        }
        return currentCount;
    }

    /**
     * Public Element form of the count key: the element's parent path plus ".Count".
     */
    public String getArrayElementCountPath(Element element) {
        return element.getParentPathKey() + ProfileManager.COUNT;
    }

    /**
     * An element is resolved to its parent path, so a child element yields the indices of the
     * array that holds it.
     */
    public int[] getAllArrayElements(Element element) {
        return getAllArrayElements(element.getParentPathKey());
    }

    /**
     * This parses the live index list. When ".All" is missing, it first builds "0,...,Count-1" and
     * writes it back, so even read paths can change the store. A Count of "3" writes "0,1,2".
     * Empty segments are skipped, so "" gives an empty array and "0,,2" gives [0, 2]. A
     * non-numeric segment makes parseInt throw.
     */
    public int[] getAllArrayElements(String path) {
        String allPath = path + ALL;
        String all    = profileStore.getData(allPath);

        if(all == null) {
            int count        = getProfileElementCount(path);
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < count; i++) {
                if(builder.length() > 0) {
                    builder.append(",");
                }

                builder.append(i);
            }

            all = builder.toString();
            profileStore.setData(allPath, all);
        }

        String[]     elements = all.split(",");
        ArrayList<String> elems    = new ArrayList<String>();

        for(String s : elements) {
            if(s.length() > 0) {
                elems.add(s);
            }
        }

        // return an int array
        int[] ret = new int[elems.size()];

        for(int i = 0; i < elems.size(); i++) {
            ret[i] = Integer.parseInt(elems.get(i));
        }

        return ret;
    }

    /**
     * Array elements get stored in a comma delimited string to denote their place in the profile.
     * This method figures out if the element does in fact exist with in that string.
     */
    public boolean elementIndexExistInProfile(Element ele, int i) {
        int[]   array = getAllArrayElements(ele.getParentPathKey());
        boolean exist = false;

        for(int j : array) {
            if(j == i) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * Clear array element data from profile
     */
    public void clearAllDataForArray(Element rootNamespace) {
        if(rootNamespace == null) {
            return;
        }

        Properties allData         =  profileStore.getAllProperties();
        Iterator<Object> keys       = allData.keySet().iterator();
        String path                 = rootNamespace.getPathKey();
        ArrayList<String> keysToDelete  = new ArrayList<>();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (key.contains(path)) {
                keysToDelete.add(key);
            }
            if(rootNamespace.isAddress())
                deleteAddress1And2(keysToDelete,key);
        }

        // Keys are collected first and deleted after the loop, so the store is not changed while
        // its key set is being iterated.
        for (String key : keysToDelete) {
            profileStore.deleteData(key);
        }
        profileStore.store();
    }

    /**
     * String form: the path is the array's parent path, and a missing count reads as 0.
     */
    public int getProfileElementCount(String path) {
        String countPath = getArrayElementCountPath(path);
        String count     = profileStore.getData(countPath);
        int     ret      = 0;

        if(count != null) {
            ret = Integer.parseInt(count);
        }

        return ret;
    }

    /**
     * This uses the first live index, which need not be 0. With "2,5", the clone is re-indexed to
     * 2. It returns null when the list is empty.
     */
    public Element readFirstArrayElement(Element element) {
        int[]    array = getAllArrayElements(element);
        Element ret      = null;

        if(array.length > 0) {
            int  i  = array[0];
            ret     = element.clone();
            ret.alterPathForArrays(i);
        }

        return ret;
    }

    /**
     * Each clone gets its position in the list and the stored index in its path. "0,3" yields two
     * clones, at positions 0 and 1, with paths at indices 0 and 3.
     */
    public ArrayList<Element> readAllArrayElemetsForNameSpace(Element element) {
        ArrayList<Element>    paths      = new ArrayList<Element>();
        int[]           positions = getAllArrayElements(element);

        for(int i = 0; i < positions.length; i++) {
            Element clone = element.clone();
            clone.setPosition(i);
            clone.alterPathForArrays(positions[i]);
            paths.add(clone);
        }

        return paths;
    }

    /**
     * Returns the stored count of the array the provided element belongs to.
     * If no count is stored, return 0.
     */
    public int getArrayElementCount(Element element) {
        String  path  = getArrayElementCountPath(element);
        String  count = profileStore.getData(path);

        if(count != null) { return Integer.parseInt(count); }
        else              { return 0; }
    }

    /**
     * Returns a child element given a path and a parent element. If the parent is array element,
     * then the path should be used to determine the place to pull out a child.
     */
    public Element getChildOfArray(Element array, String path, Element child) {
        // The first child is re-indexed to the path's first bracket index, -1 when the path has
        // none, and searched for a leaf with the child's formatted key. Non-array input gives
        // null.
        if(array != null && array.isArrayElement()) {
            Element first = array.getFirstChildElement();
            int     index = extractIndex(path);

            first.alterPathForArrays(index);
            Element ret = Element.findLeafElement(first, child.getFormattedPathKey());
            return ret;
        }
        return null;
    }

    /**
     * This method will take a path and walk up the schema structure from it. If an element on the way
     * is an array element, it is returned. Otherwise the last element reached (or null) is returned.
     */
    public Element isFieldArrayElement(Schema profile, String key) {
        // This starts at the schema element for the index-free path and steps up one parent per
        // dot-separated segment, returning the first array element it meets. For "A.B[2].C", it
        // tests C, then B, and then returns A without testing it. That untested final element is
        // why callers check isArrayElement on the result.
        String path  = getFormattedPathKey(key);
        int     count = 0;
        Element ret   = null;

        if(path != null) {
            String[] elements = path.split("\\.");
            count = elements.length;
            ret    = profile.getElement(path);
        } else {
            return ret;
        }

        if(ret != null) {
            for(int i = 1; i < count; i++) {
                if(ret != null) {
                    if(ret.isArrayElement()) {
                        return ret;
                    } else {
                        ret            = profile.getElement(ret.getFormattedParentPathKey());
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Will recursively search to find a match with a given path. If a child does not exist, then it will return null.
     */
    public Element findChildElementRecursively(Element element, String path) {
        // The walk is depth-first. Only leaves are compared, after indices are removed from both
        // keys, so an element with children is never returned. The first matching leaf wins.
        String pk  = getFormattedPathKey(path);
        Element ret = null;

        if(element != null && element.hasChildElements()) {
            for(Element child : element.getChildElements()) {
                ret = findChildElementRecursively(child, path);

                if(ret != null) {
                    break;
                }
            }
        } else {
            if(element != null && element.getFormattedPathKey().equals(pk)) {
                return element;
            }
        }

        return ret;
    }

    /**
     * This walks up from the path's schema element once per segment and collects every array
     * element met, nearest first. getDataFromProfile needs at least two entries, an inner array
     * and the array enclosing it, before it handles nested arrays.
     */
    public ArrayList<Element> isFieldArrayInArrayElement(Schema profile, String key) {
        String   path = getFormattedPathKey(key);
        ArrayList<Element> ret  = new ArrayList<Element>();

        if(path != null) {
            String[] elements = path.split("\\.");
            Element  currentElement   = profile.getElement(path);

            if(currentElement != null) {
                for(String element : elements) {
                    if(currentElement != null) {
                        if(currentElement.isArrayElement()) {
                            Element child = currentElement;
                            currentElement = profile.getElement(currentElement.getFormattedParentPathKey());

                            ret.add(child);
                        } else {
                            currentElement = profile.getElement(currentElement.getFormattedParentPathKey());
                        }
                    }
                }
            }
        }

        return ret;
    }

    /*
     * This method maps elements from the extension datastore to the profile.
     */

    public String mapElementsFromExtentionToProfile(ProfileStoreInterface extensionData, String startNode, Element containsValue) {
        // Keys with an index are read from the extension store as they are. For an unindexed key,
        // the first child's path inside the key is replaced by that path rewritten through
        // Element.appendIndex with index 0, so the first entry's value is read for the original
        // field. An unindexed key whose element has no children gives null.
        String returnNode;
        int index = extractIndex(startNode);
        if (index== -1 && containsValue!=null){
            if(containsValue.hasChildElements()) {
                Element firstChild = containsValue.getFirstChildElement();
                String pathKey = Element.appendIndex(firstChild.getPathKey(), 0, false);
                //get the right value but map it to the original
                returnNode = extensionData.getData(startNode.replace(firstChild.getPathKey(), pathKey));
            }else
                returnNode = null;
        }else
            returnNode = extensionData.getData(startNode);

        return returnNode;
    }

    /**
     * For each array field in keys, this tracks the highest index+1 seen per array, with unindexed
     * keys counting as 1. It loads the stored children of arrays for which the extension data
     * holds a value.
     */
    public PopArrayProfileSelection getProfileSelection(ProfileStoreInterface dataStore, Schema schema, ArrayList<String> keys) {
        Map<String, ArrayList<Element>> elementsWithValues = new LinkedHashMap<>();
        Map<String, Integer> elementsCount  = new LinkedHashMap<>();

        for(String key : keys) {
            Element arrayElement = isFieldArrayElement(schema, key);

            if(arrayElement != null && arrayElement.isArrayElement()) {
                String data = mapElementsFromExtentionToProfile(dataStore, key, arrayElement);
                // Keys "Cards.Card[0].Num" and "Cards.Card[1].Num" leave 2 for that array. Such an
                // array is then dropped below unless the profile holds three or more cards.
                int position = extractIndex(key) == -1 ? 1 : extractIndex(key) + 1;

                if(!elementsCount.containsKey(arrayElement.getPathKey())) {
                    elementsCount.put(arrayElement.getPathKey(), position != -1 ? position: 1);
                }else {
                    int currentPos = elementsCount.get(arrayElement.getPathKey());
                    elementsCount.put(arrayElement.getPathKey(), position < currentPos ? currentPos : position);
                }

                if(data != null) {
                    if(!elementsWithValues.containsKey(arrayElement.getPathKey())) {
                        elementsWithValues.put(arrayElement.getPathKey(), readAllArrayElemetsForNameSpace(arrayElement.getFirstChildElement()));
                    }
                }
            }
        }
        Set<String> keySet = elementsCount.keySet();
        for(String k : keySet){
            int count = elementsCount.get(k);
            ArrayList<Element> elements = elementsWithValues.get(k);
            // Only arrays with more stored children than incoming entries are kept, and these are
            // the cases where the caller must pick which stored child to use.
            if(elements!=null && elements.size() <= count) {
                elementsWithValues.remove(k);
            }
        }
        return new PopArrayProfileSelection(elementsWithValues, elementsCount);
    }

    /*
     * This method is used to extract a child element regardless of its type [Array, Normal].
     * In some cases, we may want to force the element pathKeys to change. This will result in one of the actual array children forcing a change in its pathKeys.
     */

    public Element getChildElement(Element fieldArray, int position, boolean force) {
        // The clone keeps the schema element unchanged. A negative position without force leaves
        // the first child's path unindexed, while force passes even a negative position to
        // alterPathForArrays.
        Element rootNamespace   = fieldArray.clone().getFirstChildElement();

        if(position >= 0 || force) {
            rootNamespace.alterPathForArrays(position);
        }
        return rootNamespace;
    }

    /*
     * This method finds the nested child element for the key and rewrites its path
     * with the indices of the outer and inner arrays.
     */

    public Element constructArrayPath(Element fieldArray, Element updatedArray, String key, int primaryIndex, int secondaryIndex) {
        // This finds the leaf for key inside the inner array and rewrites its path and parent path
        // to carry the outer index and then the inner index. The given indices are used only when
        // the key is no longer than the outer child's path plus three characters.
        BaseSchema   schema      = profileStore.getSchema();
        Element element     = schema.getElement(key);
        Element parent      = schema.getElement(fieldArray.getPathKey()).getFirstChildElement();
        Element updated     = schema.getElement(updatedArray.getPathKey());

        // With an outer child path "A.Item", "A.Item[2].Subs.Sub[1].X" splits into head
        // "A.Item[2]", giving 2, and tail ".Subs.Sub[1].X", giving 1. A head not ending in "]"
        // gives 0, and a tail without brackets gives 0.
        if(key.length() > parent.getPathKey().length() + 3) {
            String head = key.substring(0, parent.getPathKey().length() + 3);
            String tail = key.substring(parent.getPathKey().length() + 3, key.length());

            if(head != null && head.endsWith("]")) {
                primaryIndex = extractIndex(head);
            } else {
                primaryIndex = 0;
            }

            if(tail != null) {
                if(extractIndex(tail) == -1) {
                    secondaryIndex = 0;
                } else {
                    secondaryIndex = extractIndex(tail);
                }
            }
        }

        parent.alterPathForArrays(primaryIndex);
        String pathKey = parent.getPathKey();

        Element first    = updated.getFirstChildElement();
        first.alterPathForArrays(secondaryIndex);
        Element found = Element.findLeafElement(first, element.getFormattedPathKey());

        if(found != null) {
            String childKey = found.getPathKey();
            String pKey     = found.getParentPathKey();
            // The leading characters are cut to the length of the outer child's formatted path and
            // replaced by its indexed path, so the result starts with the outer index.
            String item     = pathKey + childKey.substring(parent.getFormattedPathKey().length(), childKey.length());
            String parentKey = pathKey + pKey.substring(parent.getFormattedPathKey().length(), pKey.length());

            found.setParentPathKey(parentKey);
            found.setPath(item);
        }

        return found;
    }

    /**
     * The first element is passed as the inner array and the second as the outer one, and both
     * start from index 0 unless the key sets them. An empty list gives null.
     */
    public Element getObjectWithIndex(ArrayList<Element> elements, Element fieldElement, String pathKey) {
        if(elements.size() <= 0) {
            return null;
        }

        Element keyElements    = elements.get(0).clone();
        Element valueElements  = elements.get(1).clone();
        return constructArrayPath(valueElements, keyElements, pathKey, 0, 0);
    }

    /**
     * This returns {path, value} for the stored array child whose primary key value equals the
     * incoming one, and records a pair for that child. With no match, it records a pair that adds
     * a child at index 0 and returns null. A namespace without its own primary key is treated as a
     * possible array inside an array.
     */
    public String[] getDataFromProfile(Element keyElement, String key, String primaryKeyName, Element fieldElement, Map<String, String> primaryKeys, LinkedHashMap<String, PopArrayValues> populateGroups) {
        if(keyElement == null || keyElement.getFirstChildElement() == null) {
            return null;
        }

        // read all values
        ArrayList<Element> elements = readAllArrayElemetsForNameSpace(keyElement.getFirstChildElement());

        // A blank primary key name ends the lookup without recording a pair.
        if(primaryKeyName == null || primaryKeyName.trim().equals("")) {
            return null;
        }

        //attempts to match the key
        String primaryKey   = null;
        int    index        = extractIndex(key);
        Element children     = getChildElement(keyElement, index, false);
        Element primaryElement = Element.findPrimaryKeyPath(children);

        if(primaryElement == null) {
            // the key may belong to an array nested inside another array
            ArrayList<Element> arrayInArrayElements = isFieldArrayInArrayElement(profileStore.getSchema(), key);

            if(arrayInArrayElements.size() > 1) {
                multipleArraysInNamespace(arrayInArrayElements, fieldElement, key, primaryKeys, populateGroups);
            }
            return null;
        }

        primaryKey = null;
        if (primaryElement != null) {
            // An unindexed key looks up the formatted primary key path. An indexed key sets every
            // bracket in the primary key path to the key's index, so "Cards.Card[0].Type" with
            // index 1 becomes "Cards.Card[1].Type".
            if(index == -1) {
                primaryKey = primaryElement.getFormattedPathKey();
            } else {
                primaryKey = primaryElement.getPathKey();
                primaryKey = replaceIndex(primaryKey, index);
            }
        }

        String primaryKeyValue = null;

        if(primaryKey != null) {
            primaryKeyValue = getPrimaryKeyValue(primaryKeys, primaryKey);
        }

        if(primaryKeyValue != null && elements != null) {
            // Each stored child is matched through its field leaf. That leaf's index re-targets
            // the child's primary key path, and the stored primary key value is compared
            // case-insensitively.
            for(Element _element : elements) {
                String value = null;
                Element primaryKeyElement = Element.findPrimaryKeyPath(_element);
                Element profileKey  = Element.findLeafElement(_element, fieldElement.getFormattedPathKey());

                // Children without a leaf for this field are skipped.
                if(profileKey == null) {
                    continue;
                }

                index = extractIndex(profileKey.getPathKey());

                String pathKey = null;
                pathKey   = primaryKeyElement.getPathKey();
                pathKey   = replaceIndex(pathKey, index);
                value     = profileStore.getData(profileKey.getPathKey());

                String profileValue = profileStore.getData(pathKey);

                if(profileValue != null && primaryKeyValue != null && profileValue.equalsIgnoreCase(primaryKeyValue)) {
                    PopArrayValues pair = new PopArrayValues(key, profileKey.getPathKey(), primaryKeyName, children, keyElement);

                    if(populateGroups != null) {
                        String childKey = key;
                        index    = extractIndex(key);

                        // An unindexed incoming key is grouped under the matched leaf's path with
                        // every index set to 0.
                        if(index == -1) {
                            childKey = replaceIndex(profileKey.getPathKey(), 0);
                        }

                        if(populateGroups != null && !populateGroups.containsKey(childKey)) {
                            populateGroups.put(childKey, pair);
                        }
                    }
                    // The first matching child wins, and its stored value may be null when only
                    // the primary key is stored.
                    return new String[] { profileKey.getPathKey(), value };
                }
            }
        }

        if(children != null) {
            // if we have a primary key, but haven't found it in the profile. we need to populate in the key first.

            Element profileKey;
            // The clone keeps the key element's own first child from being re-indexed. Index 0 is
            // the slot for a new child, and the pair's count flag tells the caller to add it.
            Element firstElement = keyElement.clone().getFirstChildElement();
            // alter the path of the element.

            firstElement.alterPathForArrays(0);
            profileKey = Element.findLeafElement(firstElement, fieldElement.getFormattedPathKey());

            if(profileKey != null) {
                String pathKey = profileKey.getPathKey();
                pathKey    = replaceIndex(pathKey, 0);
                PopArrayValues pair = new PopArrayValues(key, pathKey, primaryKeyName, children, keyElement);

                pair.setIncrementArrayCount(true);

                if(populateGroups != null) {
                    // As in the match branch, an unindexed key is grouped under the target path,
                    // and an earlier pair for the same key is not replaced.
                    String childKey = (extractIndex(key) == -1 ? pathKey : key);

                    if(populateGroups != null && !populateGroups.containsKey(childKey)) {
                        populateGroups.put(childKey, pair);
                    }
                }
            }

        }

        return null;
    }


    /*
     * Gets the primary key value from the collection of given primary keys values
     * @param primaryKeys The collection of path->[Key Value] of primary key values
     * @param primaryPath The path of the pirmary key
     */
    public String getPrimaryKeyValue(Map<String, String> primaryKeys, String primaryPath) {
        // Paths are compared by exact string equality, so "A.B[1].C" does not match "A.B.C". A
        // null path gives null.
        for(Map.Entry<String, String> entry : primaryKeys.entrySet()){
            if (primaryPath!=null && primaryPath.equals(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }

    /*
     * Gets the value of the element whose profile path matches the given path
     * @param primaryKeys The collection of elements to search
     * @param primaryPath The path of the pirmary key
     */
    public String getPrimaryKeyValueElement(Map<String, Element> primaryKeys, String primaryPath) {
        // Elements are matched on their profile path, not their schema path, and the first match
        // in the map's iteration order supplies the value.
        for(Map.Entry<String, Element> entry : primaryKeys.entrySet()){
            Element entryVal = entry.getValue();
            String profilePath = entryVal.getProfilePath();
            if (primaryPath!=null && primaryPath.equals(profilePath))
                return entryVal.getElementValue();
        }
        return null;
    }



    /**
     * Entries whose parent is a non-recursive type are taken out and regrouped so that each parent
     * namespace appears once with the collected children. With extractKeys, an indexed entry is
     * rebuilt from the array's first child re-indexed to its key's index. Its value is copied into
     * that leaf, and the indexed parent is remembered as the namespace's element. Removal waits
     * until after the loop, so the map is not changed during its own iteration.
     */
    public void transferFieldsToExpandable(Schema schema, Map<String, Element> profileData, boolean extractKeys) {
        ArrayList<String> parentsToRemove = new ArrayList<String>();
        Map<String, Collection<Element>> newElements = new LinkedHashMap<>();
        Map<String, Element> knownParents = new HashMap<>();

        for(Map.Entry<String, Element> entry : profileData.entrySet()) {
            Element pair = entry.getValue();

            if(pair.isParentNonRecursiveType(schema) ) {
                parentsToRemove.add(entry.getKey());

                String  namespace= pair.getParentPathKey();
                Element element  = pair;
                int     index    = ProfileManager.extractIndex(entry.getKey());

                if(index >= 0 && extractKeys) {
                    element  = isFieldArrayElement(schema, entry.getKey());
                    element  = element.clone();
                    element  = element.getFirstChildElement();
                    element.alterPathForArrays(index);

                    // leaf supplies the indexed namespace and value. element is replaced by the
                    // parent element found under the pair's index-free parent path.
                    Element leaf = Element.findLeafElement(element, pair.getFormattedPathKey());
                    element = Element.findLeafElement(element, getFormattedPathKey(pair.getParentPathKey()));
                    namespace = leaf.getParentPathKey();
                    knownParents.put(namespace, element);
                    leaf.setElementValue(pair.getElementValue());
                    // clone the element.
                    element = leaf.clone();
                }

                // The cast holds because every value put into newElements is an ArrayList.
                ArrayList<Element> children = (ArrayList<Element>) newElements.get(namespace);

                if(children == null) {
                    children = new ArrayList<>();
                    newElements.put(namespace, children);
                }

                children.add(element);
            }
        }

        for(String key : parentsToRemove) {
            profileData.remove(key);
        }

        Iterator<Map.Entry<String, Collection<Element>>> iter = newElements.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry<String, Collection<Element>> entry = iter.next();
            Element pair = null;
            // A parent remembered from an indexed entry is cloned before it gets its children.
            // Other namespaces use the schema element for that key.
            if(knownParents.get(entry.getKey()) != null) {
                pair = knownParents.get(entry.getKey()).clone(); // get this namespaces parent, if fails use schema.
            } else {
                pair = schema.getElement(entry.getKey());
            }
            pair.setChildElements(entry.getValue());
            profileData.put(entry.getKey(), pair);
        }
    }

    /**
     * The index comes from the primary key's profile path, or its path key when no profile path is
     * set. The namespace's first child is cloned and re-indexed to it, and the primary key leaf
     * found there is filled from the store. It returns null when namespace is null, has no
     * children or has no primary key.
     */
    public Element findPrimaryKeyNamespace(Element primaryKey, Element namespace) {
        int i = 0;
        Element ret = null;

        if(namespace != null) {
            String path = primaryKey.getProfilePath();
            if(path == null) {
                path = primaryKey.getPathKey();
            }
            i = extractIndex(path);
            namespace = namespace.clone();
            if(namespace != null && namespace.getFirstChildElement() != null) {
                namespace = namespace.getFirstChildElement().clone();
                namespace.alterPathForArrays(i);
                ret       = Element.findPrimaryKeyPath(namespace);

                // grab the value from the profileStore
                if(ret != null) {
                    ret.setElementValue(profileStore.getData(ret.getPathKey()));
                }
            }
        }

        return ret;
    }

    /*
     * Given an input of PopArrayGroupedElements it will return a list of complex elements.
     * (These elements will have children with correct indices as well as values).
     */

    public LinkedHashMap<String, Element> contractElements(LinkedHashMap<String, PopArrayGroupedElements> groupedElements, Schema schema) {
        // For each group, the schema primary key gets the group's value and joins the group's
        // elements. The primary key's parent namespace is re-indexed to the primary key's first
        // index, and its leaves take values by formatted key. Results are keyed by the namespace's
        // indexed path, so two groups for the same index leave only the later one.
        LinkedHashMap<String, Element> elements  = new LinkedHashMap<>();

        Set<Map.Entry<String, PopArrayGroupedElements>> entries = groupedElements.entrySet();

        for(Map.Entry<String, PopArrayGroupedElements> entry : entries) {
            PopArrayGroupedElements groupedElement = entry.getValue();
            String                   primaryKeyPath  = groupedElement.getPrimaryKey();
            Element         primaryKeyElement   = schema.getElement(primaryKeyPath);

            Element         namespaceElement    = schema.getElement(primaryKeyElement.getParentPathKey());

            int             index               = extractIndex(primaryKeyPath);
            ArrayList<Element> children          = groupedElement.getGroupedElements();

            primaryKeyElement.setElementValue(groupedElement.getPrimaryKeyValue());
            children.add(primaryKeyElement);

            namespaceElement.alterPathForArrays(index);

            if (namespaceElement != null && namespaceElement.hasChildElements()) {
                for (Element child : namespaceElement.getChildElements()) {
                    assignElement(child, namespaceElement, children);
                }
            }

            elements.put(namespaceElement.getPathKey(), namespaceElement);
        }

        return elements;
    }

    /**
     * Fields inside arrays are merged into one cloned array element per indexed namespace path.
     * Other entries pass through under their own keys. The namespace index comes from the field's
     * path, while the primary key is read at the profile path's index. A form field
     * "Cards.Card[0].Num" with profile path "Cards.Card[3].Num" is grouped at 0 but shows the
     * primary key stored at 3.
     */
    public LinkedHashMap<String, Element> contractElementsWithProfileData(LinkedHashMap<String, Element> flattenedProfileMap, Schema schema) {
        Set<Map.Entry<String, Element>>     entries     = flattenedProfileMap.entrySet();
        LinkedHashMap<String, Element>   elements    = new LinkedHashMap<>();

        for(Map.Entry<String, Element> entry : entries) {
            String entryKey     = entry.getKey();
            Element entryValue   = entry.getValue();
            String profilePath  = entryValue.getProfilePath();

            Element isFieldArray = isFieldArrayElement(schema, entryValue.getPathKey());

            if(isFieldArray != null && isFieldArray.isArrayElement()) {
                isFieldArray = isFieldArray.clone();

                int index            = extractIndex(entryValue.getPathKey());
                int profileIndex    = extractIndex(profilePath);

                Element namespaceFirst = isFieldArray.getFirstChildElement();
                namespaceFirst.alterPathForArrays(index);

                // we found an array element.
                Element mainElement   = elements.get(namespaceFirst.getPathKey());

                // The first field of each namespace creates the grouped element and fills its
                // primary key. Later fields reuse that element, so the primary key is read only
                // once.
                if(mainElement == null) {
                    Element primaryKeyPath = Element.findPrimaryKeyPath(isFieldArray);
                    String  primaryKeyPathAltered = primaryKeyPath.getPathKey();

                    primaryKeyPathAltered = replaceIndex(primaryKeyPathAltered, profileIndex);

                    primaryKeyPath.setElementValue(profileStore.getData(primaryKeyPathAltered));
                    primaryKeyPath.setProfilePath(primaryKeyPathAltered);

                    mainElement = isFieldArray;
                    isFieldArray.setIsGroupedElement(true);
                    elements.put(namespaceFirst.getPathKey(), isFieldArray);
                }

                // search for inner element that matches.
                Element leaf;
                // The leaf takes the entry's key as its path and the entry's value and profile
                // path, so later lookups by profile path reach the stored index.
                if((leaf = Element.findLeafElement(mainElement, entryValue.getFormattedPathKey())) != null) {
                    leaf.setPath(entryKey);
                    leaf.setElementValue(entryValue.getElementValue());
                    leaf.setProfilePath(entryValue.getProfilePath());
                }
            } else {
                elements.put(entryKey, entryValue);
            }
        }
        return elements;
    }

    /**
     * Only elements that are arrays or field arrays are examined, so a descendant of neither kind
     * returns false without reading the store. It is true at the first leaf with a non-blank
     * stored value that does not ignore its data.
     */
    public boolean arrayHasData(ProfileStoreInterface profileStore, Element element) {
        if(element == null) {
            return false;
        }

        if(element.isArrayElement() || element.isFieldArray()) {
            if(element.hasChildElements()) {
                for(Element child : element.getChildElements()) {
                    boolean exists = arrayHasData(profileStore, child);

                    if(exists) {
                        return true;
                    }
                }
            } else {
                String data = profileStore.getData(element.getPathKey());

                if(data != null && !data.trim().equals("") && !element.ignoreElementData()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A leaf has data when its stored value is non-null and not blank. A parent has data as soon
     * as one child does, and the loop stops there.
     */
    public boolean hasData(ProfileStoreInterface profileStore, Element element) {
        if(element == null) {
            return false;
        }

        boolean hasData = true;

        if(element.hasChildElements()) {
            List<Element> children = element.getChildElements();

            for(int i = 0; i < children.size(); i++) {
                Element child = children.get(i);
                hasData = hasData(profileStore, child);

                if(hasData) {
                    break;
                }
            }
        } else {
            String data = profileStore.getData(element.getPathKey());

            if(data == null || data.trim().equals("")) {
                hasData = false;
            }
        }

        return hasData;
    }

    /**
     * This counts leaves whose stored value is missing or blank, that show as incomplete, and
     * whose path key equals that of some element in the map's values. Address leaves are read at
     * their path translated to the schema namespace.
     */
    public int numberOfEmptyFields(ProfileStoreInterface profileStore, Element element, HashMap<String, Element> array) {
        if(element == null) {
            return 0;
        }

        int numberOfFields = 0;

        if(element.hasChildElements()) {
            List<Element> children = element.getChildElements();

            for(int i = 0; i < children.size(); i++) {
                Element child     = children.get(i);
                int   hasData    = numberOfEmptyFields(profileStore, child, array);

                numberOfFields   += hasData;
            }
        } else {
            String path = element.getPathKey();    //address
            if(element.isAddress()) {
                path = SchemaTranslation.translateMiddlewareNamespaceToSchemaNamespace(path);
            }
            String data = profileStore.getData(path);

            if((data == null || data.trim().equals("")) && element.shouldShowIncompleteField()) {
                boolean containsElement = false;

                for(Map.Entry<String, Element> entry : array.entrySet()) {
                    Element child   = entry.getValue();

                    if(array != null) {
                        if(child.getPathKey().equals(element.getPathKey())) {
                            containsElement = true;
                            break;
                        }
                    }
                }

                if(containsElement) {
                    numberOfFields++;
                }
            }
        }

        return numberOfFields;
    }

    /**
     * This adds to the set every empty leaf that either shows as incomplete and has its index-free
     * path among the keys of nameSpaceLength, or is of non-recursive type. Only the map's keys are
     * consulted. Blank non-recursive leaves are first swapped for their schema element.
     */
    public void getRelevantData(ProfileStoreInterface profileStore, Element element, HashSet<Element> array, Map<String, Integer> nameSpaceLength, Schema schema, String toplevelNamespace) {
        if(element == null) {
            return;
        }

        Element     child            = element;
        child = restoreChildElements(profileStore, child, schema);

        if(child != null) {
            if(child.hasChildElements()) {
                List<Element> children = child.getChildElements();

                for(int i = 0; i < children.size(); i++) {
                    Element _child = children.get(i);
                    getRelevantData(profileStore, _child, array, nameSpaceLength, schema, toplevelNamespace);
                }
            } else {
                // leaf element, let's test.
                int        containsElement = 0;
                String  data =   profileStore.getData(child.getPathKey());
                String      path;

                if(data != null && !data.trim().equals("")) {
                    containsElement = 1;
                }

                path = child.getPathKey();

                if(path != null) {
                    path = getFormattedPathKey(path);

                    if(path != null) {
                        if(child.isAddress()) {
                            try {
                                // Address leaves are keyed by the top-level namespace plus the
                                // part of their path after the parent path. With parent
                                // "Addr.Home", leaf "Addr.Home.City" and top-level "Address", the
                                // key is "Address.City". If the substring fails, the error is
                                // reported and the index-free path is kept.
                                String newNamespace = child.getPathKey().substring(child.getParentPathKey().length(), child.getPathKey().length());
                                path = toplevelNamespace + newNamespace;
                            }catch(StringIndexOutOfBoundsException sioobe){
                                ErrorReportHandler.reportException(sioobe);
                                Log.w(ProfileManager.class.getSimpleName(), sioobe.getMessage() + " Could not find this fields path");
                            }
                        }

                        int inNamespace = 0;

                        if(nameSpaceLength.containsKey(path) && child.shouldShowIncompleteField()) {
                            inNamespace = 1;
                        }

                        if(containsElement == 0 && inNamespace != 0) {
                            array.add(child);
                        } else if(containsElement == 0 && child.isNonRecursiveType()) {
                            array.add(child);
                        }
                    }
                }

            }
        }
    }


    /**
     * Public entry point that fills the leaves of rootElement from the store at the indexed paths
     * of newEle's leaves.
     */
    public void setFormDataWithProfileValues(Element rootElement, Element newEle) {
        iterateThroughElements(rootElement, newEle);
    }


/*
    Gets an array address element. First checking to see if passed element is an array that contains an address, and then
     extracting the first child element, if it should exist.
 */
    public Element getArrayAddressElement(Element array) {
        // Only an array element that is also an address is searched. Its first non-null child is
        // returned, and any other input gives null.
        Element ret = null;

        if(array != null && array.isArrayElement() && array.isAddress()) {
            for(Element child : array.getChildElements()) {
                if(child != null) {

                    ret = child;
                    break;
                }
            }
        }

        return ret;
    }


    /**
     * The list holds one clone of the address child per live stored index. It is empty when the
     * element is not an address array.
     */
    public List<Element> getAddressElements(Element element) {
        List<Element> elements = new ArrayList<>();
        Element address = getArrayAddressElement(element);

        if(address != null) {
            elements.addAll(readAllArrayElemetsForNameSpace(address));
        }

        return elements;
    }
}
