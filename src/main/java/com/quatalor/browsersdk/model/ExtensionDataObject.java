/*
 * Carries a namespace and a value between components, optionally with a schema Element, and
 * implements Serializable. getNamespace normally returns the stored namespace. After
 * setUseSelectedSubelement(true), it derives the namespace from the element's selected sub-element
 * instead.
 */
package com.quatalor.browsersdk.model;

import com.quatalor.core.utilities.SchemaTranslation;

import java.io.Serializable;

import net.nordedex.schema.Element;

/**
 * Class to be used as an extension object data trasfer.
 */
public class ExtensionDataObject implements Serializable{

    private String mNamespace = null;
    private String mValue = null;
    private String groupKey = null;
    /**
     * Defaults to false, so getNamespace returns the stored namespace until this is enabled.
     */
    private boolean useSelectedSubelement;
    private Element element = null;

    public ExtensionDataObject(String namesapce, String value, Element element) {
        this.mNamespace = namesapce;
        this.mValue = value;
        this.element = element;
    }

    public ExtensionDataObject(String namesapce, String value) {
        this.mNamespace = namesapce;
        this.mValue = value;
    }


    public String getNamespace() {
        // The selection is used only for single-selection elements. If no sub-element exists at
        // the selected index, the stored namespace is returned; otherwise the sub-element's path
        // is returned with its array suffix removed.
        if (useSelectedSubelement && element != null && element.isSingleSelection()) {
            Element selectedElement = element.getSelectableElement(element.getSelectedIndex());
            if (selectedElement == null) {
                return mNamespace;
            } else {
                String namespace = selectedElement.getPathKey();
                return SchemaTranslation.stripArraySuffix(namespace);
            }

        }
        return mNamespace;
    }

    public void setNamespace(String namespace) {
        this.mNamespace = namespace;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public Element getElement() {
        return element;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setUseSelectedSubelement(boolean useSelectedSubelement) {
        this.useSelectedSubelement = useSelectedSubelement;
    }

    public void setElement(Element element) {
        this.element = element;
    }

}
