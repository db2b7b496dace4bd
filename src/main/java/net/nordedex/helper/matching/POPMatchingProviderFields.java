/*
 * Provider that hands matcher creation to a POPMatchingFactory and runs each matcher with the
 * Context given at construction, which the matchers need for resource lookups.
 */
package net.nordedex.helper.matching;

import android.content.Context;

import net.nordedex.schema.Element;

public class POPMatchingProviderFields implements POPMatchingProvider {
    private POPMatchingFactory mCreator;
    private Context mCtx = null;

    public POPMatchingProviderFields(Context ctx){
        mCtx = ctx;
        mCreator = new POPMatchingFactory();
    }

    @Override
    public boolean matchFormValue(POPMatching objMatching) {
        boolean bReturn = false;
        // A missing or invalid matcher gives false instead of being asked to match.
        if(objMatching != null && objMatching.isValid()){
            bReturn = objMatching.isFormAndProfileMatched(mCtx);
        }
        return bReturn;
    }

    @Override
    public String getMatchedFormValue(POPMatching objMatching) {
        String strReturn = null;
        // Returns null, not the raw form value, for a missing or invalid matcher.
        if(objMatching != null && objMatching.isValid()){
            strReturn = objMatching.getValueMatched(mCtx);
        }
        return strReturn;
    }

    @Override
    public POPMatching createMatchingObjectType(String strMatchTypeFlag, String strProfileName, String strMatchedFormValue, Element inputElement) {
        POPMatching objMatching  = null;
        if(this.mCreator != null){
            objMatching = this.mCreator.createMatchingObject(strMatchTypeFlag, strProfileName, strMatchedFormValue, inputElement);
        }
        return  objMatching;
    }
}
