/*
 * Separates password and credit-card values out of a field-mapping result, holds them back, and
 * asks the user by local broadcast whether to save them.
 * checkAndFilterMappingResultForSensitiveData strips or keeps each sensitive key according to
 * static prompt and capture flags, then either broadcasts a prompt request or hands the held
 * values straight to saveSensitiveDataListener. The answer arrives through BoardResponseReceiver,
 * which the constructor registers. The receiver updates the flags, saves or discards the held
 * values, may store a do-not-ask-again choice, and unregisters itself once both held maps are
 * empty. resetStatus reloads the flags from AppPreferenceStore and empties the held maps.
 */
package com.quatalor.browsersdk.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.core.utilities.AppPreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureSensitiveDataPostProcessor {
    private Context mContext;
    /**
     * Values held back while a prompt for their category is pending, keyed by mapping key; cleared
     * once they are handed to the listener or discarded.
     */
    private Map<String, String> passwordData = new HashMap<>();
    private Map<String, String> creditCardData = new HashMap<>();
    /**
     * Static, so every instance shares these flags; an answer received by one instance changes
     * filtering for all until resetStatus reads them back from the preference store.
     */
    private static boolean shouldShowPasswordPrompt = true;
    private static boolean shouldShowCreditCardPrompt = true;
    private static boolean shouldCapturePasswordValue = true;
    private static boolean shouldCaptureCreditCardValue = true;

    public SaveSensitiveDataListener saveSensitiveDataListener;
    private AppPreferenceStore preferenceStore;
    private BoardResponseReceiver receiver;
    private static final String ACTION_PROMPT = "com.quatalor.service.CaptureFieldsMappingService.SensitiveData";
    /**
     * The constructor registers only for this action, so the ACTION_PROMPT broadcasts sent below
     * do not come back to this class.
     */
    private static final String ACTION_SAVE = "com.quatalor.service.CaptureFieldsMappingService.SensitiveDataSave";
    private static final String EXTRA_KEY_SAVE_TO_PROFILE = "save_to_profile";
    private static final String EXTRA_KEY_DO_NOT_ASK_AGAIN = "do_not_ask_again";
    private static final String EXTRA_KEY_IS_PASSWORD = "is_password";
    public interface SaveSensitiveDataListener {
        void onUserAgreeToSaveSensitiveData(Map<String, String> data);
    }

    public CaptureSensitiveDataPostProcessor(Context context) {
        mContext = context;
        preferenceStore = new AppPreferenceStore(context);
        receiver = new BoardResponseReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SAVE);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    /**
     * The listener receives the field map itself, which is cleared right after the call, so a
     * listener that keeps the data must copy it first; the listener is called even when the map is
     * empty.
     */
    private void saveCreditcardData() {
        if (null != saveSensitiveDataListener) {
            saveSensitiveDataListener.onUserAgreeToSaveSensitiveData(creditCardData);
        }

        if (null != creditCardData) {
            creditCardData.clear();
        }
    }

    private void savePasswordData() {
        if (null != saveSensitiveDataListener) {
            saveSensitiveDataListener.onUserAgreeToSaveSensitiveData(passwordData);
        }

        if (null != passwordData) {
            passwordData.clear();
        }
    }

    /**
     * Overwrites flag changes made by earlier answers with the stored preferences and drops held
     * values that were never answered.
     */
    public void resetStatus() {
        shouldShowPasswordPrompt = preferenceStore.shouldShowPasswordPrompt();
        shouldShowCreditCardPrompt = preferenceStore.shouldShowCreditCardPrompt();
        shouldCapturePasswordValue = preferenceStore.shouldCapturePasswordValue();
        shouldCaptureCreditCardValue = preferenceStore.shouldCaptureCreditCardValue();
        if (null != passwordData) {
            passwordData.clear();
        }

        if (null != creditCardData) {
            creditCardData.clear();
        }
    }

    public void checkAndFilterMappingResultForSensitiveData(Map<String, String> mappingResults, boolean isDeveloperMode) {
        // Iterates over a copy of the keys because the loop removes entries from mappingResults.
        List<String> keySet = new ArrayList<>();
        keySet.addAll(mappingResults.keySet());

        for (String key : keySet) {
            // Each sensitive key has three outcomes: prompt on means it is held and removed;
            // prompt off with capture on means it stays in the results; prompt off with capture
            // off means it is removed without being held. For example, with the password prompt
            // on, a key containing Passwords.Password goes into passwordData and out of
            // mappingResults.
            if (key.contains("Passwords.Password")) {
                if (shouldShowPasswordPrompt)
                    passwordData.put(key, mappingResults.get(key));

                if (!shouldShowPasswordPrompt && shouldCapturePasswordValue)
                    continue;

                mappingResults.remove(key);
            } else if (key.contains("CreditCards.CreditCard") && !key.endsWith(".Type")) {
                if (shouldShowCreditCardPrompt)
                    creditCardData.put(key, mappingResults.get(key));

                if (!shouldShowCreditCardPrompt && shouldCaptureCreditCardValue)
                    continue;

                mappingResults.remove(key);
            }
        }

        // With the toggle on outside developer mode, one prompt is broadcast for each category
        // that holds values, and is_password tells the receiver which category the answer
        // concerns; the values stay held until that answer arrives.
        if (FeatureToggleManagerImp.getInstance().isSensitiveFieldsPromptEnabled() && !isDeveloperMode) {
            if (passwordData.size() > 0 && shouldShowPasswordPrompt) {
                Intent intent = new Intent(ACTION_PROMPT);
                Bundle extras = new Bundle();
                extras.putBoolean(EXTRA_KEY_IS_PASSWORD, true);
                intent.putExtras(extras);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            if (creditCardData.size() > 0 && shouldShowCreditCardPrompt) {
                Intent intent = new Intent(ACTION_PROMPT);
                Bundle extras = new Bundle();
                extras.putBoolean(EXTRA_KEY_IS_PASSWORD, false);
                intent.putExtras(extras);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        } else {
            // Without prompting, held values go to the listener at once, as though the user had
            // agreed.
            saveCreditcardData();
            savePasswordData();
        }
        unregisterWhenNothingHeld();
    }

    /**
     * The answers are listened for only while values are held back for a prompt.
     */
    private void unregisterWhenNothingHeld() {
        if (passwordData.isEmpty() && creditCardData.isEmpty()) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
    }

    /**
     * Handles the user's answer for one category, chosen by is_password; save_to_profile and
     * do_not_ask_again read as false when absent.
     */
    private class BoardResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean shouldSaveToProfile = intent.getExtras().getBoolean(EXTRA_KEY_SAVE_TO_PROFILE);
            boolean isPasswordData = intent.getExtras().getBoolean(EXTRA_KEY_IS_PASSWORD);
            if (isPasswordData) {
                // This category is not prompted again until resetStatus reloads the flags, and the
                // capture flag set below decides later filtering: keys are kept in the results
                // after a save and removed after a decline.
                shouldShowPasswordPrompt = false;
            } else {
                shouldShowCreditCardPrompt = false;
            }
            if (shouldSaveToProfile) {
                if (isPasswordData) {
                    shouldCapturePasswordValue = true;
                    savePasswordData();
                } else {
                    shouldCaptureCreditCardValue = true;
                    saveCreditcardData();
                }
            } else {
                if (isPasswordData) {
                    shouldCapturePasswordValue = false;
                    passwordData.clear();
                } else {
                    shouldCaptureCreditCardValue = false;
                    creditCardData.clear();
                }
            }

            boolean shouldDoNotAskAgain = intent.getExtras().getBoolean(EXTRA_KEY_DO_NOT_ASK_AGAIN);
            if (shouldDoNotAskAgain) {
                if (isPasswordData) {
                    preferenceStore.doNotShowPasswordPromptAgain();
                } else {
                    preferenceStore.doNotShowCreditCardPromptAgain();
                }

                // A permanent decline also stores that values must not be captured, so after a
                // reset these keys are stripped without any prompt.
                if (!shouldSaveToProfile) {
                    if (isPasswordData)
                        preferenceStore.doNotCapturePasswordValue();
                    else
                        preferenceStore.doNotCaptureCreditCardValue();
                }
            }
            unregisterWhenNothingHeld();
        }
    }

}
