/*
 * Base for matchers that reduce a profile value and a form value to a generic form through
 * getGenericMatchedValue, then compare them or return the converted form value. Subclasses can
 * load a JSON table from a raw resource with getMatchingFile and look values up in its Titles
 * array with getValueFromVariants. A failed load turns the object invalid, and providers check
 * isValid before using it. The two raw values are fixed at construction.
 */
package net.nordedex.helper.matching;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class POPMatching {

    private boolean mIsValid;
    private String mStrProfileValue = null;
    private String mStrFormValue = null;

    /**
     * Objects start valid, and either value may be null; the manager passes a null profile value
     * when only the form value is needed.
     */
    protected POPMatching(String strProfileValue, String strFormValue)
    {
        this.mIsValid = true;
        this.mStrProfileValue = strProfileValue;
        this.mStrFormValue = strFormValue;
    }

    /**
     * The flag is inverted: true marks the object invalid, and false makes it valid again.
     */
    protected void markInvalid(boolean flag)
    {
        mIsValid = !flag;
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    /**
     * Both values go through the same subclass conversion, so two spellings that map to one title
     * compare equal. If either side converts to null, the result is false, even when both are
     * null.
     */
    public boolean isFormAndProfileMatched(Context ctx)
    {
        boolean bReturn = false;

        String strProfileValue = getGenericMatchedValue(ctx, this.mStrProfileValue);
        String strFormValue = getGenericMatchedValue(ctx, this.mStrFormValue);

        if(strProfileValue != null && strFormValue != null && strProfileValue.equals(strFormValue))
        {
            bReturn = true;
        }

        return bReturn;
    }

    /**
     * Only the form value is converted; the profile value plays no part here.
     */
    public String getValueMatched(Context ctx)
    {
        return getGenericMatchedValue(ctx, this.mStrFormValue);
    }
    
    /*
     * Subclasses convert a profile or form value into its generic matched value.
     */
    public abstract String getGenericMatchedValue(Context ctx, String value);


    /**
     * Reads the whole raw resource into a buffer sized by available() and decodes it with the
     * platform default charset before parsing. On an I/O or JSON error it returns null and marks
     * this object invalid.
     */
    protected JSONObject getMatchingFile(Context ctx, int resId) {
        JSONObject jsonMatchObject = null;
        try {
            InputStream inputStream = ctx.getResources().openRawResource(resId);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String strJSON = new String(buffer);
            jsonMatchObject = new JSONObject(strJSON);

        } catch (IOException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            // invalidate!
            markInvalid(true);
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            // invalidate!
            markInvalid(true);
        }

        return jsonMatchObject;
    }
    
    /*
     * Returns the standard title whose name or one of its variants matches the value.
     */
    protected String getValueFromVariants(String value, JSONObject jsonObject){
        if(jsonObject != null){
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("Titles");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    String standardName = jsonItem.getString("Title");
                    if (standardName.equalsIgnoreCase(value)) {
                        return standardName;
                    } else {
                        JSONArray jsonVariants = jsonItem.getJSONArray("Variants");
                        for (int j = 0; j < jsonVariants.length(); j++) {
                            String variant = jsonVariants.getString(j);
                            if (variant.equalsIgnoreCase(value)) {
                                value = standardName;
                                return value;
                            }
                        }
                    }
                }

                return null;
            } catch (JSONException jse) {
                ErrorReportHandler.reportException(jse);
                jse.printStackTrace();
            }
        }
        return null;
    }
}
