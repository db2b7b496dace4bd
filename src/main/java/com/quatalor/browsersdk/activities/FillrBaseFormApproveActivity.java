/*
 * Runs the screen where a user approves a form fill requested by another app. It restores the
 * launch data, sends the user through sign-up or PIN entry, asks the server for field mappings and
 * gives the result to an approve fragment that subclasses supply. onInitView reads intent extras
 * and saved state in extractSDKData, and showStartingView then picks the PIN path or the sign-up
 * path. loadFillView starts the mapping request, and its answer reaches the stored
 * FieldsRequestedListener through onConsumerAPIData. Fragments are swapped through replaceFragment
 * and animateFragments, and onBackStackChanged switches between the Fill and Next buttons. In
 * native autofill mode, onFillrNativeSuccess builds a Dataset into mReplyIntent, and finish
 * returns that intent as the activity result.
 */
package com.quatalor.browsersdk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.autofill.Dataset;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.fragments.FillrBSDKBaseFragment;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.browsersdk.fragments.FillrPinFragment;
import com.quatalor.browsersdk.fragments.FillrSignUpFragment;
import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.core.utilities.SchemaTranslation;
import com.quatalor.nativeautofill.AutofillFieldMetadata;
import com.quatalor.nativeautofill.AutofillFieldMetadataCollection;
import com.quatalor.nativeautofill.AutofillHelper;
import com.quatalor.nativeautofill.StructureParser;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;
import com.quatalor.service.DownloadSchemaService;
import com.quatalor.service.PerformanceStatsService;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.helper.HelperFunctions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the approve fragment and the tour dialog. initActivity registers the activity
 * as its own back-stack listener, so onBackStackChanged runs after each back-stack change.
 */
public abstract class FillrBaseFormApproveActivity extends BaseActionbarActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Tags the mapping request. onConsumerAPIData and onConsumerAPIError compare against it, so
     * they act only on the answer to that request.
     */
    private static final int REQUEST_MAPPINGS_CODE = 1;

    protected boolean hasTourShown =false;
    /**
     * Read by the Fill button and by selectAndShowFillView. While it is null, Fill does nothing
     * and Cancel ends the whole fill.
     */
    protected FillrFormApproveFragment approveFragment;
    /**
     * Set from the launch extra or saved state. It decides whether finish sets a result and
     * whether cancelling also cancels the AutofillManager session.
     */
    protected boolean nativeAutofill =false;

    //Extras keys

    private static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    /**
     * Each key is used both as an intent extra name and as a saved-state bundle key.
     * extractSDKData and onSaveInstanceState must therefore keep using the same constants.
     */
    private static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    private static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    private static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    private static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    private static final String EXTRA_KEY_ADDITONAL_INFO = "com.quatalor.additionalinfo";
    private static final String EXTRA_KEY_NATIVE_AUTOFILL = "com.quatalor.native.autofill";

    /**
     * Must be assigned before extractSDKData runs, because a fresh launch calls softClear on it
     * there. onInitView keeps that order.
     */
    protected ProfileStore profileStore;

    /**
     * Created at the end of onInitView on the main looper. flip posts slideUpAnimation to it, so
     * flip depends on onInitView having run first.
     */
    protected Handler handler = null;
    /**
     * Set to true by startSignUpFlow and exposed through isFirstTimeUser and setFirstTimeUser.
     */
    protected boolean mbFirstTimeUser = false;
    private String mSDKVersion;
    public static final int CACHED_MAPPING_REQUEST = -1;
    /**
     * Gates replaceFragment and animateFragments. It is set in onInitView and onResume and cleared
     * in onPause.
     */
    private boolean mIsActive = false;
    private ProgressBar mProgressIndicator;
    /**
     * Receives onFieldsReceived when a mapping answer arrives. Each sendRequesToGetFields call
     * replaces it, so only the latest caller is notified.
     */
    private FieldsRequestedListener mFieldDownloadListner;

    //Views
    private FillrPinFragment pinFragment;
    private LinearLayout frontView;
    private LinearLayout backView;
    private RelativeLayout mSecondaryRootView;
    private TextView fillViewTitle;
    private Button cancelButton;
    private Button nextButton;
    private ImageButton fillButton;
    private ViewFlipper titleViewFlipper;

    private String mFields;
    private String mDevKey;
    private String mSecretKey;
    private String mPackageName;
    private String mAdditionalInfo;
    private RelativeLayout mNavBar;
    /**
     * Holds the last fragment passed to replaceFragment or animateFragments. The Next button
     * forwards its press to this fragment.
     */
    private FillrBSDKBaseFragment currentFragment = null;
    private boolean initiated = false;
    /**
     * Rebuilt from each mapping answer in onConsumerAPIData. It stays null until the first answer
     * arrives.
     */
    private FillrMappingProcessor mappingProcessor;
    /**
     * Time of the last mapping request in milliseconds, or -1 when the answer came from cache.
     * sendPerformance attaches it only when it is above zero.
     */
    private double mMappingRequestElapsedTime;
    private long startTime;
    /**
     * Stays null until onFillrNativeSuccess creates it. finish returns RESULT_OK only when it is
     * set.
     */
    private Intent mReplyIntent;
    private PrivacyPolicyDialog privacyPolicyDialog;

    /**
     * Must run after onInitView has looked up cancelButton and nextButton. Next starts disabled
     * and invisible and Fill starts disabled; showNextButton, showFillButton and
     * enableActionButtons turn them on later.
     */
    private void setupActionButtons() {
        cancelButton.setOnClickListener(onCancel);
        // A null transformation method removes button text transforms such as the default all-caps
        // style, so labels appear as written.
        cancelButton.setTransformationMethod(null);
        nextButton.setOnClickListener(onNext);
        nextButton.setEnabled(false);
        nextButton.setTransformationMethod(null);
        nextButton.setVisibility(View.INVISIBLE);
        fillButton = findViewById(R.id.fill_view_fill_button);
        fillButton.setOnClickListener(onFillClicked);
        fillButton.setEnabled(false);
    }



    /**
     * Saved state is read first and the launch intent second. When an intent is present its values
     * replace the restored ones, and getStringExtra gives null for an absent extra.
     */
    private void extractSDKData(Bundle savedInstanceState) {
        Intent data = getIntent();

        // A non-null bundle means the activity is being recreated. softClear on the profile store
        // therefore happens only on a fresh launch.
        if(savedInstanceState!=null){
            mFields = savedInstanceState.getString(EXTRA_KEY_FIELDS);
            mDevKey = savedInstanceState.getString(EXTRA_KEY_DEV_KEY);
            mSecretKey = savedInstanceState.getString(EXTRA_KEY_SECRET_KEY);
            mPackageName = savedInstanceState.getString(EXTRA_KEY_SDK_PACKAGE);
            mSDKVersion = savedInstanceState.getString(EXTRA_KEY_VERSION);
            mAdditionalInfo = savedInstanceState.getString(EXTRA_KEY_ADDITONAL_INFO);
            // The containsKey check keeps the current value of nativeAutofill when the key is
            // absent, rather than resetting it to false.
            if (savedInstanceState.containsKey(EXTRA_KEY_NATIVE_AUTOFILL)) {
                nativeAutofill = savedInstanceState.getBoolean(EXTRA_KEY_NATIVE_AUTOFILL, false);
            }
        } else
            profileStore.softClear();

        if (data != null) {
            mFields = data.getStringExtra(EXTRA_KEY_FIELDS);
            mDevKey = data.getStringExtra(EXTRA_KEY_DEV_KEY);
            mSecretKey = data.getStringExtra(EXTRA_KEY_SECRET_KEY);
            mPackageName = data.getStringExtra(EXTRA_KEY_SDK_PACKAGE);
            mSDKVersion = data.getStringExtra(EXTRA_KEY_VERSION);
            mAdditionalInfo = data.getStringExtra(EXTRA_KEY_ADDITONAL_INFO);
            if (data.hasExtra(EXTRA_KEY_NATIVE_AUTOFILL)) {
                nativeAutofill = data.getBooleanExtra(EXTRA_KEY_NATIVE_AUTOFILL, false);
            }
        }



        // Analytics is configured only when a dev key arrived. mAdditionalInfo, when present, must
        // be JSON holding "sdk_analytics_user_id". Bad JSON or a missing key raises JSONException,
        // which is reported, and the client id stays unset. An empty id is ignored.
        if(mDevKey!=null){
            // The service is built with the dev key and package, and then both values are set on
            // it again explicitly.
            FillrAnalyticsService fillrAnalyticsService = FillrAnalyticsServiceBuilder.build(mDevKey,mPackageName);
            fillrAnalyticsService.setDevKey(mDevKey);
            fillrAnalyticsService.setPackageName(mPackageName);

            if (mAdditionalInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject(mAdditionalInfo);
                    String id = jsonObject.getString("sdk_analytics_user_id");
                    if(!id.equals("")){
                        fillrAnalyticsService.setClientID(id);
                    }
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                }
            }
        }

    }

    /**
     * Resets the clipboard when it holds the autofill load marker.
     */
    private void clearClipBoardData() {
        // Only the text of the first clip item is examined.
        ClipboardManager clipboard;
        String clipBoardData = null;
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData;
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                int count = clipData.getItemCount();
                if (count > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence rawText = item.getText();
                    // String.valueOf turns null text into the string "null", which never equals
                    // the marker, so a clip without text is left alone.
                    clipBoardData = String.valueOf(rawText);
                }
            }
        }

        // Putting the literal first means a null clipBoardData simply compares false. A matching
        // marker is replaced with an empty clip labelled "com.quatalor.triggerautofill".
        if ("com.quatalor.load.yes".equals(clipBoardData)) {
            setClipboardData("com.quatalor.triggerautofill", "");
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip whose label is tag. Nothing happens when
     * the clipboard service is unavailable.
     */
    @SuppressLint("NewApi")
    private void setClipboardData(String tag, String data) {
        ClipboardManager clipboard;
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData;
        clipData = ClipData.newPlainText(tag, data);

        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Start Sign Up Flow
     */
    private void startSignUpFlow() {
        // The spinner and Cancel are hidden before the PIN fragment appears. mbFirstTimeUser marks
        // the session as a sign-up.
        mProgressIndicator.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        mbFirstTimeUser = true;
        signUpAndFillFlow();

    }

    private void signUpAndFillFlow() {
        // replaceFragment shows frontView again when the target is frontViewFrame, so this hide
        // lasts only until that call commits. If the activity is inactive, the view stays hidden.
        frontView.setVisibility(View.GONE);
        // Unlike showPinAndDoFill, this PIN fragment is not stored in pinFragment.
        replaceFragment(new FillrPinFragment(), "FillrPinFragment",R.id.frontViewFrame);
    }

    /**
     * Logs the SDK sign-up screen analytics event.
     */
    private void logSignUpAnalytics() {
        // Uses the no-argument builder, unlike extractSDKData, which builds with the dev key and
        // package.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK SignUp Screen");
        event.setCategory("SIGN_UP");
        event.setAction("LOGIN");
        event.setLabel("SDK SignUp Screen");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build()
                .sendEvent(this, event);

    }

    //Check if a fragment is visible
    private boolean isFragmentVisible(Fragment fragment) {

        // A null fragment counts as not visible.
        if (fragment != null) {
            return fragment.isVisible();
        }
        return false;
    }

    //Checks if one of the passed fragments is visible
    private boolean checkFragmentVisibility(Fragment...fragments) {
        // Returns true at the first visible fragment. A null array or an empty argument list gives
        // false. For example, (null, a visible fragment) checks false, then true, and returns
        // true.
        boolean ret = false;

        if (fragments != null) {

            int len = fragments.length;
            for (int i = 0; i < len; i++) {
                ret = isFragmentVisible(fragments[i]);

                if (ret)
                    break;

            }

        }
        return ret;
    }

    /**
     * Sends the performance data relative to the passed parameters
     *
     * @param filled whether the form was filled
     * @param payload performance payload
     */
    private void sendPerformance(boolean filled, Map<String, String> payload) {

        // Nothing is sent until a mapping answer has produced a processor with a fill id.
        if (mappingProcessor != null && mappingProcessor.getFillId() != null) {

            Intent performanceIntent = new Intent(this, PerformanceStatsService.class);

            // Cached answers store -1 here, so their elapsed time is left out.
            if (mMappingRequestElapsedTime > 0)
                performanceIntent.putExtra("PerformanceStatsServiceElapsedTime", mMappingRequestElapsedTime);

            performanceIntent.putExtra("PerformanceStatsServiceFillID", mappingProcessor.getFillId());
            performanceIntent.putExtra("PerformanceStatsServiceFilled", filled);

            // The cast needs a Serializable map, such as HashMap. A null payload passes through as
            // a null extra, which is how sendCancelPerformance calls it.
            performanceIntent.putExtra("PerformanceStatsServicePayload", (Serializable) payload);

            startService(performanceIntent);

        }
    }

    /**
     * Sends a request to get the user's fields
     *
     * @param fields Fields of the front-end page
     * @param mFieldDownloadListner Listener for the request
     */
    private void sendRequesToGetFields(String fields, FieldsRequestedListener mFieldDownloadListner){
        // If either argument is null, no request is made and the listener is never called.
        if (mFieldDownloadListner!=null && fields!=null) {
            try {
                // The listener is stored before the request goes out, so onConsumerAPIData can
                // notify it.
                this.mFieldDownloadListner = mFieldDownloadListner;

                FillrMappingsHelper fillrMappingsHelper = new FillrMappingsHelper(this);
                JSONObject mapping = fillrMappingsHelper.buildRequest(this, fields, HelperFunctions.getSchemaVersion(this),
                        mSDKVersion, mDevKey, mSecretKey, false);
                //add flow into request body
                mapping.put("flow", FillrMappedFields.MappingsFlow.FILL.getDesc());

                // Taken right before the request. onConsumerAPIData divides the nanosecond
                // difference by 1e6; for example, 250,000,000 ns becomes 250.0 ms.
                startTime = System.nanoTime();

                // The request carries REQUEST_MAPPINGS_CODE and this activity, and the two API
                // callbacks below match on that code.
                repository.getMappingFields("getting mapping data", REQUEST_MAPPINGS_CODE,
                        mapping, FillrBaseFormApproveActivity.this);

            } catch (Exception e) {
                // Any failure while building or sending is reported, and the listener then
                // receives nothing for this call.
                ErrorReportHandler.reportException(e);
                e.printStackTrace();
            }
        }
    }

    private void showUnauthorisedError() {

        // The same listener is passed in two dialog slots, so either of those actions cancels and
        // closes the fill.
        DialogInterface.OnClickListener closeProcess = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndCloseProcess();
            }
        };
        DialogUtil.showFillDialog(this, getString(R.string.unauth_dialog_title),
                getString(R.string.unauth_dialog_body),
                getString(R.string.unauth_dialog_pos), null,
                closeProcess, closeProcess, null
        );

    }

    /**
     * In case of a failed request, a dialog is shown with an error message and a button to exit the fill process.
     */
    private void showFailedRequestDialog() {

        // Its only listener ends the fill through cancelAndCloseProcess.
        DialogUtil.showGenericDialogNonCancellable(this, getString(R.string.failed_fill_dialog_title),
                getString(R.string.failed_fill_dialog_body), getString(R.string.failed_fill_dialog_pos),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelAndCloseProcess();
                    }
                });
    }

    private void showGDPRDialog() {
        // Runs on every onResume. The dialog appears only while the policy is unread and the
        // gdpr_dialog resource flag is on, after a 600 ms delay.
        if (!PrivacyPolicyDialog.isPrivacyPolicyAsRead(this) && getResources().getBoolean(R.bool.gdpr_dialog)) {
            // The no-argument Handler uses the calling thread's looper; that is the main thread
            // when called from onResume.
            Handler mainHandler = new Handler();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    privacyPolicyDialog.showDialogForPrivacyPolicy(FillrBaseFormApproveActivity.this, dialogClickListener);
                }
            }, 600);
        }
    }

    /**
     * Reloads the view on-top if the fragment is visible
     */
    private void refreshViewOnActivityResult() {

        Fragment fillrFragmentApprove = fragmentManager.findFragmentByTag("fillrApproveTag");

        if (fillrFragmentApprove instanceof FillrFormApproveFragment &&
                fillrFragmentApprove.isVisible()) {

            FillrFormApproveFragment approve = (FillrFormApproveFragment) fillrFragmentApprove;
            approve.showProcessedElements();

            if (fragmentManager.getBackStackEntryCount() == 0) {
                showFillButton();
                approve.setDefaultApproveScreen();
            }
        }
    }

    /**
     * mReplyIntent must already exist; onFillrNativeSuccess creates it just before calling this.
     * The dataset goes under the autofill authentication result key.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setResponseIntent(Dataset dataset) {
        mReplyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset);
    }
    /*
     * Life cycle
     */

    @Override
    protected void onStart() {
        super.onStart();
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // While stopped the activity receives no events, so a "SchemaDownloaded" posted during
        // that time is not handled.
        EventBus.getDefault().unregister(this);
    }

    /*
     * Initialization
     */

    @Override
    public void onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.com_quatalor_form_approve_activity);

        // Set here, before onResume, so the replaceFragment calls made by showStartingView during
        // setup are not rejected.
        mIsActive = true;
        preferenceStore = new AppPreferenceStore(this);

        privacyPolicyDialog = new PrivacyPolicyDialog();

        mNavBar = findViewById(R.id.nav_bar);
        mSecondaryRootView = findViewById(R.id.secondaryRootView);
        mProgressIndicator = findViewById(R.id.device_check_spinner);
        titleViewFlipper = findViewById(R.id.fillview_view_flipper);
        fillViewTitle = findViewById(R.id.fill_title);
        frontView = findViewById(R.id.frontView);
        backView = findViewById(R.id.backView);
        View topContainer = findViewById(R.id.topContainer);
        cancelButton = findViewById(R.id.f_cancel_button);
        nextButton = findViewById(R.id.f_next_button);

        // Tapping outside the card calls finish directly. That skips the cancel analytics and
        // performance report sent by cancelAndCloseProcess.
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        profileStore = ProfileStore_.getInstance_(this);
        // With the GDPR flag on, tracking stays disabled until the privacy policy is marked as
        // read.
        if (getResources().getBoolean(R.bool.gdpr_dialog))
            FillrAnalyticsServiceBuilder.build().setTrackingDisabled(!PrivacyPolicyDialog.isPrivacyPolicyAsRead(this));

        // The order matters. extractSDKData needs profileStore, showStartingView needs
        // fragmentManager from initActivity, and the sign-up path touches buttons that
        // setupActionButtons configures.
        extractSDKData(savedInstanceState);
        initActivity();
        setupActionButtons();

        showStartingView();

        handler = new Handler(getMainLooper());

        this.clearClipBoardData();
    }


    @Override
    public boolean shouldShowSignUp() {
        return true;
    }

    public abstract void showTourDialog(DialogInterface.OnDismissListener listener);

    /**
     * Shows the starting view. In case the user has already signed up, the view is directed to the PIN view.
     */
    public void showStartingView() {
        // Both conditions are required. For example, a PIN that is set while sign-up is incomplete
        // still goes to the sign-up path.
        if (preferenceStore.hasPinSetup() && preferenceStore.isSignUpCompleted())
            showPinAndDoFill();
        else {
            logSignUpAnalytics();
            startSignUpFlow();
        }
    }

    /**
     * Load the fill view above the root page and start the mappings process.
     *
     * @param animate transition directive.
     */
    public void loadFillView(boolean animate) {
        // Does nothing when the profile store is missing. Otherwise it loads the profile, puts the
        // approve fragment in place and asks that fragment to start processing.
        if (profileStore != null) {
            profileStore.load();
            cancelButton.setVisibility(View.VISIBLE);
            if(animate) frontView.setVisibility(View.GONE);
            replaceFragment(getApproveFragment(true), "fillrApproveTag", R.id.fragment_container);
            sendRequestProcessFields();
        }
    }

    /**
     * Start the fill flow; in case the PIN is still valid, the fill view is loaded on top of the root page.
     */
    public void showPinAndDoFill() {
        // A stored PIN that loads goes straight to the fill view and starts the schema download.
        // Otherwise the approve fragment is placed underneath and the PIN fragment is shown in the
        // front frame.
        if (profileStore != null && profileStore.loadStoredPin()) {
            loadFillView(true);
            startService(new Intent(this, DownloadSchemaService.class));
        } else {
            replaceFragment(getApproveFragment(), "fillrApproveTag", R.id.fragment_container);
            pinFragment = new FillrPinFragment();
            replaceFragment(pinFragment, "FillrPinFragment", R.id.frontViewFrame);
        }
        // Runs on both paths, so keyboard-driven layout changes apply whichever view ends up
        // showing.
        setGlobalListener();
    }

    /***
     * Method annotated with @Subscribe handling events published with EventBus
     * @param event String representing the type of event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String event) {

        // Only "SchemaDownloaded" is handled; other strings are ignored. It reloads the fill view,
        // which asks for the mappings again.
        switch(event) {
            case "SchemaDownloaded":
                loadFillView(true);
                break;
        }
    }

    /** Listens for changes on rootPage keyboard and modifies secondRootView
     for better UI **/
    protected void setGlobalListener() {

        final View activityRootView = findViewById(R.id.act_layout_container);
        if(activityRootView != null){

            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts as null, so the first layout pass never matches and always applies layout
                // params.
                private Boolean keyboardShown;

                @Override
                public void onGlobalLayout() {
                    try {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        if (activityRootView.getRootView() != null) {
                            int screenHeight = activityRootView.getRootView().getHeight();
                            // The keyboard height is estimated as the root height minus the
                            // visible frame height. For example, with a height of 2000 and a
                            // visible frame of 1100, it is 900, which is more than 500 (a
                            // quarter), so the keyboard counts as shown.
                            int keypadHeight = screenHeight - (r.bottom - r.top);
                            // New layout params ask for another layout pass, so they are set only
                            // when the keyboard opens or closes; otherwise every pass sets them again.
                            if (Boolean.valueOf(keypadHeight > screenHeight / 4).equals(keyboardShown)) {
                                return;
                            }
                            keyboardShown = keypadHeight > screenHeight / 4;

                            if (keypadHeight > screenHeight / 4) {
                                // Both branches use the same 512 by 780 dp size and differ only in
                                // alignment: centred while the keyboard is up, bottom-centred
                                // otherwise.
                                RelativeLayout.LayoutParams secondRootLayoutParams = new RelativeLayout.LayoutParams((int) HelperFunctions.dp2px(getResources(), 512), (int) HelperFunctions.dp2px(getResources(), 780));
                                secondRootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                if (mSecondaryRootView != null)
                                    mSecondaryRootView.setLayoutParams(secondRootLayoutParams);
                            } else {
                                RelativeLayout.LayoutParams secondRootLayoutParams = new RelativeLayout.LayoutParams((int) HelperFunctions.dp2px(getResources(), 512), (int) HelperFunctions.dp2px(getResources(), 780));
                                secondRootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                secondRootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                secondRootLayoutParams.setMargins(0, 0, 0, 0);
                                if (mSecondaryRootView != null)
                                    mSecondaryRootView.setLayoutParams(secondRootLayoutParams);
                            }
                        }
                    } catch (Exception e) {
                        ErrorReportHandler.reportException(e);
                    }
                }
            };

            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    public FillrFormApproveFragment getApproveFragment() {
        // Callers without an animation preference get the non-animated fragment.
        return getApproveFragment(false);
    }

    public abstract FillrFormApproveFragment getApproveFragment(boolean animate);

    /**
     * Returns to the fill view if the list selection fragment is visible;
     * otherwise moves the approve fragment back or cancels the fill.
     */
    public void selectAndShowFillView() {
        // The approve tag matches the one used by loadFillView and showPinAndDoFill. Cancel routes
        // here, so it first closes a list selection, then steps the approve fragment back, and
        // ends the fill only when there is no approve fragment.
        Fragment listSelect = fragmentManager.findFragmentByTag("ArraySelection2FragmentTag");
        Fragment fillrApprove = fragmentManager.findFragmentByTag("fillrApproveTag");

        if (checkFragmentVisibility(listSelect) &&
                fillrApprove instanceof FillrFormApproveFragment) {

            FillrFormApproveFragment approve = (FillrFormApproveFragment) fillrApprove;
            approve.userSelectedArray(null);
            approve.showProcessedElements();
            approve.setDefaultApproveScreen();
            showFillButton();
        } else {
            if (approveFragment != null) {
                approveFragment.movePrevious();
            } else {
                cancelAndCloseProcess();
            }
        }
    }

    /**
     * pop the current fragment from backstack and load
     * the next fragment in backstack
     */
    public void popBackStack() {
        // The pop is queued rather than immediate. onBackStackChanged then updates the buttons
        // once it has run.
        getSupportFragmentManager().popBackStack();
    }

    public void setLeftButtonText(String text) {
        if (cancelButton != null ) {
            cancelButton.setText(text);
        }
    }

    /**
     * Helper function to enable or disable the action button
     * @param enabled true or false
     */
    public void enableActionButtons(boolean enabled) {
        // The null checks let this be called before the views have been looked up.
        if (cancelButton != null ) {
            cancelButton.setEnabled(enabled);
        }

        if (fillButton != null ) {
            fillButton.setEnabled(enabled);
        }

        if (nextButton != null ) {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * call the send request get fields to get
     * the mapped fields
     * @param listener  listener to be called back
     */
    public void getMappedFieds(FieldsRequestedListener listener) {
        // Uses the fields from the launch data. When those are null, no request is made and the
        // listener is never called.
        sendRequesToGetFields(getFields(), listener);
    }

    /**
     * Helper to call Send Performance Fill
     *
     * @param payload performance payload
     */
    public void sendFillPerformance(Map<String, String> payload) {
        sendPerformance(true, payload);
    }

    /**
     * Helper to call Send performance Cancel
     * with null payload
     */
    public void sendCancelPerformance() {
        sendPerformance(false, null);
    }

    @Override
    public void onConsumerAPIError(int callCode, APIEndpoint endpoint, ConsumerClientException exception) {
        super.onConsumerAPIError(callCode, endpoint, exception);


        // A 450 answer on the mapping request is treated as a field-detection error. Its message
        // is wrapped in a one-element list and translated for the dialog.
        if (callCode == REQUEST_MAPPINGS_CODE && exception!= null && exception.getResponseCode() == 450) {
            String message = exception.getMessage();
            String errorMessage = FillrMappingsHelper.getErrorMessage(Arrays.asList(message), this);
            errorDialog(errorMessage);

        } else if (callCode == REQUEST_MAPPINGS_CODE && exception!= null && exception.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            showUnauthorisedError();
        } else {
            showFailedRequestDialog();
        }
    }

    @Override
    public void onConsumerAPIData(int callCode, APIEndpoint endpoint, ModelBase response) {
        super.onConsumerAPIData(callCode, endpoint, response);
        // Each matching answer replaces mappingProcessor, so later getters see only the newest
        // mappings.
        if (REQUEST_MAPPINGS_CODE == callCode &&
                response instanceof FillrMappedFields) {

            FillrMappedFields mappings = (FillrMappedFields) response;
            mappingProcessor =  new FillrMappingProcessor(this,mappings);

            mMappingRequestElapsedTime = (System.nanoTime() - startTime) / 1e6;

            // -1 marks a cached answer, so sendPerformance leaves the timing out.
            if (response.isCachedResponse())
                mMappingRequestElapsedTime = -1;

            // The listener is not cleared after the call, so a later answer reaches the same
            // listener again.
            if (mFieldDownloadListner!=null && mappingProcessor.getFieldsWithData() != null)
                mFieldDownloadListner.onFieldsReceived(mappingProcessor);
        }

    }

    /**
     * Common prep in initView
     */
    protected void initActivity() {
        // fragmentManager must be set here before showStartingView, because replaceFragment
        // refuses to run without it.
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(this);
        }
    }

    @Override
    protected void setActionbarColor(BaseFragment fragment) {
        //User cannot change the actionbar color.
    }

    @Override
    public void onMenuToggled() {

    }

    public boolean isNativeAutofill() {
        return nativeAutofill;
    }
    /**
     * Replace the content of the container with the provided fragment
     *
     * @param fragment      new fragment
     * @param tag           tag of the new fragment
     * @param containerId   container id
     */
    public void replaceFragment(FillrBSDKBaseFragment fragment, String tag,
                                int containerId) {
        replaceFragment(fragment, tag, containerId, false);
    }

    /**
     * Replace the content of the container with the provided fragment and optionally set the animation directive.
     *
     * @param fragment      new fragment
     * @param tag           tag of the new fragment
     * @param containerId   container id
     * @param animate       transition directive. True indicates that the new fragment will come into view.
     */
    public void replaceFragment(FillrBSDKBaseFragment fragment, String tag,
                                int containerId, boolean animate) {
        // If any condition fails, the fragment is dropped with only a log entry. The isActive
        // check stops commits after onPause, before state is saved, when commit would throw
        // IllegalStateException.
        if (isActive() && fragment != null && tag != null && fragmentManager != null) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Nothing is added to the back stack, so Back does not bring the replaced fragment
            // back.
            transaction.replace(containerId, fragment, tag);
            currentFragment = fragment;

            // The front view may have been hidden by signUpAndFillFlow or loadFillView, and it is
            // shown again whenever it receives a fragment.
            if(containerId == R.id.frontViewFrame)
                frontView.setVisibility(View.VISIBLE);
            if(animate)
                transaction.setCustomAnimations(R.anim.com_quatalor_in_from_left_frag,R.anim.com_quatalor_out_to_right_frag);

            transaction.commit();
        } else {
            Log.e(FillrBaseFormApproveActivity.class.getName(), "Could not load fragment");
        }

    }

    /**
     * Animate the transition between fragments
     *
     * @param fragment fragment to be added to the container
     * @param addToBackStack flag to determine whether to add the transaction to the backstack
     */
    public void animateFragments(FillrBSDKBaseFragment fragment, boolean addToBackStack, String tag) {

        // Unlike replaceFragment, this checks mIsActive directly and ignores a null fragment
        // without logging.
        if (mIsActive && fragmentManager != null) {

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();

            if (fragment != null) {

                // The four animations cover enter, exit, pop-enter and pop-exit, so popping the
                // back stack plays them in reverse.
                transaction.setCustomAnimations(R.anim.com_quatalor_in_from_right_frag,
                        R.anim.com_quatalor_out_to_right, R.anim.com_quatalor_in_from_right_frag,
                        R.anim.com_quatalor_out_to_right);

                // add keeps the previous fragment underneath. When the entry goes on the back
                // stack, the tag doubles as the entry name that onBackStackChanged looks up.
                transaction.add(R.id.fragment_container, fragment, tag);

                if (addToBackStack)
                    transaction.addToBackStack(tag);

                currentFragment = fragment;
                transaction.commit();
            }
        }
    }

    public Map<String, FillrMappedField> getMappedFields() {
        // Needs a mapping answer first, because mappingProcessor is null until onConsumerAPIData
        // has run.
        return mappingProcessor.getFieldNamespaces();
    }

    public String getFields() {
        return mFields;
    }

    public String getDomain() {
        // Returns an empty string until a mapping answer has arrived.
        return (mappingProcessor != null) ? mappingProcessor.getDomain() : "";
    }



    public String getDevKey() {
        return mDevKey;
    }



    public JSONObject getMappingInfo() {
        // Like getMappedFields, this requires a mapping answer to have arrived.
        return mappingProcessor.getMappingInfo();
    }

    /**
     * Called after AddToBackBack event. Handles case of showing next button
     * after signup is shown.
     */
    @Override
    public void onBackStackChanged() {

        Fragment fragment = fragmentManager.findFragmentByTag("fillrApproveTag");
        int stackCount = fragmentManager.getBackStackEntryCount();


        // When the approve fragment is visible and the back stack is empty, the Fill button and
        // the default approve screen return.
        if (fragment != null && fragment.isVisible()) {

            if (fragment instanceof FillrFormApproveFragment) {

                FillrFormApproveFragment approve = (FillrFormApproveFragment) fragment;
                approve.showProcessedElements();

                if (fragmentManager.getBackStackEntryCount() == 0) {
                    showFillButton();
                    approve.setDefaultApproveScreen();
                }
            }
        } else {
            if (stackCount > 0) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(stackCount - 1);

                if (entry != null) {

                    // Works only because animateFragments uses the same string as tag and
                    // back-stack name. For example, adding a fragment with tag "signup" lets the
                    // lookup find it again here.
                    String tag = entry.getName();
                    Fragment lastEntry = fragmentManager.findFragmentByTag(tag);
                    if (lastEntry instanceof FillrSignUpFragment) {
                        showNavBar();
                        showNextButton();
                    }


                }
            }
        }
    }


    /* Helper functions for the nav fragment **/
    public void showNavBar(){
        mNavBar.setVisibility(View.VISIBLE);
    }

    public void hideFillButton(){
        fillButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Fill replaces Next. When the title is the current flipper child, the flipper moves on to the
     * next child.
     */
    public void showFillButton(){
        fillButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);

        if(titleViewFlipper.getCurrentView() == fillViewTitle){
            titleViewFlipper.showNext();
            titleViewFlipper.clearDisappearingChildren();
        }
    }

    public void showNextButton(){
        fillButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
    }

    public void setHeaderTitle(String title){
        fillViewTitle.setText(title);
        // Moves the flipper to the title only when another child is current, so repeated calls
        // leave it on the title.
        if(titleViewFlipper.getCurrentView()!=fillViewTitle)
            titleViewFlipper.showNext();
    }


    /* Check app navigation state **/
    /**
     * Check if the activity is in the resumed state.
     * Only manipulate the UI iff the activity is in resumed state.
     * @return Returns true iff activity is in resumed state
     */
    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so fragment operations become allowed again once the activity
        // is resumed.
        mIsActive = true;

        // The bottom-up and bottom-down animations apply to the transition into this activity.
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
        //Check for If privacy policy is as read and Resource boolean for GDPR and Showing the Dialog
        showGDPRDialog();
    }

    /** Functions for the endpoint**/
    public boolean isFirstTimeUser() {
        return mbFirstTimeUser;
    }

    /**
     * Set if the user is a first time user
     * @param mbFirstTimeUser true if the user is a first time user
     */
    public void setFirstTimeUser(boolean mbFirstTimeUser) {
        this.mbFirstTimeUser = mbFirstTimeUser;
    }

    /** The endpoint flips the view (brings the rootPage above the fill view) **/
    public void flip() {

        backView.setVisibility(View.VISIBLE);
        // Removing the pending runnable first means repeated calls run one animation. For example,
        // calls at 0 ms and 200 ms give a single run at about 500 ms.
        handler.removeCallbacks(slideUpAnimation);
        handler.postDelayed(slideUpAnimation, 300);
    }

    /** Send the fields to the endpoint **/
    public void sendRequestProcessFields() {

        // Fetched lazily, in case this runs before initActivity has set the manager.
        if(fragmentManager == null)
            fragmentManager = getSupportFragmentManager();


        Fragment fragment = fragmentManager.findFragmentByTag("fillrApproveTag");
        // Processing starts only when the approve fragment is found under its tag; otherwise
        // nothing happens.
        if(fragment instanceof FillrFormApproveFragment){
            ((FillrFormApproveFragment)fragment).startProcess();
        }
    }

    /** Show the fill approve fragment **/
    public void showFillrFormApproveFragment() {

        if(fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        // Delegates to the PIN fragment, if one is present, to show the fill view, and then makes
        // Cancel visible.
        Fragment fillrFragment = fragmentManager.findFragmentByTag("FillrPinFragment");
        if(fillrFragment instanceof FillrPinFragment)
            ((FillrPinFragment)fillrFragment).showFillView();

        if(cancelButton!=null)
            cancelButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by extractSDKData, where values from the launch intent then
        // override them.
        outState.putString(EXTRA_KEY_FIELDS,mFields);
        outState.putString(EXTRA_KEY_DEV_KEY,mDevKey);
        outState.putString(EXTRA_KEY_SDK_PACKAGE,mPackageName);
        outState.putString(EXTRA_KEY_VERSION,mSDKVersion);
        outState.putString(EXTRA_KEY_ADDITONAL_INFO,mAdditionalInfo);
        outState.putBoolean(EXTRA_KEY_NATIVE_AUTOFILL,nativeAutofill);
    }

    /**
     * Get the name of the package name of the sdk referrer
     * @return package name of the sdk referrer
     */
    public String getSDKPackageReferrerName(){
        return mPackageName;
    }

    public void cancelAndCloseProcess() {
        // Order: cancel analytics, RESULT_CANCELED, the cancel performance report (sent only when
        // a fill id exists), an autofill cancel on API 26 and later in native mode, and finally
        // finish.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("Populate");
        event.setAction("Fill Cancelled");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build()
                .sendEvent(this, event);
        setResult(Activity.RESULT_CANCELED);
        sendCancelPerformance();
        if (isNativeAutofill() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            onFailure();
        }
        // In native mode finish sets the result again, so RESULT_CANCELED stands only while
        // mReplyIntent is null.
        finish();
    }

    @Override
    public void finish() {
        // Every exit passes through here, including a tap outside the card and declining the
        // privacy policy. A non-native launch keeps whatever result was set earlier.
        if (nativeAutofill) {
            if (mReplyIntent != null)
                setResult(Activity.RESULT_OK, mReplyIntent);
            else
                setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onFailure() {
        // Cancels the current autofill session. Nothing happens when the AutofillManager service
        // is unavailable.
        AutofillManager manager = getSystemService(AutofillManager.class);
        if (manager != null) {
            manager.cancel();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onFillrNativeSuccess(Map<String, String> payload, FillrMappingProcessor mappingProcessor) {
        Intent intent = getIntent();
        // The autofill assist structure is read from the launch intent. Parsing for fill gives the
        // field metadata, and parsing for save gives the form data collection that gets populated.
        AssistStructure assistStructure = intent.getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);

        StructureParser parser = new StructureParser(assistStructure);
        parser.parseForFill(this);
        AutofillFieldMetadataCollection autofillFields = parser.getAutofillFields();
        parser.parseForSave(this);

        // Send filled data to AutofillService using mReplyIntent.

        FilledAutofillFieldCollection clientFormData = parser.getClientFormData();
        clientFormData.setDatasetName("fillr data");
        // For every hint, each field carrying it gets a value from the mapping processor and
        // payload. Fields whose translated namespace is "ignore" are skipped; for example, of two
        // fields sharing a hint, only the one not mapped to "ignore" is filled.
        for (String hint: autofillFields.getAllHints()) {
            for (AutofillFieldMetadata metadata: autofillFields.getFieldsForHint(hint)) {
                String newValue = mappingProcessor.getValueForId(metadata, payload);
                String schemaNamespace = SchemaTranslation.translateMiddlewareNamespaceToSchemaNamespace(mappingProcessor.getMiddlewareNamespaceForPopId(metadata.getPopId()));
                // A null namespace is not skipped and is passed on to populateValues.
                boolean skip = schemaNamespace != null && schemaNamespace.equals("ignore");
                if (!skip) {
                    clientFormData.populateValues(hint, newValue, metadata, false, schemaNamespace, this);
                }
            }
        }

        // The reply intent must exist before setResponseIntent adds the dataset. finish then
        // returns it with RESULT_OK.
        mReplyIntent = new Intent();
        setResponseIntent(AutofillHelper.newDataset(this, autofillFields, clientFormData));
        finish();
    }

    public void errorDialog(String message) {
        // The dialog button runs onNoFieldsDetectedClicked, which ends the fill.
        DialogUtil.showGenericDialog(this, getString(R.string.field_detection_error_title),
                message, getString(R.string.no_form_detected_btn_text), onNoFieldsDetectedClicked,
                false);
    }


    /**
     * Callback for sendRequesToGetFields. It is called from onConsumerAPIData only when the
     * processor reports fields with data.
     */
    public interface FieldsRequestedListener {
        void onFieldsReceived(FillrMappingProcessor mappings);
    }

    /**
     * The listener for the OK button in the "No form detected" dialog.
     */
    DialogInterface.OnClickListener onNoFieldsDetectedClicked = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            cancelAndCloseProcess();
        }
    };

    /**
     * Declining finishes without marking the policy read, so the dialog can appear again on a
     * later resume. Accepting enables tracking and records the policy as read. Other buttons are
     * ignored.
     */
    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // The user has not agreed to the new privacy policy.
                    finish();
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    // The user has agreed to the new privacy policy.
                    FillrAnalyticsService fillrAnalyticsService = FillrAnalyticsServiceBuilder.build();
                    fillrAnalyticsService.setTrackingDisabled(false);
                    PrivacyPolicyDialog.markedPrivacyPolicyAsRead(FillrBaseFormApproveActivity.this);
                    dialog.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener onNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The press is forwarded only when the current fragment implements
            // FillrSDKNavigationListener; otherwise Next does nothing.
            if(currentFragment instanceof FillrSDKNavigationListener){
                ((FillrSDKNavigationListener)currentFragment).onNextPressed();
            }
        }
    };

    private View.OnClickListener onFillClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the submit analytics event and then asks the approve fragment for its fill
            // prompt. Nothing happens while approveFragment is null.
            if(approveFragment != null){
                AnalyticsEvent event = new AnalyticsEvent();
                event.setScreen("Approve Screen");
                event.setCategory("Populate");
                event.setAction("Submit");
                event.setLabel("Fill Button");
                event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
                FillrAnalyticsServiceBuilder.build()
                        .sendEvent(FillrBaseFormApproveActivity.this, event);
                approveFragment.showFillPrompt();
            }
        }
    };

    private View.OnClickListener onCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectAndShowFillView();
        }
    };

    /** Used to animate the hiding process of the RootPage **/
    private Runnable slideUpAnimation = new Runnable() {
        @Override
        public void run() {

            // Slides the front view down. On end it hides the front view and switches the window
            // to resize for the soft keyboard, so the window resizes when the keyboard opens.
            final Animation push = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
            frontView.startAnimation(push);

            push.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!initiated){
                       initiated = true;
                    }

                    // Set the soft-input mode for the Fill Fragment
                    frontView.setVisibility(View.GONE);
                    Window activeWindow = getWindow();
                    if (activeWindow != null) {
                        activeWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

}
