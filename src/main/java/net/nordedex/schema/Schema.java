package net.nordedex.schema;

import android.content.Context;

import com.quatalor.browsersdk.model.ExtensionDataObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.nordedex.ProfileStore;

/**
 * The app's schema (one shared instance, see {@link Schema_}).
 */
public class Schema extends BaseSchema {

    protected Context context;

    public ElementType getElementType(Element element) {
        return (element == null) ? null : element.elementType;
    }

    /**
     * The top-level namespaces in file order. The list is the schema's own.
     */
    public List<Element> getRootElements() {
        return rootElements;
    }

    public boolean isDate(String formattedKey) {
        Element element = getElement(formattedKey);
        return element != null && element.isDateType();
    }

    public boolean isMonthYear(String formattedKey) {
        Element element = getElement(formattedKey);
        return element != null && element.isMonthYearType();
    }

    /**
     * The number of fields that count toward profile completeness: the leaves and the date
     * groups, leaving out those whose data does not count.
     */
    public int getTotalCountFields() {
        int count = 0;
        for (Element root : rootElements) {
            count += countFields(root);
        }
        return count;
    }

    private static int countFields(Element element) {
        if (!element.hasChildElements() || element.isNonRecursiveType()) {
            return element.ignoreElementData() ? 0 : 1;
        }
        int count = 0;
        for (Element child : element.getChildElements()) {
            count += countFields(child);
        }
        return count;
    }

    /**
     * Orders path keys as their elements come in the schema; unknown keys go last.
     */
    public Comparator<String> createFieldSorter() {
        return new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int result = Integer.compare(position(a), position(b));
                return (result != 0) ? result : a.compareTo(b);
            }
        };
    }

    private int position(String key) {
        int index = order.indexOf(ProfileManager.getFormattedPathKey(key));
        return (index < 0) ? Integer.MAX_VALUE : index;
    }

    /**
     * Orders fields as the schema does; with sortMissingFirst, the fields that are among the
     * empty fields or hold no data come first.
     */
    public Comparator<ExtensionDataObject> createFieldSorterDataObject(final ProfileStore profileStore, final ProfileManager profileManager,
                                                                       final boolean sortMissingFirst, final HashMap<String, Element> emptyFields) {
        final Comparator<String> fieldSorter = createFieldSorter();
        return new Comparator<ExtensionDataObject>() {
            @Override
            public int compare(ExtensionDataObject a, ExtensionDataObject b) {
                if (sortMissingFirst) {
                    int result = Boolean.compare(!isMissing(a), !isMissing(b));
                    if (result != 0) {
                        return result;
                    }
                }
                return fieldSorter.compare(a.getNamespace(), b.getNamespace());
            }

            private boolean isMissing(ExtensionDataObject object) {
                return (emptyFields != null && emptyFields.containsKey(object.getNamespace()))
                        || !profileManager.hasData(profileStore, object.getElement());
            }
        };
    }
}
