/*
 * Shows settings as a list with one row, and tapping that row pushes the PIN settings screen onto
 * the host activity's back stack. A static helper reads and sets a flag in the app's default
 * shared preferences, so the flag does not depend on any fragment instance.
 */
package com.quatalor.embedded.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.embedded.settings.adapter.PinSettingsAdapter;

import java.util.ArrayList;

/**
 * The SDK's settings screen: its one entry opens the PIN settings. The fill flow also records here
 * that the PIN modal was shown.
 */
@SuppressWarnings("deprecation")
public class FESettingsFragment extends BaseFragment {

    public static final String TAG = "FESettingsFragment";
    /**
     * Key in the default shared preferences. Nothing here ever writes false, so once set the flag
     * stays set.
     */
    private static final String PREF_PIN_MODAL_SHOWN = "com_quatalor_pin_modal_shown";

    /**
     * Returns whether the skip-or-create PIN modal has been shown; markShown records that it has.
     */
    public static boolean isPinModelShown(Context context, boolean markShown) {
        if (markShown) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so the read below already returns true.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PIN_MODAL_SHOWN, true).apply();
        }
        // The default is false when the key was never written, as on a first run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PIN_MODAL_SHOWN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView settingsList = (RecyclerView) inflater.inflate(R.layout.fe_pin_settings_fragment, container, false);
        settingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<PinSettingsAdapter.SettingsListItem> items = new ArrayList<>();
        // The click listener below does not check which row was tapped, so it treats this single
        // row as the PIN settings entry.
        items.add(new PinSettingsAdapter.SettingsListItem(0, getString(R.string.fillr_settings_menu_autofill_pin_settings), "", false));
        settingsList.setAdapter(new PinSettingsAdapter(getContext(), items, itemView ->
                getMainActivity().pushFragmentOntoStack(FEPinSettingsFragment.newInstance(), true, FEPinSettingsFragment.TAG)));
        // Called here so the title is set when the view is first built, not only after a later
        // back-stack change.
        onBackStackChanged();
        return settingsList;
    }

    @Override
    public void onBackStackChanged() {
        setFillrActionBarTitleTitle(getString(R.string.fillr_settings));
    }
}
