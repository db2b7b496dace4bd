/*
 * Stores the app's flags, strings, counters and string sets in a SharedPreferences file under
 * fixed key strings, and most getters return a fixed default when a key was never written. Most
 * accessors do nothing, or return that default, when no preferences object is held. Array
 * preselection uses three records: an explicit index for each array name and translated namespace,
 * a JSON map of index weights for each namespace, and a JSON streak counter for each namespace.
 * The streak counter resets the weights when one index is chosen three times in a row.
 * getArrayIndex reads the explicit index first and falls back to the highest weight, and
 * resetWeightedArraySelection clears the weight and streak records by key prefix.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quatalor.core.ErrorReportHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceStore {

    /**
     * Can be null if the first constructor receives null. The guarded methods then fall back to
     * defaults, but clearPreferences, the array-selection methods, the reset of weights and the
     * import-log methods use it directly, so they need a non-null store.
     */
    private SharedPreferences mPreferences;

    /**
     * These are the key strings written to disk, so changing a value leaves existing data under
     * the old key unread. The three ArrayIndex constants are prefixes that get joined with array
     * names and namespaces, and resetWeightedArraySelection matches stored keys against the weight
     * and last-used prefixes.
     */
    private final static String F_HAS_PASSCODE = "F_HAS_PASSCODE";
    private final static String F_PROFILE_IMAGE_PATH = "F_PROF_IMAGE_PATH";
    private final static String F_PROFILE_INITIAL_DATA = "F_INITIAL_DATA";
    private final static String F_IS_SCHEMA_DOWNLOADED = "F_LANG_SPEC_SCHEMA_DOWNLOADED";
    private final static String F_IS_SIGN_UP_COMPLETED = "F_HAS_COMPLETED_SIGNUP";
    private final static String F_PROFILE_CREDITCARD_PROMPT = "F_HAS_CREDIT_CARD_SECURITY_PROMPT";
    private final static String F_EMPTY_FIELDS_NOTIFY = "F_EMPTY_FIELDS_NOTIFY";
    private final static String F_SHOW_FEEDBACK_FORM = "F_FEEDBACK_FORM";
    private final static String F_ARRAY_PRESELECTION_INDEX = "ArrayIndex_";
    private final static String F_ARRAY_PRESELECTION_WEIGHT = "ArrayIndex_Weight_";
    private final static String F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT = "ArrayIndex_Last_Used";
    private final static String F_SHOWED_PIN_CREATE_DIALOG = "F_CREATED_DEFAULT_PIN";
    private final static String F_USING_GENERATED_PIN = "F_USE_GENERATED_PIN";
    private final static String F_LAST_MAPPING_REQUEST_META = "F_LAST_MAPPING_REQUEST_META";
    private final static String F_LAST_CREATED_ARRAYS = "F_LAST_CREATED_ARRAYS";
    private final static String F_NUMBER_OF_FORMS_FILLED = "F_NUMBER_OF_FORMS_FILLED";
    private final static String F_CAPTURE_PASSWORD = "F_CAPTURE_PASSWORD";
    private final static String F_SHOW_PASSWORD_PROMPT = "F_SHOW_PASSWORD_PROMPT";
    private final static String F_CAPTURE_CREDIT_CARD = "F_CAPTURE_CREDIT_CARD";
    private final static String F_SHOW_CREDIT_CARD_PROMPT = "F_SHOW_CREDIT_CARD_PROMPT";
    private final static String F_USER_DATA_IMPORT_LOGGED_EVENTS = "F_USER_DATA_IMPORT_LOGGED_EVENTS";
    private final static String F_AUTOFILL_SERVICE_ENABLED = "F_AUTOFILL_SERVICE_ENABLED";

    /**
     * Keeps the given instance as it is. A null argument is accepted and makes the guarded methods
     * return their defaults.
     */
    public AppPreferenceStore(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public AppPreferenceStore(Context context) {
        // Uses the application's default preferences file, which is shared with any other code
        // that reads the PreferenceManager defaults.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void clearPreferences() {
        // clear removes every key in the held file, including keys other code wrote to the same
        // file, and commit finishes the write before returning.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void markSignUpCompleted(boolean signedUp) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // commit writes the flag before returning, and isSignUpCompleted reads false until
            // true has been stored here.
            editor.putBoolean(F_IS_SIGN_UP_COMPLETED, signedUp);
            editor.commit();
        }
    }

    public boolean isSignUpCompleted() {
        boolean isSignUpCompleted = false;

        if (mPreferences != null) {
            isSignUpCompleted = mPreferences.getBoolean(F_IS_SIGN_UP_COMPLETED, false);
        }
        return isSignUpCompleted;
    }

    public void storePasscodePrefs(boolean hasPasscode) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // This is the flag hasPinSetup reads, which is false until true is stored.
            editor.putBoolean(F_HAS_PASSCODE, hasPasscode);
            editor.commit();
        }
    }

    public boolean hasPinSetup() {
        boolean hasPasscode = false;

        if (mPreferences != null) {
            hasPasscode = mPreferences.getBoolean(F_HAS_PASSCODE, false);
        }
        return hasPasscode;
    }

    public void storeProfileImagePath(String path) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(F_PROFILE_IMAGE_PATH, path);
            // apply updates the in-memory map at once and writes to disk in the background, so
            // getProfileImagePath on the same file sees the new path right away.
            editor.apply();
        }
    }

    public void storeSignUpData(String data) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // The string is kept as given, and getSignedUpData returns it, or null before anything
            // is stored.
            editor.putString(F_PROFILE_INITIAL_DATA, data);
            editor.commit();
        }
    }

    public String getSignedUpData() {
        String data = null;

        if (mPreferences != null) {
            data = mPreferences.getString(F_PROFILE_INITIAL_DATA, null);
        }
        return data;
    }

    public void removeProfileImagePath() {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // After removal, getProfileImagePath returns null again.
            editor.remove(F_PROFILE_IMAGE_PATH);
            editor.apply();
        }
    }

    public String getProfileImagePath() {
        String path = null;

        if (mPreferences != null) {
            path = mPreferences.getString(F_PROFILE_IMAGE_PATH, null);
        }
        return path;
    }

    public void storeSchemaLanguage(String lang) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // The value stored is the language string passed in, and getSchemaLanguage returns it,
            // or null if nothing was stored.
            editor.putString(F_IS_SCHEMA_DOWNLOADED, lang);
            editor.apply();
        }
    }

    public String getSchemaLanguage() {
        String downloadedLanguage = null;

        if (mPreferences != null) {
            downloadedLanguage = mPreferences.getString(F_IS_SCHEMA_DOWNLOADED, null);
        }
        return downloadedLanguage;
    }

    public void creditcardSecurityPrompt(boolean prompt) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // isCreditCardPromptOn reads this key with a default of true, so the prompt counts as
            // on until false is stored. It is a different key from the one
            // doNotShowCreditCardPromptAgain writes.
            editor.putBoolean(F_PROFILE_CREDITCARD_PROMPT, prompt);
            editor.apply();
        }
    }

    public boolean isCreditCardPromptOn() {
        boolean promptOn = true;

        if (mPreferences != null) {
            promptOn = mPreferences.getBoolean(F_PROFILE_CREDITCARD_PROMPT, true);
        }
        return promptOn;
    }

    public boolean isEmptyFieldsNotify() {
        boolean emptyFieldsNotify = true;

        if (mPreferences != null) {
            // Returns true when the flag was never set or no store is held.
            emptyFieldsNotify = mPreferences.getBoolean(F_EMPTY_FIELDS_NOTIFY, true);
        }
        return emptyFieldsNotify;
    }

    public void setEmptyFieldsNotify(boolean notify) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_EMPTY_FIELDS_NOTIFY, notify);
            editor.apply();
        }
    }

    public void setFeedbackFormShow(boolean show) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // sholdShowFeedbackForm returns true until false has been committed here.
            editor.putBoolean(F_SHOW_FEEDBACK_FORM, show);
            editor.commit();
        }
    }

    public boolean sholdShowFeedbackForm() {
        boolean isShowFeedbackForm = true;

        if (mPreferences != null) {
            isShowFeedbackForm = mPreferences.getBoolean(F_SHOW_FEEDBACK_FORM, true);
        }
        return isShowFeedbackForm;
    }

    public void setSelectedArrayIndex(String arrayName, String namespace, int index) {
        if (arrayName != null) {
            // Stores the index without weighting. This overload rejects only a null name, and the
            // four-argument one also skips names that are blank after trimming.
            setSelectedArrayIndex(arrayName, namespace, index, false);
        }
    }

    public void setSelectedArrayIndex(String arrayName, String nestedname, int index, boolean setPriority) {
        // The key has the form ArrayIndex_<arrayName>_<translated namespace>. For example,
        // arrayName "phones" with a namespace that translates to "ns" gives
        // "ArrayIndex_phones_ns".
        if (arrayName != null && !arrayName.trim().equals("")) {
            StringBuilder keyBuilder = new StringBuilder();
            // The namespace is translated once, before the key is built and before the weighting
            // call, which is why addWeightToArraySelection receives preTranslated=true and skips
            // its own translation.
            nestedname = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(nestedname);
            keyBuilder.append(F_ARRAY_PRESELECTION_INDEX).append(arrayName).append("_").append(nestedname);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(keyBuilder.toString(), index);
            editor.commit();

            // Only prioritised selections feed the weight map that getArrayIndex falls back to
            // when no explicit index is stored.
            if(setPriority) {
                addWeightToArraySelection(nestedname, index, true);
            }
        }
    }

    public void removeSelectedIndex(String arrayName, String namespace) {
        if (arrayName != null) {
            StringBuilder keyBuilder = new StringBuilder();
            namespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
            // Builds the same key layout as setSelectedArrayIndex, so after removal getArrayIndex
            // falls back to the namespace's weighted index. Unlike the setter, a blank name still
            // builds a key here.
            keyBuilder.append(F_ARRAY_PRESELECTION_INDEX).append(arrayName).append("_").append(namespace);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(keyBuilder.toString());
            editor.apply();
        }
    }

    // Counts consecutive selections of the same index; returns true once the count reaches 3 and restarts it
    private boolean clearExistingArrayWeight(String nestedname, int index) {
        String jsonString;
        JSONObject existingData;
        boolean endedCountingLoop = false;
        // A null namespace writes nothing and returns false.
        if (nestedname != null) {
            StringBuilder keyBuilderCount = new StringBuilder();
            // The key is ArrayIndex_Last_Used_<namespace>, and its JSON maps the most recently
            // chosen index to its current streak, for example {"2":2}.
            keyBuilderCount.append(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT).append("_").append(nestedname);
            jsonString = mPreferences.getString(keyBuilderCount.toString(), null);
            if (jsonString != null) {

                try {
                    existingData = new JSONObject(jsonString);
                    int countValue = 1;
                    boolean haveWeight = existingData.has(Integer.toString(index));
                    // Worked trace: with {"2":1} stored, choosing index 2 stores {"2":2}. Choosing
                    // 2 again reaches 3, which makes the method return true and stores {"2":1}, so
                    // the streak starts over.
                    if (haveWeight) {
                        countValue = existingData.getInt(Integer.toString(index));

                        //Increase count value
                        countValue++;

                        //Reduce weight of other selections
                        if (countValue >= 3) {
                            endedCountingLoop = true;
                            countValue = 1;
                        }
                    } else {
                        // Choosing an index that is not in the map discards all other entries, so
                        // only one streak is tracked, and it restarts at 1.
                        existingData = new JSONObject();
                    }

                    existingData.put(Integer.toString(index), countValue);
                    jsonString = existingData.toString();
                } catch (JSONException e) {
                    // On a parse error, the original string is written back unchanged and the
                    // method returns false.
                    ErrorReportHandler.reportException(e);
                    e.printStackTrace();
                }
            } else {
                //Add to JSON
                Map<String, Integer> indexWeightList = new HashMap<>();
                // The first selection for a namespace starts the streak as {"<index>":1}.
                indexWeightList.put(Integer.toString(index), 1);
                jsonString = new JSONObject(indexWeightList).toString();
            }
            // commit finishes the streak write before addWeightToArraySelection goes on to the
            // weights.
            SharedPreferences.Editor weightingEditor = mPreferences.edit();
            weightingEditor.putString(keyBuilderCount.toString(), jsonString);
            weightingEditor.commit();
        }
        return endedCountingLoop;
    }

    /**
     * The weight map's key is ArrayIndex_Weight__<namespace>, with two underscores because the
     * prefix already ends in one. Each call adds 1 to the index's weight, or starts it at 1, and
     * preTranslated=false makes this method translate the namespace itself.
     */
    public void addWeightToArraySelection(String nestedname, int index, boolean preTranslated) {
        StringBuilder keyBuilder = new StringBuilder();
        JSONObject existingIndices;
        String jsonString;

        if(!preTranslated) {
            nestedname = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(nestedname);
        }

        keyBuilder.append(F_ARRAY_PRESELECTION_WEIGHT).append("_").append(nestedname);
        // The streak check has to run first, because when it reports a third repeat the stored
        // weights are ignored. For example, with weights {"1":4,"2":2} and streak {"2":2},
        // choosing 2 raises the streak to 3, so the weights become {"2":1}.
        if (!clearExistingArrayWeight(nestedname, index)) {
            jsonString = mPreferences.getString(keyBuilder.toString(), null);
        } else {
            jsonString = null;
        }

        if(jsonString != null) {
            try{
            existingIndices = new JSONObject(jsonString);
            // A missing index starts at 1 and a present one goes up by 1, and the weights of other
            // indices are kept. For example, {"1":4,"3":1} with index 1 chosen becomes
            // {"1":5,"3":1}.
            int countValue = 1;

                boolean haveWeight = existingIndices.has(Integer.toString(index));
                if(haveWeight) {
                    countValue = existingIndices.getInt(Integer.toString(index));

                    //Increase weight value
                    countValue++;
                }

                //Add to JSON
                existingIndices.put(Integer.toString(index), countValue);
                jsonString = existingIndices.toString();
            }
            catch(JSONException e) {
                // On a parse error, jsonString still holds the stored text, which is then written
                // back as it was.
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
        else {
            //Add to JSON

            Map<String, Integer> indexWeightList = new HashMap<>();
            indexWeightList.put(Integer.toString(index), 1);
            jsonString = new JSONObject(indexWeightList).toString();
        }

        Log.d("array_score", keyBuilder.toString() + " | weighting -> " + jsonString);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(keyBuilder.toString(), jsonString);
        // apply updates memory immediately, so getArrayIndex on the same file sees the new weights
        // before the disk write finishes.
        editor.apply();
    }

    private int getWeightedArrayIndex(String nestedname) {
        // Returns the index with the largest weight, or -1 when the namespace has no map or its
        // map is empty. The namespace must already be translated, and getArrayIndex passes its
        // translated value.
        int selectedIndex = -1;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(F_ARRAY_PRESELECTION_WEIGHT).append("_").append(nestedname);
        String recordingJSON = mPreferences.getString(keyBuilder.toString(), null);
        int highestCount = 0;
        if(recordingJSON != null) {

            try {
                JSONObject obj = new JSONObject(recordingJSON);
                Iterator<String> keysIterator = obj.keys();


                while(keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    int value = obj.getInt(key);
                    // highestCount starts at 0, so the first key is always taken, and a later key
                    // replaces it only with a strictly larger weight. Ties go to whichever key the
                    // JSONObject iterator returns first, and {"0":2,"3":5} yields 3.
                    if(highestCount == 0 || value > highestCount) {
                        highestCount = value;
                        selectedIndex = Integer.valueOf(key);
                    }
                }
            } catch (JSONException e) {
                // On a parse error, the result is -1 or whichever index was chosen before the bad
                // entry.
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
        return selectedIndex;
    }


    public int getArrayIndex(String arrayName, String namespace) {
        // Returns the explicit index for this array, or else the namespace's heaviest weighted
        // index, or -1 when neither exists.
        StringBuilder keyBuilder = new StringBuilder();
        namespace = SchemaTranslation.translateSchemaNamespaceToMiddlewareNamespace(namespace);
        keyBuilder.append(F_ARRAY_PRESELECTION_INDEX).append(arrayName).append("_").append(namespace);
        int currentSelectedIndex = mPreferences.getInt(keyBuilder.toString(), -1);
        // -1 is the sentinel for a missing key, so an explicitly stored -1 also falls back to the
        // weights.
        if(currentSelectedIndex == -1) {
            currentSelectedIndex = getWeightedArrayIndex(namespace);
        }
        Log.d("Mapping Request","array_score selected index: getting index for " + keyBuilder.toString() + currentSelectedIndex + " | " + arrayName + "|" + namespace);

        return currentSelectedIndex;
    }

    public void setSDKCreatedDefaultPIN(boolean created) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // isDefaultPin reads this flag, which is false if it was never written.
            editor.putBoolean(F_SHOWED_PIN_CREATE_DIALOG, created);
            editor.commit();
        }
    }

    public boolean isDefaultPin() {
        boolean defaultPin = true;

        if (mPreferences != null) {
            defaultPin = mPreferences.getBoolean(F_SHOWED_PIN_CREATE_DIALOG, false);
        }
        return defaultPin;
    }

    public void setMappingRequestData(String data) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // The string is stored as an opaque value, and getMappingRequestMetaData returns null
            // until one is set.
            editor.putString(F_LAST_MAPPING_REQUEST_META, data);
            editor.commit();
        }
    }

    public String getMappingRequestMetaData() {
        String data = null;

        if (mPreferences != null) {
            data = mPreferences.getString(F_LAST_MAPPING_REQUEST_META, null);
        }
        return data;
    }

    public void setAutofillServiceEnabled(boolean selected) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // isAutofillServiceEnabled returns false until true has been committed here.
            editor.putBoolean(F_AUTOFILL_SERVICE_ENABLED, selected);
            editor.commit();
        }
    }

    public boolean isAutofillServiceEnabled() {
        boolean enabled = false;
        if (mPreferences != null) {
            enabled = mPreferences.getBoolean(F_AUTOFILL_SERVICE_ENABLED, false);
        }
        return enabled;
    }

    public void setListOfCreatedArrays(HashSet<String> createdArrays) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // Replaces the whole set, whereas addProfilePathPreferenceForNamespace and
            // removeNamespaceForProfilePath change the same key one entry at a time.
            editor.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
            editor.commit();
        }

    }
    public void addProfilePathPreferenceForNamespace(String namespace, String jsonPath)
            throws JSONException {
        if (mPreferences != null) {
            // Each entry is a one-key JSON string such as {"ns":"path"}. Adding an identical pair
            // again leaves the set unchanged, because it already contains that string.
            Set<String> createdArrays = getListCreatedArrays();

            // Copy, the set returned by SharedPreferences must not be modified
            createdArrays = createdArrays == null ? new HashSet<String>() : new HashSet<>(createdArrays);

            JSONObject newObj = new JSONObject();
            // JSONObject.put declares JSONException, and this method passes it on to the caller.
            newObj.put(namespace, jsonPath);
            createdArrays.add(newObj.toString());


            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
            editor.apply();
        }
    }

    public void removeNamespaceForProfilePath(String namespace, String jsonPath) throws JSONException {
        if (mPreferences != null) {
            Set<String> createdArrays = getListCreatedArrays();

            // Copy, the set returned by SharedPreferences must not be modified
            createdArrays = createdArrays == null ? new HashSet<String>() : new HashSet<>(createdArrays);

            // Removal only works if this builds exactly the string that
            // addProfilePathPreferenceForNamespace built for the same pair. A pair that was never
            // added leaves the contents as they were, but the set is still written back, so an
            // absent key becomes an empty set.
            JSONObject oldObj = new JSONObject();
            oldObj.put(namespace, jsonPath);

            if (createdArrays.contains(oldObj.toString())) {
                createdArrays.remove(oldObj.toString());
            }

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(F_LAST_CREATED_ARRAYS, createdArrays);
            editor.apply();
        }
    }

    public Set<String> getListCreatedArrays() {
        // Returns null when nothing was stored or no store is held, and the add and remove methods
        // treat null as an empty set.
        Set<String> createdArrays = null;

        if (mPreferences != null) {
            createdArrays = mPreferences.getStringSet(F_LAST_CREATED_ARRAYS, null);
        }
        return createdArrays;
    }

    public void setUseGeneratedPin(boolean selected) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // isGeneratedPin reads this flag, which is false if it was never written.
            editor.putBoolean(F_USING_GENERATED_PIN, selected);
            editor.commit();
        }
    }

    public boolean isGeneratedPin() {
        boolean defaultPin = true;

        if (mPreferences != null) {
            defaultPin = mPreferences.getBoolean(F_USING_GENERATED_PIN, false);
        }
        return defaultPin;
    }


    public int getCountOfFormsFilled() {
        // Stays 0 until incrementFormsFilled first runs.
        int count = 0;
        if(mPreferences != null) {
            count = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
        }
        return count;
    }

    public void incrementFormsFilled() {
        if(mPreferences != null) {
            // Reads the count, adds one and commits, so a stored 4 becomes 5 and an unset counter
            // becomes 1.
            int count = mPreferences.getInt(F_NUMBER_OF_FORMS_FILLED, 0);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(F_NUMBER_OF_FORMS_FILLED, ++count);
            editor.commit();
        }
    }


    /**
     * The capture and prompt getters all default to true, so each reads false only after its doNot
     * method has run. resetCaptureValuesPreferences makes them true again by removing the keys.
     */
    public void doNotCapturePasswordValue() {
        if(mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(F_CAPTURE_PASSWORD, false);
            editor.commit();
        }
    }

    public boolean shouldCapturePasswordValue() {
        boolean capture = false;
        if(mPreferences != null) {
            capture = mPreferences.getBoolean(F_CAPTURE_PASSWORD, true);
        }
        return capture;
    }

    public void doNotShowPasswordPromptAgain() {
        if(mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // shouldShowPasswordPrompt reads false from here on, until the key is removed.
            editor.putBoolean(F_SHOW_PASSWORD_PROMPT, false);
            editor.commit();
        }
    }

    public boolean shouldShowPasswordPrompt() {
        boolean show = false;
        if(mPreferences != null) {
            show = mPreferences.getBoolean(F_SHOW_PASSWORD_PROMPT, true);
        }
        return show;
    }

    public void doNotCaptureCreditCardValue() {
        if(mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // shouldCaptureCreditCardValue reads false from here on, until the key is removed.
            editor.putBoolean(F_CAPTURE_CREDIT_CARD, false);
            editor.commit();
        }
    }

    public boolean shouldCaptureCreditCardValue() {
        boolean capture = false;
        if(mPreferences != null) {
            capture = mPreferences.getBoolean(F_CAPTURE_CREDIT_CARD, true);
        }
        return capture;
    }

    public void doNotShowCreditCardPromptAgain() {
        if(mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            // shouldShowCreditCardPrompt reads false from here on. This flag is separate from the
            // one isCreditCardPromptOn reads.
            editor.putBoolean(F_SHOW_CREDIT_CARD_PROMPT, false);
            editor.commit();
        }
    }

    public boolean shouldShowCreditCardPrompt() {
        boolean show = false;
        if(mPreferences != null) {
            show = mPreferences.getBoolean(F_SHOW_CREDIT_CARD_PROMPT, true);
        }
        return show;
    }

    public void resetCaptureValuesPreferences() {
        if(mPreferences != null) {
            // Removing the four keys restores their default of true.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(F_CAPTURE_PASSWORD);
            editor.remove(F_SHOW_PASSWORD_PROMPT);
            editor.remove(F_CAPTURE_CREDIT_CARD);
            editor.remove(F_SHOW_CREDIT_CARD_PROMPT);
            // resetWeightedArraySelection uses and commits its own editor, so the weights are
            // cleared before this editor's removals are committed.
            resetWeightedArraySelection();
            editor.commit();
        }
    }

    public void resetWeightedArraySelection() {
        android.content.SharedPreferences.Editor editor = mPreferences.edit();
        // Removes the weight maps and streak records of every namespace by matching key prefixes,
        // and the removals take effect when the editor commits.
        Set<String> keys = mPreferences.getAll().keySet();

        for (String key : keys) {
            if(key.startsWith(F_ARRAY_PRESELECTION_WEIGHT) || key.startsWith(F_ARRAY_PRESELECTION_WEIGHT_LAST_USED_COUNT))
                editor.remove(key);
        }

        editor.commit();
    }

    public Set<String> getUserDataImportLoggedDataTypes() {
        // Returns the stored set, or a new empty set when the key is unset.
        return mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>());
    }

    public void addUserDataImportLoggedDataTypes(String newType) {

        // Copy, the set returned by SharedPreferences must not be modified
        Set<String> existingSet = new HashSet<>(mPreferences.getStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, new HashSet<String>()));
        // Adding a type that is already present leaves the set unchanged, and commit finishes the
        // write before returning.
        existingSet.add(newType);

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putStringSet(F_USER_DATA_IMPORT_LOGGED_EVENTS, existingSet);
        editor.commit();

    }

}
