package net.nordedex.schema;

import java.io.Serializable;

/**
 * The kind of value a schema element holds, with the items of a list type.
 */
public class ElementType implements Serializable {

    public enum Type { TEXT, NUMBER, EMAIL, DATE, MONTHYEAR, IMAGE, LIST, GROUP }

    public Type type;

    private final String[] listItems;

    public ElementType(Type type, String[] listItems) {
        this.type = type;
        this.listItems = (listItems != null) ? listItems : new String[0];
    }

    /**
     * The enumeration values of a LIST type; empty for the others.
     */
    public String[] getListItems() {
        return listItems;
    }

    /**
     * False for the types that are picked in a dialog (dates, lists, images) rather than typed.
     */
    public static boolean isInlineEditingField(ElementType elementType) {
        if (elementType == null) {
            return true;
        }
        switch (elementType.type) {
            case DATE:
            case MONTHYEAR:
            case LIST:
            case IMAGE:
                return false;
            default:
                return true;
        }
    }
}
