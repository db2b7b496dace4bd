/*
 * Wraps one schema Element together with its group position and child position, and resolves the
 * element at the group position from a shared list whose items may be plain Elements or
 * ExtensionDataObjects.
 */
package com.quatalor.profile.adapter;

import com.quatalor.browsersdk.model.ExtensionDataObject;

import java.util.List;

import net.nordedex.schema.Element;

/**
 * @exclude
 */
public class HelperElement {

    private boolean isGroupField;
    private Element element;
    private int groupPos;
    private int childPos;
    private List<?> groupElements;

    public HelperElement(boolean isGroupField, List<?> groupElements, Element element, int groupPos, int childPos) {
        this.groupElements = groupElements;
        this.isGroupField = isGroupField;
        this.element = element;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }

    public boolean isGroupField() {
        return isGroupField;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public int getGroupPos() {
        return groupPos;
    }

    public int getChildPos() {
        return childPos;
    }

    /**
     * Looks up the item at groupPos in groupElements and unwraps it: an Element is returned as is
     * and an ExtensionDataObject yields its own element, while a null list, a position at or past
     * the end, or any other item type gives null.
     */
    public Element getGroupElement() {
        if (groupElements != null && groupPos < groupElements.size()) {
            Object obj = groupElements.get(groupPos);
            if (obj instanceof Element) {
                return (Element) obj;
            } else if (obj instanceof ExtensionDataObject) {
                return ((ExtensionDataObject) obj).getElement();
            }
        }
        return null;
    }

}
