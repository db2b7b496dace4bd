/*
 * Pairs a value with the hints it can fill. The value is either read from a view in the autofill
 * structure, keeping the view's id, or made for a single hint with no id. The value is always held
 * as a string, whatever kind of value the view had.
 */
package com.quatalor.nativeautofill.model;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import androidx.annotation.RequiresApi;

import com.quatalor.nativeautofill.AutofillHelper;

/**
 * A view's hints and the value the user entered in it, or a value to fill under a hint.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class FilledAutofillField {

    private final String[] hints;
    private final AutofillId id;
    private final String value;

    public FilledAutofillField(Context context, AssistStructure.ViewNode view) {
        hints = AutofillHelper.filterForSupportedHints(context, view.getAutofillHints(), view.getHint(), view.getHtmlInfo());
        id = view.getAutofillId();
        value = valueOf(view);
    }

    /**
     * The collection builds these when a value is set per hint. The null id keeps such values out
     * of the collection's id-keyed JSON.
     */
    FilledAutofillField(String hint, String value) {
        this.hints = new String[] {hint};
        this.id = null;
        this.value = value;
    }

    private static String valueOf(AssistStructure.ViewNode view) {
        AutofillValue autofillValue = view.getAutofillValue();
        if (autofillValue == null) {
            return null;
        } else if (autofillValue.isText()) {
            return autofillValue.getTextValue().toString();
        } else if (autofillValue.isToggle()) {
            return String.valueOf(autofillValue.getToggleValue());
        } else if (autofillValue.isList() && view.getAutofillOptions() != null) {
            // A list value is stored as the option's label, not its index. For example, index 2 of
            // [Jan, Feb, Mar] gives "Mar", which AutofillFieldMetadata maps back to an index by
            // matching names when it fills.
            return view.getAutofillOptions()[autofillValue.getListValue()].toString();
        }
        return null;
    }

    String[] getHints() {
        return hints;
    }

    /** The view's id, or null for a value made for a hint. */
    AutofillId getId() {
        return id;
    }

    String getValue() {
        return value;
    }
}
