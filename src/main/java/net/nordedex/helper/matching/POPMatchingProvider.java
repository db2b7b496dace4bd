/*
 * Contract POPMatchingManager uses to build a matcher object and then either compare or convert
 * with it.
 */
package net.nordedex.helper.matching;

import net.nordedex.schema.Element;

public interface POPMatchingProvider {
    boolean matchFormValue(POPMatching objMatching);
    String getMatchedFormValue(POPMatching objMatching);
    POPMatching createMatchingObjectType(String strMatchTypeFlag, String strProfileName, String strFormName, Element inputElement);
}
