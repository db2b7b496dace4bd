/*
 * Static helpers that turn captured form data into elements and plain values for history.
 * removeFieldsNotRequiredInHistory resolves each captured key to a cloned schema element and keeps
 * only history or password elements. It sets their values, giving passwords the profile nickname
 * instead, and adjusts array paths by index before adding them to the caller's map.
 * removeExtraJSONInfo and removeExtraJSONInfoFromValue split composite captured values with
 * Element's extract helpers. The first also keeps the form key and profile path on each element,
 * while the second keeps only the field value.
 */
package com.quatalor.browsersdk.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

public class DAOUtility {

    /**
     * Puts into contentMap a copy of each element that is stored in history or is a password;
     * passwords get their nickname as value instead of the password.
     */
    public static void removeFieldsNotRequiredInHistory(Context context, Schema_ currentSchema, HashMap<String, Element> contentMap, Set<Map.Entry<String, String>> valueSet) {
        // A pair whose formatted key has no schema element is skipped.
        for (Map.Entry<String, String> entry : valueSet) {
            Element element = currentSchema.getElement(ProfileManager.getFormattedPathKey(entry.getKey()));
            if(element != null) {
                // Works on a clone so the schema's own element keeps its value and path.
                Element elementClone = element.clone();
                if (!(elementClone.shouldStoreInHistory() || elementClone.isPassword())) {
                    continue;
                }
                String formName = entry.getValue();
                if (elementClone.isPassword()) {
                    // A password's value is replaced by its profile nickname, or by null when no
                    // nickname is found.
                    formName = getNickname(context, currentSchema, contentMap, entry, elementClone);
                }
                elementClone.setElementValue(formName);
                addElementIndex(entry, elementClone);
                // Put replaces any element already stored under the same captured key.
                contentMap.put(entry.getKey(), elementClone);
            }
        }
    }

    /**
     * Looks up the element at the password's parent path, shifts its path to the array index in
     * the captured value, descends to the Passwords.Password.NickName leaf and reads that path
     * from the profile store. Returns null when the parent element or the stored nickname is
     * missing.
     */
    private static String getNickname(Context context, Schema_ currentSchema, HashMap<String, Element> contentMap, Map.Entry<String, String> entry, Element elementClone) {
        Element nickNameElement = currentSchema.getElement(elementClone.clone().getParentPathKey());
        if (nickNameElement != null) {
            String pathKey = getNicknamePath(entry, nickNameElement.clone());
            String nickname = ProfileStore_.getInstance_(context).getData(pathKey);
            if (nickname != null) {
                return nickname;
            }
        }
        return null;
    }

    private static String getNicknamePath(Map.Entry<String, String> entry, Element nickNameElement) {

        // The index comes from the profile namespace part of the captured value; an index of -1 is
        // treated as 0, so the first entry's nickname path is used.
        int index = ProfileManager.extractIndex(Element.extractProfileNamespaceKey(entry.getValue()));
        if (index == -1) {
            index = 0;
        }

        if (index >= 0) {
            nickNameElement.alterPathForArrays(index);
        }

        nickNameElement = Element.findLeafElement(nickNameElement, "Passwords.Password.NickName");

        return nickNameElement.getPathKey();
    }

    /**
     * Only array fields get their path rewritten, using the index found in the captured key; a
     * negative index leaves the path unchanged.
     */
    private static void addElementIndex(Map.Entry<String, String> entry, Element elementClone) {
        if (elementClone.isFieldArray()) {
            int index = ProfileManager.extractIndex(entry.getKey());
            if (index >= 0) {
                elementClone.alterPathForArrays(index);
            }
        }
    }


    /**
     * Removes Formation namespace details from value and returns Map<String,Element> that stores this value.
     */
    public static HashMap<String, Element> removeExtraJSONInfo(HashMap<String, Element> contentMap) {
        // Null input yields an empty map. Each element is changed in place and the same instance
        // is put into the result, so the input map's elements change too.
        HashMap<String, Element> result = new HashMap<String, Element>();

        if (contentMap != null) {
            for (Iterator<Map.Entry<String, Element>> it = contentMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Element> entry = it.next();
                Element element = entry.getValue();
                String elementString = element.getElementValue();
                // The same raw value is parsed three ways: into the field value, the form
                // namespace key and the profile namespace key.
                String elementValue = Element.extractFieldValue(elementString);


                element.setElementValue(elementValue);
                element.setFormKey(Element.extractFormNamepsaceKey(elementString));
                element.setProfilePath(Element.extractProfileNamespaceKey(elementString));

                result.put(entry.getKey(), element);

            }
        }

        return result;

    }

    /**
     * Removes the extra JSON information like Formation and returns map fit for our needs
     */
    public static HashMap<String, String> removeExtraJSONInfoFromValue(Map<String, String> contentMap) {
        // Plain-string version of removeExtraJSONInfo: keys are kept, and only the extracted field
        // value survives. Null input yields an empty map.
        HashMap<String, String> result = new HashMap<String, String>();

        if (contentMap != null) {
            for (Iterator<Map.Entry<String, String>> it = contentMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                String value = entry.getValue();
                String elementValue = Element.extractFieldValue(value);
                result.put(entry.getKey(), elementValue);

            }
        }

        return result;

    }

}
