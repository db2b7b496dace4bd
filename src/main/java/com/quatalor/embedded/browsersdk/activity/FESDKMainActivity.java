/*
 * Decides which PIN screen to show when the base activity calls showStartingView, using flags read
 * from the launching intent in onCreate: change PIN, create PIN, enter PIN, or the standard flow.
 * When a flow cannot go on, it falls back to a skip/create-PIN dialog. That dialog's buttons
 * either finish the activity, continue to filling through showPinAndDoFill, or open the create or
 * change PIN fragment. The mutable flags are shared between these paths and the dialog listeners,
 * so a button tap can reroute the flow after startup. It also sends a chip-tap analytics event and
 * turns terms-and-conditions links into spans that open a download dialog.
 */
package com.quatalor.embedded.browsersdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.FEDefaultFlow;
import com.quatalor.core.FEFlow;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.customviews.LinkClickableSpan;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.utilities.RichTextUtils;
import com.quatalor.embedded.browsersdk.fragment.FESDKPinFragment;
import com.quatalor.embedded.core.analytics.sdk.MainScreenAnalytics;
import com.quatalor.embedded.settings.FEPinSettingsFragment;
import com.quatalor.embedded.settings.FESettingsFragment;
import com.quatalor.service.DownloadSchemaService;

import net.nordedex.ProfileStore_;
import net.nordedex.helper.HelperFunctions;

public class FESDKMainActivity extends FillrBaseFormApproveActivity implements RichTextUtils.SpanConverter<URLSpan, LinkClickableSpan> {

    /**
     * Set into togglePassoword by the create-PIN button when no generated PIN is in use, and then
     * passed to the PIN fragment as FE_SDK_TOGGLE_PASSWORD.
     */
    public static final int REQUEST_PIN = 1;
    public static final int DO_NOT_REQUEST_PIN = 0;

    public static final String EXTRA_CHANGE_PASSWORD = "FESDKMainActivity_EXTRA_CHANGE_PASSWORD";
    public static final String EXTRA_LOAD_PROFILE = "FESDKMainActivity_EXTRA_LOAD_PROFILE";
    public static final String EXTRA_CREATE_PASSWORD = "FESDKMainActivity_EXTRA_CREATE_PASSWORD";
    public static final String EXTRA_LOAD_PROFILE_TOGGLE_PIN = "FESDKMainActivity_EXTRA_TOGGLE_PASSWORD";
    public static final String EXTRA_ORIGINATING_VIEW = "FESDKMainActivity_EXTRA_ORIGINATING_VIEW";
    public static final String EXTRA_ORIGINATING_CODE = "FESDKMainActivity_EXTRA_ORIGINATING_CODE";
    /**
     * When the launching intent carries this action, onCreate sends a chip-tapped analytics event.
     */
    public static final String AUTOFILL_CHIP_TAPPED_ACTION = "com.quatalor.action.chip.tapped";
    /**
     * Set to true whenever the skip dialog is shown; the dismiss listener finishes the activity
     * while it stays true, so only button paths that clear it keep the activity open.
     */
    private boolean shouldFinish = false;
    private boolean isChangePIN = false;
    private boolean isLoadPin = false;
    private boolean isCreatePassword = false;
    /**
     * Stays -1 when the intent lacks the extra, and is forwarded unchanged to every PIN fragment
     * this class creates.
     */
    private int togglePassoword = -1;
    private String originatingView = null;
    private int originatingCode = -1;
    /**
     * Only the create-PIN button sets this; it reaches the PIN fragment only through
     * showCreatePinFragment.
     */
    private boolean shouldLoadFillScreen;


    /**
     * Goes straight to filling only when a PIN is set up and it is a generated one; in every other
     * case the skip dialog is shown.
     */
    private void standardFlow() {
        if (preferenceStore.hasPinSetup() && preferenceStore.isGeneratedPin()) {
            showPinAndDoFill();
        } else {
            showSkipSignUpDialog();
        }
    }

    /**
     * Creating a PIN directly is allowed only when the launch came from the PIN settings screen;
     * any other origin gets the skip dialog.
     */
    private void createPinFlow() {
        if (isOriginatingViewPin()) showCreatePinFragment();
        else showSkipSignUpDialog();
    }

    private void showChangePinFragment() {
        // A change needs an existing PIN that is not the default one; otherwise the user is sent
        // to the skip dialog.
        if (!preferenceStore.isDefaultPin() && preferenceStore.hasPinSetup()) {
            FESDKPinFragment newfrag = new FESDKPinFragment();
            Bundle data = new Bundle();
            data.putBoolean("FE_SDK_PIN_CHANGE", true);
            data.putInt("FE_SDK_TOGGLE_PASSWORD", togglePassoword);
            newfrag.setArguments(data);
            replaceFragment(newfrag, "FillrPinFragment", R.id.frontViewFrame);
            setGlobalListener();
        } else {
            showSkipSignUpDialog();
        }
    }

    /**
     * Exact, case-sensitive match on the origin name; a missing extra leaves originatingView null
     * and returns false.
     */
    public boolean isOriginatingViewPin () {
        return (originatingView != null && originatingView.equals("FEPinSettingsFragment"));
    }

    private void showCreatePinFragment() {
        FESDKPinFragment newfrag = new FESDKPinFragment();
        Bundle data = new Bundle();
        data.putBoolean("FE_SDK_PIN_CREATE", true);
        data.putString("FE_SDK_SUB_TITLE_TEXT", getSubTitleText());
        data.putInt("FE_SDK_TOGGLE_PASSWORD", togglePassoword);
        data.putBoolean("FE_SDK_LOAD_FILL_VIEW", shouldLoadFillScreen);
        newfrag.setArguments(data);
        replaceFragment(newfrag, "FillrPinFragment", R.id.frontViewFrame);
        setGlobalListener();
    }

    private void showEnterPinFragment() {
        FESDKPinFragment newfrag = new FESDKPinFragment();
        Bundle data = new Bundle();
        data.putBoolean("FE_SDK_PIN_ENTRY", true);
        data.putInt("FE_SDK_TOGGLE_PASSWORD", togglePassoword);
        data.putString("FE_SDK_SUB_TITLE_TEXT", getSubTitleText());
        newfrag.setArguments(data);
        replaceFragment(newfrag, "FillrPinFragment", R.id.frontViewFrame);
        setGlobalListener();
    }

    private String getSubTitleText() {
        // The subtitle is given only when both the origin is PIN settings and the code is the
        // toggle request; otherwise null is stored in the fragment arguments.
        if (originatingView != null && originatingView.equals("FEPinSettingsFragment") && originatingCode == FEPinSettingsFragment.REQUEST_CODE_TOGGLE_PIN) {
            return getString(R.string.enter_pin_settings);
        }

        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mbIsActive = true;
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // With no intent, every flag keeps its field default, so showStartingView falls through to
        // standardFlow.
        if (intent != null) {
            isChangePIN = intent.getBooleanExtra(EXTRA_CHANGE_PASSWORD, false);
            isLoadPin = intent.getBooleanExtra(EXTRA_LOAD_PROFILE, false);
            isCreatePassword = intent.getBooleanExtra(EXTRA_CREATE_PASSWORD, false);
            togglePassoword = intent.getIntExtra(EXTRA_LOAD_PROFILE_TOGGLE_PIN, -1);
            originatingView = intent.getStringExtra(EXTRA_ORIGINATING_VIEW);
            originatingCode = intent.getIntExtra(EXTRA_ORIGINATING_CODE, -1);

            // Calling equals on the constant keeps a null intent action from throwing.
            if (AUTOFILL_CHIP_TAPPED_ACTION.equals(intent.getAction())) {
                String devKey = intent.getStringExtra("com.quatalor.devkey");
                // The event is sent only when a non-empty developer key is present, since the
                // analytics service is built from that key.
                if (devKey != null && !"".equals(devKey)) {
                    AnalyticsEvent event = new AnalyticsEvent(FillrAnalyticsEvents.FillrChipTapped.getScreen(),
                            FillrAnalyticsEvents.FillrChipTapped.getCategory(),
                            FillrAnalyticsEvents.FillrChipTapped.getAction());
                    event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
                    FillrAnalyticsServiceBuilder.build(devKey, intent.getStringExtra("com.quatalor.integratorpackage"))
                            .sendEvent(getApplicationContext(), event);
                }
            }
        }


        // The flags above are assigned before super.onCreate, so they are already set for anything
        // the base class runs during its own creation.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuProfileImage() {
        // No profile image is shown in the embedded SDK.
    }

    @Override
    public void showStartingView() {
        // Sign-up is marked as completed before any flow is shown.
        preferenceStore.markSignUpCompleted(true);

        // Flags are checked in a fixed priority: change, then create, then load. For example, an
        // intent with both change and create extras set to true opens the change screen.
        if (isChangePIN) {
            showChangePinFragment();
        } else if (isCreatePassword) {
            createPinFlow();
        } else if (isLoadPin) {
            showEnterPinFragment();
        } else {
            standardFlow();
        }
    }

    public boolean isOriginatingViewSettingsFrag() {
        return (originatingView != null && originatingView.equals("FESettingsFragment"));
    }


    @Override
    public void showTourDialog(DialogInterface.OnDismissListener listener) {
        // hasTourShown limits the tour to one showing for this activity instance.
        if (!hasTourShown) {
            new FEFlow(new FEDefaultFlow()).showTour(this, listener);
            hasTourShown = true;
        }
    }

    public Dialog showSkipSignUpDialog() {
        shouldFinish = true;
        // A full-screen, no-title dialog with a transparent window background, so only the
        // layout's own views are visible.
        final Dialog signUpDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        signUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = signUpDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        signUpDialog.setContentView(R.layout.skip_pin_dialog);
        signUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (shouldFinish) {
                    finish();
                }
            }
        });
        Button btn_skip = signUpDialog.findViewById(R.id.btn_sign_up_dialog_skip);
        Button btn_create_pass = signUpDialog.findViewById(R.id.btn_sign_up_dialog_create_pin);
        TextView termsTV = signUpDialog.findViewById(R.id.fe_terms_conditions);
        btn_create_pass.setText(getString(R.string.fillr_create_pin).toUpperCase());

        // Every occurrence of "fillrweb" in the resource text becomes "http" before the HTML is
        // parsed, so the links get http or https schemes.
        String formattedHTML = getString(R.string.fe_terms_conditions).replace("fillrweb", "http");
        termsTV.setText(Html.fromHtml(formattedHTML));
        termsTV.setLinkTextColor(getResources().getColor(android.R.color.white));

        termsTV.setMovementMethod(LinkMovementMethod.getInstance());
        // After setMovementMethod the text is spannable. Each URLSpan is then swapped for the span
        // built by convert, so link taps go through this activity and not a browser intent.
        termsTV.setText(RichTextUtils.replaceAll((Spanned) termsTV.getText(), URLSpan.class, this));

        btn_skip.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FESettingsFragment.isPinModelShown(FESDKMainActivity.this, true);

                // Skipping means the generated PIN is used from now on.
                preferenceStore.setUseGeneratedPin(true);
                // In create mode, skip loads the stored PIN and returns RESULT_OK. In the standard
                // flow it clears shouldFinish and continues to filling. In change mode neither
                // branch runs, so shouldFinish stays true and the dismiss below finishes the
                // activity.
                if (isCreatePassword) {
                    ProfileStore_.getInstance_(FESDKMainActivity.this).loadStoredPin();
                    setResult(RESULT_OK);
                    finish();
                } else if (!isChangePIN) {
                    shouldFinish = false;
                    showPinAndDoFill();
                }
                new MainScreenAnalytics(FESDKMainActivity.this, originatingView).sendEvent(MainScreenAnalytics.PinModalSkip);
                // Dismissing fires the dismiss listener, which reads shouldFinish as it was left
                // by the branch above.
                signUpDialog.dismiss();
            }
        });
        btn_create_pass.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only without a generated PIN does the tap switch into create mode with
                        // confirmation; otherwise the existing change or create flags decide the
                        // route.
                        if (!preferenceStore.isGeneratedPin()) {
                            togglePassoword = REQUEST_PIN; // ask for confirm pin
                            isCreatePassword = true;
                            shouldLoadFillScreen = true;
                        }

                        FESettingsFragment.isPinModelShown(FESDKMainActivity.this,true);

                        // Cleared before the dismiss so the listener does not finish the activity
                        // while a PIN screen is opening.
                        shouldFinish = false;
                        new MainScreenAnalytics(FESDKMainActivity.this, originatingView).sendEvent(MainScreenAnalytics.PinModalCreatePin);
                        if(isCreatePassword){
                            showCreatePinFragment();
                        } else if (isChangePIN) {
                            showChangePinFragment();
                        } else {
                            showPinAndDoFill();
                        }
                        signUpDialog.dismiss();
                    }
                });


        signUpDialog.show();
        return signUpDialog;
    }

    @Override
    public boolean shouldShowSignUp() {
        // Always false, so the base activity's sign-up step is never shown.
        return false;
    }

    @Override
    public LinkClickableSpan convert(URLSpan span) {
        return new LinkClickableSpan(span.getURL(), new LinkClickableSpan.OnClickListener() {
            @Override
            public void onClick(String url) {
                HelperFunctions.hideKeyboard(FESDKMainActivity.this);
                GeneralUtilities.showDownloadDialog(FESDKMainActivity.this, url);
            }
        });
    }

    @Override
    public void showPinAndDoFill() {
        // A new main-thread handler is created on every call and replaces the previous one.
        handler = new Handler(getMainLooper());
        // If a stored PIN loads, the fill view opens and the schema download service starts. If
        // not, the approve fragment is placed underneath and the PIN fragment on the front frame,
        // so the PIN must be entered first.
        if (this.profileStore != null && this.profileStore.loadStoredPin()) {
            loadFillView(true);
            startService(new Intent(this, DownloadSchemaService.class));
        } else {
            replaceFragment(getApproveFragment(), "fillrApproveTag", R.id.fragment_container);
            replaceFragment(new FESDKPinFragment(), "FillrPinFragment", R.id.frontViewFrame);
        }
        setGlobalListener();
    }

    @Override
    public FillrFormApproveFragment getApproveFragment(boolean forceRestart) {
        // Every call builds a new fragment and overwrites the approveFragment field, so the field
        // always refers to the most recently created instance.
        approveFragment = new FillrFormApproveFragment();
        Bundle data = new Bundle();
        data.putBoolean("com.quatalor.startfillrprocess", forceRestart);
        // Always marks the fragment as embedded; forceRestart is the only argument that varies.
        data.putBoolean("com.quatalor.fillrembedded", true);
        approveFragment.setArguments(data);
        return approveFragment;
    }

    @Override
    public void cancelAndCloseProcess() {
        // In change-PIN mode, cancelling returns RESULT_CANCELED to the caller. On Android O and
        // later with native autofill, onFailure runs before finish. The base cancel path is
        // skipped in this mode.
        if (isChangePIN) {
            setResult(RESULT_CANCELED);
            if (isNativeAutofill() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                onFailure();
            }
            finish();
        } else {
            super.cancelAndCloseProcess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
