package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Build;
import android.service.autofill.SaveInfo;
import android.util.Pair;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import androidx.annotation.RequiresApi;

/**
 * One fillable view of another app's screen, as the autofill structure describes it: its id,
 * supported hints, placeholder, HTML input type and the kind of value it takes.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class AutofillFieldMetadata {

    private final AutofillId id;
    private final String[] hints;
    private final String textHint;
    private final String type;
    private final boolean focused;
    private final int autofillType;
    private final CharSequence[] options;
    private int saveType = 0;

    public AutofillFieldMetadata(Context context, AssistStructure.ViewNode view) {
        id = view.getAutofillId();
        textHint = view.getHint();
        hints = AutofillHelper.filterForSupportedHints(context, view.getAutofillHints(), textHint, view.getHtmlInfo());
        focused = view.isFocused();
        autofillType = view.getAutofillType();
        options = view.getAutofillOptions();
        type = htmlType(view);
        for (String hint : hints) {
            saveType |= saveTypeOf(hint.toLowerCase());
        }
    }

    private static String htmlType(AssistStructure.ViewNode view) {
        if (view.getHtmlInfo() != null && view.getHtmlInfo().getAttributes() != null) {
            for (Pair<String, String> attribute : view.getHtmlInfo().getAttributes()) {
                if ("type".equalsIgnoreCase(attribute.first)) {
                    return attribute.second;
                }
            }
        }
        return null;
    }

    private static int saveTypeOf(String hint) {
        if (hint.contains("password")) return SaveInfo.SAVE_DATA_TYPE_PASSWORD;
        if (hint.contains("email")) return SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
        if (hint.contains("username")) return SaveInfo.SAVE_DATA_TYPE_USERNAME;
        if (hint.contains("card")) return SaveInfo.SAVE_DATA_TYPE_CREDIT_CARD;
        if (hint.contains("address") || hint.contains("postal")) return SaveInfo.SAVE_DATA_TYPE_ADDRESS;
        return SaveInfo.SAVE_DATA_TYPE_GENERIC;
    }

    /**
     * The field's id in mapping requests and captured values: the autofill id as text.
     */
    public String getPopId() {
        return String.valueOf(id);
    }

    public AutofillId getId() {
        return id;
    }

    public String[] getHints() {
        return hints;
    }

    public int getSaveType() {
        return saveType;
    }

    public boolean isFocused() {
        return focused;
    }

    public String getTextHint() {
        return textHint;
    }

    /** The HTML input type, or null for native views and inputs without one. */
    public String getType() {
        return type;
    }

    /**
     * The value in the form this view takes: text, a toggle ("true"), or the index of the
     * matching list option. Null when a list has no matching option or the view takes no value.
     */
    public AutofillValue toAutofillValue(String value) {
        switch (autofillType) {
            case View.AUTOFILL_TYPE_TEXT:
                return AutofillValue.forText(value);
            case View.AUTOFILL_TYPE_TOGGLE:
                return AutofillValue.forToggle(Boolean.parseBoolean(value));
            case View.AUTOFILL_TYPE_LIST:
                for (int i = 0; options != null && i < options.length; i++) {
                    if (options[i].toString().equalsIgnoreCase(value)) {
                        return AutofillValue.forList(i);
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
