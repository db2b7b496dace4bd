/*
 * Gathers autofill field metadata as fields are added: it ORs their save types together and keeps
 * the ids in order, every hint, the hints of focused fields and a hint-to-fields index in
 * insertion order. constructFillrMappingRequestData walks that index to build a JSON payload with
 * one entry per field per hint it is listed under. The static tables rename some first hints and
 * supply a type when a field has none. When nothing was added, it returns null.
 */
package com.quatalor.nativeautofill;

import android.os.Build;
import android.view.autofill.AutofillId;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Structure for maintaining a collection of {@link AutofillFieldMetadata}
 * instances and tracking their aggregated state.
 */
@RequiresApi(Build.VERSION_CODES.O)
public final class AutofillFieldMetadataCollection {

    /**
     * Lookups use the hint's original case, not its lowercased form.
     */
    private static HashMap<String, String> alternateMappings = new HashMap<>();
    private static HashMap<String, String> mappingType = new HashMap<>();

    static {
        // With this table, "username" is sent as "email" and "password" stays "password".
        alternateMappings.put("username", "email");
        alternateMappings.put("password", "password");
        // Any hint missing from this table gets its own lowercased text as its type.
        mappingType.put("password", "password");
    }

    private final List<AutofillId> mAutofillIds;

    /**
     * Maps an Android autofill hint to the list of
     * {@link AutofillFieldMetadata} which contain it.
     */
    private final LinkedHashMap<String, List<AutofillFieldMetadata>> mAutofillHintsToFieldsMap;

    private final List<String> mAllAutofillHints;

    private final List<String> mFocusedAutofillHints;

    /**
     * Incremented once per add call, so it matches mAutofillIds' size and sizes the array in
     * getAutofillIds.
     */
    private int mSize;

    /**
     * Bitwise OR of every added field's save type; it stays 0 until a field is added.
     */
    private int mSaveType;

    public AutofillFieldMetadataCollection() {
        mAutofillIds = new ArrayList<>();
        mAutofillHintsToFieldsMap = new LinkedHashMap<>();
        mAllAutofillHints = new ArrayList<>();
        mFocusedAutofillHints = new ArrayList<>();
        mSize = 0;
        mSaveType = 0;
    }

    /**
     * Example: "username" becomes "email", but "Username" becomes "username" because the table
     * lookup uses the original case. A null hint returns null.
     */
    private String replaceHint(String hint) {
        String newHint = null;
        if (hint != null) {
            newHint = hint.toLowerCase();
            if (alternateMappings.containsKey(hint)) {
                newHint = alternateMappings.get(hint);
            }
        }
        return newHint;
    }

    /**
     * A null hint gives "", "password" gives "password", and "Name" gives "name".
     */
    private String mappingType(String hint) {
        String type = "";
        if (hint != null) {
            type = hint.toLowerCase();
            if (mappingType.containsKey(hint)) {
                type = mappingType.get(hint);
            }
        }
        return type;
    }

    /**
     * Adds a new and previously-unadded {@link AutofillFieldMetadata} to the
     * collection.
     *
     * @param field Non-null {@link AutofillFieldMetadata} that should be
     *              included in any subsequent response to the Autofill framework.
     */
    public void add(@NonNull final AutofillFieldMetadata field) {
        // Adding the same field twice counts it twice, repeats its id and lists it twice under
        // each of its hints.
        mSaveType |= field.getSaveType();
        mSize++;
        mAutofillIds.add(field.getId());

        final List<String> autofillHints = Arrays.asList(field.getHints());
        mAllAutofillHints.addAll(autofillHints);

        if (field.isFocused()) {
            mFocusedAutofillHints.addAll(autofillHints);
        }

        for (final String hint : field.getHints()) {
            // The list is created the first time a hint is seen, so later fields with that hint
            // append to the same list.
            if (mAutofillHintsToFieldsMap.get(hint) == null) {
                mAutofillHintsToFieldsMap.put(hint, new ArrayList<>());
            }
            mAutofillHintsToFieldsMap.get(hint).add(field);
        }
    }

    public int getSaveType() {
        return mSaveType;
    }

    public AutofillId[] getAutofillIds() {
        return mAutofillIds.toArray(new AutofillId[mSize]);
    }

    public List<AutofillFieldMetadata> getFieldsForHint(String hint) {
        // Returns null for a hint never added; otherwise returns the collection's own list, not a
        // copy.
        return mAutofillHintsToFieldsMap.get(hint);
    }

    public List<String> getFocusedHints() {
        return mFocusedAutofillHints;
    }

    public List<String> getAllHints() {
        return mAllAutofillHints;
    }

    String constructFillrMappingRequestData(StructureParser structureParser) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("errors", new JSONArray());

        JSONArray fieldsJSONArray = new JSONArray();
        // Keys come in the order hints first appeared; a field listed under two hints produces two
        // payload entries.
        for (String hintstring : mAutofillHintsToFieldsMap.keySet()) {
            List<AutofillFieldMetadata> fields = mAutofillHintsToFieldsMap.get(hintstring);

            if (fields != null) {
                for (AutofillFieldMetadata autofillFieldMetadata : fields) {
                    if (autofillFieldMetadata != null) {
                        String[] hints = autofillFieldMetadata.getHints();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pop_id", autofillFieldMetadata.getPopId());
                        // Requires at least one hint; the name always comes from the first hint,
                        // whichever key the field was found under.
                        jsonObject.put("name", replaceHint(hints[0]));

                        if (autofillFieldMetadata.getTextHint() != null && autofillFieldMetadata.getTextHint().length() > 0) {
                            jsonObject.put("placeholder", autofillFieldMetadata.getTextHint());
                        }

                        // The second hint, when present, becomes the label.
                        if (hints != null && hints.length > 1 && hints[1] != null) {
                            jsonObject.put("label", hints[1]);
                        }

                        final String type = autofillFieldMetadata.getType();
                        if (type != null) {
                            jsonObject.put("type", type);
                        } else {
                            // Used only when the field has no type of its own; see mappingType.
                            jsonObject.put("type", mappingType(hints[0]));
                        }

                        fieldsJSONArray.put(jsonObject);
                    }
                }
            }
        }

        // Every path that adds nothing to the array returns null here, without building the
        // location or fill id.
        if (fieldsJSONArray.length() > 0) {
            payload.put("fields", fieldsJSONArray);
            JSONObject location = new JSONObject();
            location.put("domain", structureParser.getPackage());
            location.put("origin", structureParser.getPackage());
            location.put("path", "");
            location.put("referrer", "");
            payload.put("location", location);
            // A new random id is made on each call, so two payloads built from the same collection
            // differ.
            payload.put("fill_id", UUID.randomUUID());
            return payload.toString();
        } else {
            return null;
        }
    }
}
