/*
 * Fills Android edit fields and labels from stored profile data described by a schema, and gathers
 * the values under a schema element for display. The constructor fetches the schema and profile
 * store for the context and builds a profile manager on that store. setAdapterReference supplies
 * the FillViewAdapter whose state, FILL or not, decides hint and label colors.
 * travelThroughElementHierarchy walks an element's children recursively, reading each leaf's value
 * from the store and formatting or masking it. convertStringListToString joins the gathered values
 * with spaces.
 */
package com.quatalor.browsersdk.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.FillrEnv;
import com.quatalor.core.R;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.validator.CreditcardTypeValidator;

import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.helper.ImageResourceLoader;
import net.nordedex.schema.Element;
import net.nordedex.schema.ElementType;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public class AdapterPlumbing {

    private Context mContext = null;
    private Schema mSchema = null;
    private ProfileStore mProfileStore = null;
    private ProfileManager mProfileManager = null;
    /**
     * Stays null until setAdapterReference is called; while it is null, isFillViewAdapter is
     * false.
     */
    private FillViewAdapter fillViewAdapter = null;

    public AdapterPlumbing(Context context) {
        mContext = context;
        mSchema = Schema_.getInstance_(mContext);
        mProfileStore = ProfileStore_.getInstance_(mContext);
        mProfileManager = new ProfileManager(mProfileStore);
    }

    public void setAdapterReference(FillViewAdapter adapter) {
        fillViewAdapter = adapter;
    }

    /**
     * Returns without changing anything when the field or element is null; a null profileView is
     * allowed and simply gets no label.
     */
    public void setInputFieldProperties(Element element, EditText editField, String value, boolean isSelected, TextView profileView) {
        if (editField == null || element == null) {
            return;
        }
        // Credit card type icon
        setCreditcardTypeImage(element, editField, value);

        // Profile value
        setProfileValue(element, editField, value);

        // Hint and text color
        if (editField instanceof AppCompatEditText) {
            // An AppCompat field gets its hint only in FILL state (see setHintProperties), whereas
            // a plain EditText always gets the formatted hint.
            AppCompatEditText editText = (AppCompatEditText) editField;
            setHintProperties(element.getDisplayName(), editText, isSelected, profileView);
        } else {
            editField.setHint(mContext.getString(R.string.text_hint, element.getDisplayName()));
        }

        if (profileView != null) {
            profileView.setText(element.getDisplayName());
        }
    }

    /**
     * A masking value other than -99 sends the value through maskValuesIfNecessary and skips date
     * formatting; a null value leaves the field's text as it was.
     */
    private void setProfileValue(Element ele, EditText edit, String value) {

        if (value != null) {

            if (ele.getMaskingValue() != -99) {
                edit.setText(HelperFunctions.maskValuesIfNecessary(value, ele.getMaskingValue()));
            } else {
                if (ele.isNonRecursiveType()) { // For date types
                    value = CalendarConverter.getLocaleFormattedDate(value, mSchema.getElementType(ele), mContext);
                }
                edit.setText(value);
            }
        }
    }

    /**
     * The left compound drawable is set on every call. It is cleared to null when the value is
     * empty, the element is not a card number, or no image id exists for the detected type, so an
     * earlier icon never lingers.
     */
    void setCreditcardTypeImage(Element ele, EditText profileField, String createditcardNumberValue) {
        Drawable dr = null;
        if (createditcardNumberValue != null && !createditcardNumberValue.isEmpty()) {
            if (ele.isCreditcardNumber()) {
                int creditImgId = ImageResourceLoader.getTinyImageResourceIdForCreditCardType(CreditcardTypeValidator.getCreditcardType(createditcardNumberValue));
                if (creditImgId != 0) {
                    dr = mContext.getResources().getDrawable(creditImgId);
                    // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws a
                    // drawable at the bounds already set on it, so a 20 by 20 square is set here
                    // after conversion through convertPixelsToDp.
                    dr.setBounds(0, 0, (int) HelperFunctions.convertPixelsToDp(20, mContext), (int) HelperFunctions.convertPixelsToDp(20, mContext));
                }
            }
        }
        profileField.setCompoundDrawables(dr, null, null, null);
    }

    /**
     * When isInitalValue is true the label is dark red in both states. Otherwise it uses the
     * fill-view text color in FILL state and black elsewhere. The content description is set in
     * every state, the hint only in FILL state.
     */
    void setHintProperties(String leafElementName, AppCompatEditText profileField, boolean isInitalValue, TextView displayProfile) {

        Resources mRes = mContext.getResources();
        if (profileField != null) {

            if (isFillViewAdapter()) {
                profileField.setHint(mRes.getString(R.string.text_hint, leafElementName));
            }
            profileField.setContentDescription(mRes.getString(R.string.text_hint, leafElementName));

            profileField.setHintTextColor(mRes.getColor(R.color.com_quatalor_listview_profile_hint));
        }

        if (displayProfile != null) {
            displayProfile.setText(leafElementName);

            if (isFillViewAdapter()) {
                int color = 0;
                if (isInitalValue) {
                    color = mRes.getColor(android.R.color.holo_red_dark);
                } else {
                    color = mRes.getColor(R.color.com_quatalor_fillview_text_color);
                }
                displayProfile.setTextColor(color);
            } else {
                int color = 0;
                if (isInitalValue) {
                    color = mRes.getColor(android.R.color.holo_red_dark);
                } else {
                    color = mRes.getColor(R.color.com_quatalor_black);
                }
                displayProfile.setTextColor(color);
            }

            // Content description.
            displayProfile.setContentDescription(leafElementName);
        }
    }

    /**
     * Collects the stored values of the element's leaf descendants into the list, stopping at six values.
     */
    public void travelThroughElementHierarchy(Element ele, List<String> valueList, boolean ignoreCCName) {
        // Passes ignoreNickName as false.
        travelThroughElementHierarchy(ele, valueList, ignoreCCName, false);
    }

    public void travelThroughElementHierarchy(Element ele, List<String> valueList, boolean ignoreCCName,
                                              boolean ignoreNickName){
        int arrayIndex = 0;
        // When ele is a password under FillrEnv.isRakuten, or is a phone number, its children are
        // walked from last to first; the loop condition keeps the index within 0 to count minus 1
        // in either direction.
        boolean reverse = (ele.isPassword() && FillrEnv.isRakuten()) || ele.isPhoneNumber();
        for (int index = (reverse) ? ele.getChildrenCount() - 1 : 0;
             (index < ele.getChildrenCount() && index >= 0); ){
            Element child;
            child = ele.getChildElementAt(index);
            // Skipped children move the index but not arrayIndex, so a skip does not shift the
            // array position used for later children.
            if (ignoreCCName && child.isCreditcardName()) {
                if (reverse) {
                    index--;
                }
                else {
                    index++;
                }
                continue;
            }
            if (ignoreNickName && child.getPathKey().endsWith(".NickName")){
                if (reverse) {
                    index--;
                }
                else {
                    index++;
                }
                continue;
            }
            ElementType elementType = mSchema.getElementType(child);
            if (shouldShowLeafView(child, elementType)) {
                String pathkey = child.getPathKey();
                // The child's position is inserted into the store key. With ele key "A.Cards",
                // child key "A.Cards.Number" and arrayIndex 2, the substring is ".Number" and the
                // key becomes "A.Cards[2].Number".
                if (child.isFieldArray() && ele.isArrayElement()) {
                    String fieldArraySubstring = child.getPathKey().substring(ele.getPathKey().length());
                    pathkey = ele.getPathKey() + "[" + arrayIndex +"]" + fieldArraySubstring;
                }
                String value = mProfileStore.getData(pathkey);
                if (value != null && value.length() > 0) {
                    // The check uses the parent's non-recursive flag, but formatting uses the
                    // child's element type.
                    if (ele.isNonRecursiveType()) {
                        value = CalendarConverter.getLocaleFormattedDate(value, mSchema.getElementType(child), mContext);
                    }
                    if (child.getMaskingValue() != -99) {
                        value = HelperFunctions.maskValuesIfNecessary(value, child.getMaskingValue());
                    }
                    valueList.add(value);
                }
            }
            else {
                // Non-leaf children recurse through the three-argument overload, so ignoreNickName
                // resets to false below the top level. The recursion shares valueList, so the size
                // check below also counts the values it added.
                travelThroughElementHierarchy(child, valueList, ignoreCCName);
            }
            if (reverse) {
                index--;
            }
            else {
                index++;
            }
            // The limit is checked only after a child is handled, so a list that already holds six
            // entries on entry still gains the first child's value before the walk stops.
            if (valueList.size() >= 6) {
                return;
            }
            arrayIndex++;
        }
    }

    /**
     * Nothing is added when ele has no first child or when the profile manager finds no first
     * array entry.
     */
    public void travelThroughFirstArrayElement(Element ele, List<String> valueList) {
        if (ele.getFirstChildElement() != null) {
            Element firstElement = mProfileManager.readFirstArrayElement(ele.getFirstChildElement());
            if(firstElement != null) {
                travelThroughElementHierarchy(firstElement, valueList, false);
            }
        }
    }

    private boolean isFillViewAdapter() {
        return fillViewAdapter != null && fillViewAdapter.getFillviewAdapterState() == FillViewAdapter.FillviewAdapterState.FILL;
    }

    private boolean shouldShowLeafView(Element child, ElementType mElementType) {
        // Dates, month-years and images are shown as leaves,
        // as are elements without children
        return mElementType.type.equals(ElementType.Type.DATE) || mElementType.type.equals(ElementType.Type.MONTHYEAR) ||
                mElementType.type.equals(ElementType.Type.IMAGE) || !child.hasChildElements();
    }

    /**
     * Depth-first in child order. It stops at the first field, at any depth, and tells whether it
     * found one.
     */
    public static boolean findFirstEditTextRequestFocus(final Context context, ViewGroup view) {
        // A null group returns false.
        if (view != null) {
            for (int lv = 0; lv < view.getChildCount(); lv++) {
                View child = view.getChildAt(lv);
                if (child instanceof EditText) {
                    EditText edit = (EditText) view.getChildAt(lv);
                    if (edit != null) {
                        edit.requestFocus();
                        GeneralUtilities.showKeybard(context, edit);
                    }
                    // Returns true as soon as the first EditText is reached, after requesting
                    // focus and showing the keyboard through GeneralUtilities.
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (findFirstEditTextRequestFocus(context, (ViewGroup) child)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Joins the values with single spaces: ["a", "b"] gives "a b", a single value comes back
     * unchanged, and an empty list gives "".
     */
    public String convertStringListToString(List<String> valueList) {
        StringBuilder sb = null;
        for (String stringVal : valueList) {
            if (sb == null) {
                sb = new StringBuilder(stringVal);
            } else {
                sb.append(" ").append(stringVal);
            }
        }

        return (sb != null) ? sb.toString() : "";
    }
}
