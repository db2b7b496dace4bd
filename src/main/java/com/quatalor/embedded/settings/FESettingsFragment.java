package com.quatalor.embedded.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quatalor.core.BaseFragment;

/**
 * The SDK's settings screen. The fill flow only records here that the PIN modal was shown.
 */
@SuppressWarnings("deprecation")
public class FESettingsFragment extends BaseFragment {

    private static final String PREF_PIN_MODAL_SHOWN = "com_quatalor_pin_modal_shown";

    /**
     * Returns whether the skip-or-create PIN modal has been shown; markShown records that it has.
     */
    public static boolean isPinModelShown(Context context, boolean markShown) {
        if (markShown) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PIN_MODAL_SHOWN, true).apply();
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PIN_MODAL_SHOWN, false);
    }

    @Override
    public void onBackStackChanged() {
    }
}
