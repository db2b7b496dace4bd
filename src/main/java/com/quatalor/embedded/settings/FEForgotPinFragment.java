/*
 * Shows a screen with one button. After a confirmation dialog, the button wipes the stored
 * profile, signs out of the Google account, starts setup of a new generated profile and shows a
 * completion dialog. The confirm listener runs clearUserProfile, generateNewUserProfile and
 * showCompletedDialog in that order. If clearing throws a CryptorException, the other two steps
 * are skipped and the exception is reported instead. When FEMainActivity hosts the screen, closing
 * the completion dialog returns to the settings screen with the back stack cleared. The
 * view-created and back-stack callbacks both reset the action bar title to the PIN settings label.
 */
package com.quatalor.embedded.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.embedded.profile.FEMainActivity;
import com.quatalor.embedded.profile.UserGeneratedProfile;
import com.google.android.gms.common.api.GoogleApiClient;

import net.nordedex.ProfileStore_;
import org.cryptonode.jncryptor.CryptorException;
import net.nordedex.helper.DialogUtil;

public class FEForgotPinFragment extends BaseFragment {
    Button btnProfileClear;
    public static final String TAG = "FEForgotPinFragment";

    public static FEForgotPinFragment newInstance() {
        return new FEForgotPinFragment();
    }

    /**
     * Clears the profile store using the inherited mPreferenceStore, then drops the Google default
     * account. The sign-out runs only if the clear did not throw, because the exception leaves the
     * method first.
     */
    private void clearUserProfile() throws CryptorException {
        ProfileStore_.getInstance_(getContext()).clear(mPreferenceStore);
        signOutGoogleAuth();
    }

    /**
     * Starts setup of a new profile tied to the current activity. It is called only after a clear
     * that succeeded.
     */
    private void generateNewUserProfile() {
        UserGeneratedProfile fillrSimulate = new UserGeneratedProfile(getActivity());
        fillrSimulate.startProfileSetup();
    }

    /**
     * The dialog has an empty title and a single OK button. Its listener handles navigation back
     * to settings.
     */
    private void showCompletedDialog() {
        DialogUtil.showGenericDialog(getActivity(), "", getString(R.string.fillr_profile_cleared), getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentActivity activity = FEForgotPinFragment.this.getActivity();
                // Navigation is skipped for any other host activity, but the dialog is still
                // dismissed below.
                if (activity instanceof FEMainActivity) {
                    FEMainActivity mainAct = (FEMainActivity) activity;
                    mainAct.clearBackstack();
                    mainAct.showSettingsFragment(true);
                }
                dialog.dismiss();
            }
        });

        // The analytics event is sent as soon as the dialog is shown, not when the user taps OK.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Pin Settings Screen");
        analyticsEvent.setCategory("Forgot PIN");
        analyticsEvent.setAction("Profile Cleared");
        analyticsEvent.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(getActivity(), analyticsEvent);
    }

    /**
     * The host activity and its API client may each be null, and either case leaves the account
     * unchanged.
     */
    private void signOutGoogleAuth() {
        BaseActionbarActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            GoogleApiClient apiClient = mainActivity.getGoogleApiClient();

            if (apiClient != null) {
                apiClient.clearDefaultAccountAndReconnect();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fe_forgotpin_fragment, container, false);

        btnProfileClear = layout.findViewById(R.id.btnClearProfile);
        btnProfileClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The arguments are the title, message, positive label, negative label, then one
                // listener per button. Nothing is cleared until the positive button is tapped.
                DialogUtil.showGenericDialog(
                        getActivity(),
                        getString(R.string.fillr_clear_profile),
                        getString(R.string.fillr_clear_profile_permanently),
                        getString(R.string.fillr_clear_profile),
                        getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    clearUserProfile();
                                    generateNewUserProfile();
                                    showCompletedDialog();
                                } catch (CryptorException e) {
                                    ErrorReportHandler.reportException(e);
                                    e.printStackTrace();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            // Cancel leaves the profile untouched.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFillrActionBarTitleTitle(getString(R.string.fillr_settings_menu_autofill_pin_settings));
    }

    /**
     * Sets the title again whenever the back stack changes, so it comes back after another
     * fragment is popped.
     */
    @Override
    public void onBackStackChanged() {
        setFillrActionBarTitleTitle(getString(R.string.fillr_settings_menu_autofill_pin_settings));
    }
}
