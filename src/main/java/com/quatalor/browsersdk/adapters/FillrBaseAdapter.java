/*
 * Base for adapters that edit profile fields. A shared TextWatcher validates
 * currentEditingTextView rather than whichever field fired, so nothing happens while that field is
 * null. When the field's tagged element is a credit card number, the card type is derived from the
 * typed text and saved under the group's ".Type" leaf in the profile store. The subclass's
 * updateCreditCardView is then called for that group. The class also builds a non-cancelable alert
 * whose OK button hands an element to onManualEntry.
 */
package com.quatalor.browsersdk.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.core.validator.CreditcardTypeValidator;
import com.quatalor.profile.adapter.HelperElement;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;

public abstract class FillrBaseAdapter {
    /**
     * Called with childPosition -1 after a card type has been stored for the group at
     * groupPosition.
     */
    public abstract void updateCreditCardView(final int groupPosition, final int childPosition, String ccNumber);

    protected Context mContext = null;
    protected AppCompatEditText currentEditingTextView = null;

    protected OnTextChangeListener textChangeListener = null;
    public interface OnTextChangeListener {
        void onUserEditingStarted();

        void onUserEditingFinished();
    }

    public void setTextChangeListener (final OnTextChangeListener listener){
        textChangeListener = listener;
    }

    // Stores the credit card type while a credit card number is being typed.
    protected TextWatcher textValidation = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Purposely blank.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Purposely blank.
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Perform validation.
            validateEditText(currentEditingTextView, s);
        }
    };


    protected void validateEditText(EditText editText, Editable s) {

        // A null field, or a field whose tag is not a HelperElement, is ignored.
        if (null != editText && editText.getTag() instanceof HelperElement) {
            HelperElement helper = (HelperElement) editText.getTag();
            if (creditCardNumber(helper)) {
                checkNumValidity(editText, helper, s.toString());
            }
        }
    }

    private void checkNumValidity(EditText editText, HelperElement helper, String toVerify) {
        // Check (if required) if the view is a credit card number. This may have been text that is being
        // modified rather than the number being added.
        if (toVerify == null || toVerify.length() <= 0 || toVerify.length() >= 20 ||
                toVerify.matches("^[0-9]+$")) {
            storeCreditCardType(editText, helper, toVerify);
        }
    }

    private void storeCreditCardType(EditText editText, HelperElement helper, String ccNumber) {
        Context mContext = editText.getContext();
        String type = CreditcardTypeValidator.getCreditcardType(ccNumber);
        // Looks for the leaf under the helper's group element whose key ends in ".Type". When
        // there is none, nothing is stored and no view update is requested.
        Element child = Element.findLeafElementWithSuffix(helper.getGroupElement(), ".Type");
        if (child != null) {
            ProfileStore mProfileStore = ProfileStore_.getInstance_(mContext);

            String path = child.getPathKey();
            // A null type from the validator is stored as an empty string, replacing any earlier
            // type, and store() follows the setData call.
            mProfileStore.setData(path, (type == null) ? "" : type);
            mProfileStore.store();

            updateCreditCardView(helper.getGroupPos(), -1, ccNumber);
        }
    }

    /**
     * False for a null helper or a helper without an element.
     */
    private boolean creditCardNumber(HelperElement helper) {
        boolean isCC = false;
        if (helper != null) {
            Element child = helper.getElement();
            if (child != null) {
                isCC = child.isCreditcardNumber();
            }
        }
        return isCC;
    }

    public AlertDialog createBadConnectivityDuringAddressLookupDialog (final Context context, final Element ele, final FillrBaseUIEventListener hostingFragment){
        // setCancelable(false) keeps the back key from dismissing the dialog. OK calls
        // onManualEntry only when a listener was given.
        AlertDialog dialog = new AlertDialog.Builder (context)
                .setMessage (R.string.fillr_lost_internet_during_google_address_lookup)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != hostingFragment){
                            hostingFragment.onManualEntry(ele);
                        }
                    }
                    })
                .setCancelable (false)
                .create ();
        return dialog;
    }
}
