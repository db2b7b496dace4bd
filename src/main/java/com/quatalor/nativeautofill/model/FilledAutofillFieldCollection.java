package com.quatalor.nativeautofill.model;

import android.content.Context;
import android.os.Build;
import android.service.autofill.Dataset;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;

import androidx.annotation.RequiresApi;

import com.quatalor.nativeautofill.AutofillFieldMetadata;
import com.quatalor.nativeautofill.AutofillFieldMetadataCollection;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dataset's values: those the user entered, found by hint, and those set to fill, by hint or
 * by the exact field.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class FilledAutofillFieldCollection {

    /**
     * Shapes of a date field's placeholder, e.g. "MM/YY" for MONTH_YEAR and "DD/MM/YYYY" for
     * YEAR (a full date ending or starting with the year). Matched ignoring case.
     */
    public enum DateFormatType {
        MONTH_YEAR("(?i)\\s*m{1,2}\\s*[-/. ]?\\s*y{2,4}\\s*"),
        YEAR("(?i)\\s*((d{1,2}\\s*[-/. ]\\s*m{1,2}|m{1,2}\\s*[-/. ]\\s*d{1,2})\\s*[-/. ]\\s*y{2,4}"
                + "|y{2,4}\\s*[-/. ]\\s*m{1,2}\\s*[-/. ]\\s*d{1,2})\\s*");

        public final String regex;

        DateFormatType(String regex) {
            this.regex = regex;
        }
    }

    private final Map<String, FilledAutofillField> byHint = new LinkedHashMap<>();
    private final Map<AutofillId, String> byField = new HashMap<>();
    private String datasetName;

    public void add(FilledAutofillField field) {
        for (String hint : field.getHints()) {
            if (!byHint.containsKey(hint)) {
                byHint.put(hint, field);
            }
        }
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    /** Sets the value for every field carrying the hint. */
    public void populateValues(String hint, String value) {
        byHint.put(hint, new FilledAutofillField(hint, value));
    }

    /**
     * Sets the value for one field. A null value sets nothing; with keepExisting a value already
     * set for the field stays.
     */
    public void populateValues(String hint, String value, AutofillFieldMetadata field, boolean keepExisting,
                               String schemaNamespace, Context context) {
        if (value == null || (keepExisting && byField.containsKey(field.getId()))) {
            return;
        }
        byField.put(field.getId(), value);
    }

    /**
     * Puts each tracked field's value into the dataset: its own value first, else the one for
     * its hint. Returns whether any value was set.
     */
    public boolean applyToFields(AutofillFieldMetadataCollection fields, Dataset.Builder builder) {
        boolean set = false;
        for (String hint : fields.getAllHints()) {
            List<AutofillFieldMetadata> forHint = fields.getFieldsForHint(hint);
            for (int i = 0; forHint != null && i < forHint.size(); i++) {
                AutofillFieldMetadata field = forHint.get(i);
                String value = byField.get(field.getId());
                if (value == null && byHint.get(hint) != null) {
                    value = byHint.get(hint).getValue();
                }
                AutofillValue autofillValue = value == null ? null : field.toAutofillValue(value);
                if (autofillValue != null) {
                    builder.setValue(field.getId(), autofillValue);
                    set = true;
                }
            }
        }
        return set;
    }

    /**
     * The entered values keyed by field id (the same id as AutofillFieldMetadata.getPopId).
     */
    public JSONObject getValuesWithIds() throws JSONException {
        JSONObject values = new JSONObject();
        for (FilledAutofillField field : byHint.values()) {
            if (field.getId() != null && field.getValue() != null) {
                values.put(String.valueOf(field.getId()), field.getValue());
            }
        }
        return values;
    }
}
