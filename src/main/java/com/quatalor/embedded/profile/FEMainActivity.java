package com.quatalor.embedded.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.settings.FESettingsFragment;
import com.quatalor.home.SearchResultFragment;

import net.nordedex.ProfileStore_;

/**
 * The profile and settings app: the profile overview, settings behind the menu button and a search
 * field in the action bar. The profile opens with the kept PIN, or else after the PIN screen; with
 * no PIN at all, a new profile under a generated PIN is started first.
 */
public class FEMainActivity extends BaseActionbarActivity {

    private static final int REQUEST_LOAD_PROFILE = 100;

    @Override
    public void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.fe_main_activity);
        View actionBar = getLayoutInflater().inflate(R.layout.fe_actionbar, null);
        setCustomActionBar(actionBar);
        ((EditText) actionBar.findViewById(R.id.fe_search_field)).setOnEditorActionListener((view, actionId, event) -> {
            showSearchResults(view.getText().toString());
            return true;
        });
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle state) {
                // Screens are stacked with add, so each one covers and blocks the one below.
                v.setBackgroundResource(R.color.com_quatalor_panel);
                v.setClickable(true);
            }
        }, false);
        openProfile();
        if (savedInstanceState == null) {
            pushFragmentOntoStack(new FEProfileFragment(), false, FEProfileFragment.TAG);
        }
    }

    private void openProfile() {
        if (!preferenceStore.hasPinSetup()) {
            new UserGeneratedProfile(this).startProfileSetup();
        }
        ProfileStore_ profileStore = ProfileStore_.getInstance_(this);
        if (profileStore.loadStoredPin()) {
            profileStore.load();
        } else if (!profileStore.isValidPasscode) {
            startActivityForResult(new Intent(this, FESDKMainActivity.class)
                    .putExtra(FESDKMainActivity.EXTRA_LOAD_PROFILE, true), REQUEST_LOAD_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOAD_PROFILE && resultCode != RESULT_OK) {
            finish();
        }
    }

    /**
     * Shows the profile's entries whose path or value matches the text.
     */
    public void showSearchResults(String text) {
        Bundle data = new Bundle();
        data.putString("data", text);
        pushFragmentOntoStack(SearchResultFragment.newInstance(data), SearchResultFragment.TAG);
    }

    /**
     * Pops every screen above the profile overview.
     */
    public void clearBackstack() {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showSettingsFragment(boolean addToBackStack) {
        pushFragmentOntoStack(new FESettingsFragment(), addToBackStack, FESettingsFragment.TAG);
    }

    @Override
    public void onMenuToggled() {
        if (fragmentManager.findFragmentByTag(FESettingsFragment.TAG) == null) {
            showSettingsFragment(true);
        }
    }

    @Override
    public void setMenuProfileImage() {
    }

    @Override
    protected void setActionbarColor(BaseFragment frmContainer) {
    }

    @Override
    public boolean shouldShowSignUp() {
        return false;
    }
}
