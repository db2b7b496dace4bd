package net.nordedex.helper.matching;

import net.nordedex.schema.Element;

/**
 * Makes the matcher for a match type. No match type has a matcher yet, so none is made.
 */
public class POPMatchingFactory {

    /**
     * @return null: there is no matcher for any flag.
     */
    public POPMatching createMatchingObject(String strMatchTypeFlag, String strProfileName, String strMatchedFormValue, Element inputElement) {
        return null;
    }
}
