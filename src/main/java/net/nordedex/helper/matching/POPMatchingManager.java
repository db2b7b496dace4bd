/*
 * Routes matching requests through whichever POPMatchingProvider was set last. The provider builds
 * a matcher from the flag and the values, then either compares profile with form or converts the
 * form value. Without a provider, both methods fall back to defaults.
 */
package net.nordedex.helper.matching;

import net.nordedex.schema.Element;

public class POPMatchingManager {
    private POPMatchingProvider currentProvider;

    public void setProvider(POPMatchingProvider provider) {
        currentProvider = provider;
    }

    /**
     * Returns false when there is no provider, no flag, or the provider builds no matcher.
     */
    public boolean  matchElement(String strMatchingFlag, String strProfileName, String strFormName, Element inputElement){
        boolean  bMatchingWithFormAndProfile  = false;

        if (currentProvider != null) {
            if (strMatchingFlag !=null ) {
                POPMatching objPOPValidation  = currentProvider.createMatchingObjectType(strMatchingFlag, strProfileName, strFormName, inputElement);
                if (objPOPValidation != null) {
                    bMatchingWithFormAndProfile = currentProvider.matchFormValue(objPOPValidation);
                }
            }
        }
        return bMatchingWithFormAndProfile;
    }

    /**
     * Starts from the raw form value and keeps it when no matcher is built. Once a matcher exists,
     * the provider's result replaces it; POPMatchingProviderFields returns null for an invalid
     * matcher.
     */
    public String getMatchedFormValue (String strMatchingFlag, String strFormName, Element inputElement){
        String strMatchedFormValue = strFormName;

        if(currentProvider != null)
        {
            if (strMatchingFlag !=null ) {
                // No profile value is needed just to convert the form value.
                POPMatching objPOPValidation  = currentProvider.createMatchingObjectType(strMatchingFlag, null, strFormName, inputElement);
                if (objPOPValidation != null) {
                    strMatchedFormValue = currentProvider.getMatchedFormValue(objPOPValidation);
                }
            }
        }

        return strMatchedFormValue;
    }

}
