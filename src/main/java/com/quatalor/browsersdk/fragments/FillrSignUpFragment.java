/*
 * Sign-up step that collects an email address, validates it and completes onboarding. onCreateView
 * builds the profile store, profile manager and preference store, and prepares the email field,
 * subtitle and terms text. It also logs the initialisation analytics event and shows the host's
 * Next button. onNextPressed, the FillrSDKNavigationListener callback that the keyboard Done
 * action also runs, saves the sign-up record and profile data, marks sign-up completed, switches
 * the host to its fill view and starts UserRegistrationService. The stores created in onCreateView
 * must exist before onNextPressed runs.
 */
package com.quatalor.browsersdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrSignUpAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.validator.ValidationRule;
import com.quatalor.service.UserRegistrationService;

import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.ProfileManager;

public class FillrSignUpFragment extends FillrBSDKBaseFragment implements FillrSDKNavigationListener {

    public static String TAG = "fillrSignUpTag";

    /**
     * Separate from the inherited mPreferences; this store is created in onCreateView and holds
     * the sign-up data.
     */
    protected AppPreferenceStore preferenceStore = null;
    private AppCompatEditText mEmailAddress = null;
    private ProfileStore_ profileStore = null;
    private ProfileManager profileManager = null;
    private View mCurrentView = null;
    private AppCompatEditText mFirstname = null;
    private AppCompatEditText mLastname = null;

    private View mContainerView;
    private FillrSignUpAnalytics mAnalytics = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The profile store, manager and preference store are built here, before setLayout and
        // before any Next press that uses them.
        mContainerView = inflater.inflate(R.layout.com_quatalor_sign_up_fragment, container, false);
        profileStore = ProfileStore_.getInstance_(getActivity());
        profileManager = new ProfileManager(profileStore);
        preferenceStore = new AppPreferenceStore(getActivity());

        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        mEmailAddress = mContainerView.findViewById(R.id.f_txt_signup_email);
        setMaterialTextProperties(getString(R.string.f_signup_email), getString(R.string.f_signup_email), mEmailAddress);
        setLayout();
        activity.showNextButton();
        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailAddress.requestFocus();

        // Add submit actions
        mEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextPressed();
                    return true;
                }

                return false;
            }
        });

        // show the keyboard
        GeneralUtilities.showKeybard(getActivity(), mEmailAddress);
    }

    private void setLayout() {
        // The subtitle is written into the container view, while the terms text is found inside
        // the default sign-up layout.
        View defaultView = mContainerView.findViewById(R.id.com_sign_up_layout_default);
        defaultSignUpFlow(defaultView);
        mCurrentView = defaultView;
        mAnalytics = new FillrSignUpAnalytics(getActivity());
        // initialisationView is sent every time the view is created. trackNewSignUp is sent only
        // after a successful sign-up by a first-time user.
        mAnalytics.sendEvent(FillrSignUpAnalytics.initialisationView);
    }

    private void defaultSignUpFlow(View defaultView) {
        setSubTitle(mContainerView, getString(R.string.f_sdk_signup_step_2_2));
        TextView textView = defaultView.findViewById(R.id.f_signup_tc);
        setTermsAndConditions(textView);
    }

    @Override
    public void onNextPressed() {
        // The name fields are optional: when their views are null the names stay null.
        String email = mEmailAddress.getText().toString();
        String firstName = null;
        String lastName = null;

        if (mFirstname != null) {
            firstName = mFirstname.getText().toString();
        }

        if (mLastname != null) {
            lastName = mLastname.getText().toString();
        }
        // On an invalid email only an error is shown on the field; nothing is stored and the
        // screen does not change.
        if (ValidationRule.isEmailValid(email)) {
            //hide keyboard
            HelperFunctions.hideKeyboard(getActivity());

            preferenceStore.storeSignUpData(email + "|" + (firstName != null ? firstName : "") + "|" + (lastName != null ? lastName : ""));
            // store in profileStore
            storeEmailReloadData(email, firstName, lastName);
            //mark singup completed
            preferenceStore.markSignUpCompleted(true);

            //move to list, as sign up is finished
            getSDKProfileActivity().loadFillView(true);
            // Registration starts after the fill view is loaded, and the new-signup event is sent
            // only when the host reports a first-time user.
            sendRegistrationData();
            FillrBaseFormApproveActivity app = getSDKProfileActivity();
            if (app != null && app.isFirstTimeUser()) {
                mAnalytics.sendEvent(FillrSignUpAnalytics.trackNewSignUp);
            }
        } else {
            mEmailAddress.setError(getString(R.string.invalid_email_address));
        }
    }

    /**
     * Names are written only when present. The email goes through GeneralUtilities with the
     * profile manager, then the store is persisted and loaded again so later reads see the saved
     * profile.
     */
    private void storeEmailReloadData(String email, String firstName, String lastName) {
        if (firstName != null) {
            profileStore.setData("PersonalDetails.FirstName", firstName);
        }
        if (lastName != null) {
            profileStore.setData("PersonalDetails.LastName", lastName);
        }
        GeneralUtilities.storeSignUpEmailAddress(getActivity(), email, profileManager, profileStore);
        profileStore.store();
        profileStore.load();
    }

    // starts the user registration service
    private void sendRegistrationData() {
        // The host's dev key and referrer name are added as extras only when they are non-null, so
        // the service can receive neither, one or both.
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        String devkey = activity.getDevKey();
        String sdkPackageReferrerName = activity.getSDKPackageReferrerName();
        Intent intent = new Intent(getActivity(), UserRegistrationService.class);
        if (sdkPackageReferrerName != null) {
            intent.putExtra("com.quatalor.browser_ref", sdkPackageReferrerName);
        }
        if (devkey != null) {
            intent.putExtra("com.quatalor.browser_dev_key", devkey);
        }
        getActivity().startService(intent);
    }
}
