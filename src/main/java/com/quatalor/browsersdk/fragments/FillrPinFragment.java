/*
 * A four-digit PIN keypad screen that verifies a stored PIN, creates a new PIN with a confirmation
 * entry, or changes a PIN by verifying the current one and then storing an offset to the new one.
 * onCreate reads the mode flags from the arguments, onCreateView builds the views, and
 * onViewCreated either refreshes the schema through a service or downloads it in a task guarded by
 * a 10-second timer. Each digit tap fills mPasscode at mPasscodeIndex; the fourth digit is routed
 * to validateEnteredPin, handlePinChange or createNewPin, depending on whether a PIN exists and
 * whether change mode is active. Flags such as isSchemaLoaded, isFieldsProcessed, isPasscodeValid
 * and isPinEntered are shared by the download task, the keypad handlers and the activity
 * callbacks. Together they decide when to move on to the sign-up fragment or the fill view.
 */
package com.quatalor.browsersdk.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.service.DownloadSchemaService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.helper.SchemaDownloader;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.BaseSchema;
import net.nordedex.schema.Schema_;
import net.nordedex.view.TextViewPlus;

/**
 * Digit buttons report to onClick, and the back button reports to onKeypadBackButton.
 */
public class FillrPinFragment extends FillrBSDKBaseFragment implements View.OnClickListener {

	public static final String TAG = "FillrPinFragment";

	private TextView txtHeader = null;
	private TextView txtSubHeader = null;

	private TextView passcodeKey1 = null;
	private TextView passcodeKey2 = null;
	private TextView passcodeKey3 = null;
	private TextView passcodeKey4 = null;
	/**
	 * First of two entries while a PIN is confirmed; a length of 4 means the next complete entry
	 * is the confirmation, and an empty string means the next entry is the first.
	 */
	private String mFirstPasscode = "";
	public static final String FE_SDK_PIN_CHANGE = "FE_SDK_PIN_CHANGE";
	public static final String FE_SDK_PIN_ENTRY = "FE_SDK_PIN_ENTRY";
	public static final String FE_SDK_PIN_CREATE = "FE_SDK_PIN_CREATE";
	public static final String FE_SDK_PIN_TOGGLE = "FE_SDK_TOGGLE_PASSWORD";
	public static final String FE_SDK_LOAD_FILL_VIEW = "FE_SDK_LOAD_FILL_VIEW";
	public static final String FE_SDK_SUB_TITLE_TEXT = "FE_SDK_SUB_TITLE_TEXT";
	private View keyboard;
	/**
	 * Four slots filled left to right; a slot holding a space or the default NUL counts as empty
	 * in updatePasscodeView.
	 */
	protected char[] mPasscode = new char[4];
	private FillrPinScreenAnalytics mTrackEvent = null;
	/**
	 * State codes handed to PinEnterAnimation, which picks the subtitle shown after the slide:
	 * retry, reconfirm or new PIN.
	 */
	public static final int CONTEXT_KEY_PIN_ENTRY_RETRY = 11;
	public static final int CONTEXT_KEY_PIN_ENTRY_RECONFIRM = 13;
	public static final int CONTEXT_KEY_PIN_ENTRY_NEW = 14;
	/**
	 * Blocks a second download while one runs; set in onPreExecute and cleared in
	 * loadSignUpFragment.
	 */
	protected boolean hasSchemaDownloadStarted = false;
	/**
	 * Index of the next slot to fill, 0 to 3; after the fourth digit it stays at 3 because that
	 * tap routes the PIN instead of incrementing.
	 */
	private int mPasscodeIndex = 0;
	protected boolean isPasscodeValid = false;
	/**
	 * When true, showFillView can flip straight to the fill view; set for entry and creation
	 * modes, or by showFillView when it is called before the PIN is valid.
	 */
	protected boolean isFieldsProcessed = false;
	protected boolean createNewPIN;
	protected boolean loadFillScreen;
	protected View progBar;
	protected boolean startedPinView;
	protected boolean pinChange;
	protected boolean loadProfile;
	protected View containerView;
	protected boolean isSchemaLoaded = false;
	private LangSchemaDownloader mSchemaDownloader;
	protected ProfileStore profileStore;
	protected AuthenticationStore_ authStore;
	private LinearLayout mPasscode_container_view;
	private CompoundButton checkBox;
	protected AppPreferenceStore preferenceStore = null;
	/**
	 * Incremented on each failed verification in validateEnteredPin and handlePinChange.
	 */
	protected int incorrectAttempts = 0;
	/**
	 * The offline dialog's confirm button runs the network check again, so the download can be
	 * retried once a connection returns.
	 */
	DialogInterface.OnClickListener onRetrySchema = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			checkIfNetworkAvailableDownload();
		}
	};

	/**
	 * Fires once, 10 seconds after the download starts, on the Timer's own thread. If the task is
	 * still running and cancel succeeds, the screen proceeds through loadSignUpFragment, which
	 * posts its work to the UI thread. A cancelled AsyncTask does not reach onPostExecute, so only
	 * one of the two paths runs.
	 */
	TimerTask schemaDownloaderTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mSchemaDownloader != null && mSchemaDownloader.getStatus() == AsyncTask.Status.RUNNING) {
				if (mSchemaDownloader.cancel(true)) {
					loadSignUpFragment();
				}
			}
		}
	};

	private Timer mTimer = new Timer();
	/**
	 * The verified current PIN, offset already applied, kept between stages of handlePinChange to
	 * compute the new offset.
	 */
	private String mOldPin = null;
	/**
	 * Becomes true once the current PIN is verified; from then on, full entries are treated as the
	 * new PIN and its confirmation.
	 */
	private boolean mChangePinModeConfirmed = false;
	/**
	 * Once true, both keypad handlers ignore taps, and loadSignUpFragment is allowed to navigate.
	 */
	protected boolean isPinEntered = false;
	protected LinearLayout rLPinCheckbox = null;
	private ImageView mLockImage;
	/**
	 * -1 leaves the switch at the stored preference; 1 checks it and 0 unchecks it in initViews.
	 */
	private int togglePin = -1;
	private String subTitleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, every mode flag stays false, so the screen behaves as plain entry or
		// first-time creation, depending on whether a PIN is set up.
		Bundle arguments = getArguments();
		if(arguments != null){
			loadProfile = arguments.getBoolean(FillrPinFragment.FE_SDK_PIN_ENTRY);
			pinChange = arguments.getBoolean(FillrPinFragment.FE_SDK_PIN_CHANGE);
			createNewPIN = arguments.getBoolean(FillrPinFragment.FE_SDK_PIN_CREATE);
			togglePin = arguments.getInt(FillrPinFragment.FE_SDK_PIN_TOGGLE, -1);
			subTitleText = arguments.getString(FE_SDK_SUB_TITLE_TEXT);

			if(arguments.containsKey(FillrPinFragment.FE_SDK_LOAD_FILL_VIEW)) {
				loadFillScreen = arguments.getBoolean(FillrPinFragment.FE_SDK_LOAD_FILL_VIEW);
			}
			// Entry and creation modes mark the fields as processed, so a valid PIN flips directly
			// to the fill view instead of asking the activity to process fields.
			if (loadProfile || createNewPIN) {
				isFieldsProcessed = true;
			}
		}
	}

	/**
	 * The schema download timer's thread ends with the screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setRetainInstance(false);

		authStore = AuthenticationStore_.getInstance_(getActivity());
		preferenceStore = new AppPreferenceStore(getActivity());
		// The layout is inflated unattached; containerView is what initViews and every setSubTitle
		// call read from.
		containerView = inflater.inflate(R.layout.com_quatalor_activity_passcode, container, false);

		// initViews relies on authStore and preferenceStore being set above, through
		// initCheckBoxView and setSubTitleText.
		initViews();

		return containerView;
	}

	protected void initViews(){
		mLockImage = containerView.findViewById(R.id.sign_up_lock_img);
		keyboard = containerView.findViewById(R.id.txt_keyboard);
		progBar = containerView.findViewById(R.id.device_check_spinner);
		rLPinCheckbox = containerView.findViewById(R.id.rl_store_pin_checkbox);
		txtSubHeader = containerView.findViewById(R.id.txtSubheader);
		txtHeader = containerView.findViewById(R.id.txtHeader);
		View glyph1 = containerView.findViewById(R.id.pin_glyph1);
		View glyph2 = containerView.findViewById(R.id.pin_glyph2);
		View glyph3 = containerView.findViewById(R.id.pin_glyph3);
		View glyph4 = containerView.findViewById(R.id.pin_glyph4);
		mPasscode_container_view = containerView.findViewById(R.id.passcode_container_view);
		profileStore = ProfileStore_.getInstance_(getActivity());
		// softClear runs before any PIN is loaded into profileStore below or by later entries.
		profileStore.softClear();
		
		passcodeKey1 = glyph1.findViewById(R.id.txtPinEntry);
		passcodeKey2 = glyph2.findViewById(R.id.txtPinEntry);
		passcodeKey3 = glyph3.findViewById(R.id.txtPinEntry);
		passcodeKey4 = glyph4.findViewById(R.id.txtPinEntry);

		View placeholderTextview1 = glyph1.findViewById(R.id.txtPinEntryPlaceHolder);
		View placeholderTextview2 = glyph2.findViewById(R.id.txtPinEntryPlaceHolder);
		View placeholderTextview3 = glyph3.findViewById(R.id.txtPinEntryPlaceHolder);
		View placeholderTextview4 = glyph4.findViewById(R.id.txtPinEntryPlaceHolder);
		setPinPlaceHolderColor(passcodeKey1, placeholderTextview1);
		setPinPlaceHolderColor(passcodeKey2, placeholderTextview2);
		setPinPlaceHolderColor(passcodeKey3, placeholderTextview3);
		setPinPlaceHolderColor(passcodeKey4, placeholderTextview4);

		setPinClickListeners();
		initCheckBoxView();
		setSubTitleText(getSDKProfileActivity());
		trackEvents(getSDKProfileActivity());

		// With a default PIN, the stored PIN is loaded and passed to handlePinChange(true) as if
		// the user had typed the current PIN, so the user only types the new PIN twice. A non-zero
		// offset is added first and padded by %04d, for example stored "1200" with offset 34 gives
		// "1234", and a value of 7 gives "0007".
		if (createNewPIN && super.mPreferences.isDefaultPin()) {
			pinChange = true;
			profileStore.loadStoredPin();
			mPasscode = profileStore.passcode.toCharArray();

			if (authStore != null && authStore.getPinOffSet() != 0) {
				int pinValue = Integer.parseInt(new String(mPasscode)) +
						authStore.getPinOffSet();
				String resultAsString = String.format("%04d", pinValue);
				if (resultAsString != null) {
					mPasscode = resultAsString.toCharArray();
				}
			}
			handlePinChange(true);
		}

		// An explicit toggle argument overrides the initial state that initCheckBoxView read from
		// authStore.
		if (togglePin == 1) {
			checkBox.setChecked(true);
		} else if (togglePin == 0) {
			checkBox.setChecked(false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The keypad slides up over 600 ms; the schema check starts only after the view exists,
		// because the offline dialog is shown only while the fragment is visible.
		Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		slide.setDuration(600);
		if (keyboard != null) {
			keyboard.startAnimation(slide);
		}
		downloadLanguageSpecificSchema();
	}

	/**
	 * A user with a pin set up gets pinScreenInit. Anyone else gets pinScreenInitSDK, but only when
	 * getSDKProfileActivity returns an activity.
	 */
	private void trackEvents(
			FillrBaseFormApproveActivity activity) {
		mTrackEvent = new FillrPinScreenAnalytics(getActivity(),authStore);
		if ((preferenceStore != null) && preferenceStore.hasPinSetup()) {
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.pinScreenInit);
		}else if(activity!=null){
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.pinScreenInitSDK);
		}
	}

	/**
	 * Picks the subtitle for one of three cases: default-PIN replacement, an existing PIN, or no
	 * PIN yet. A caller-supplied subtitleText takes priority in the latter two.
	 */
	private void setSubTitleText(
			FillrBaseFormApproveActivity activity) {
		if (createNewPIN && super.mPreferences.isDefaultPin()) {
			setSubTitle(containerView, getString(R.string.fillr_create_your_new_pin));
			txtSubHeader.setVisibility(View.VISIBLE);
		} else if ((preferenceStore != null) && preferenceStore.hasPinSetup()) {
			if (subTitleText != null) {
				setSubTitle(containerView, subTitleText);
			} else if (pinChange) {
				setSubTitle(containerView, getString(R.string.fillr_enter_current_pin));
			} else {
				setSubTitle(containerView, getString(R.string.f_enter_pin));
			}
			txtSubHeader.setVisibility(View.GONE);
		} else {
			// With no PIN set up, the user is marked as first-time and the store-PIN switch is
			// hidden.
			if (activity != null) {
				activity.setFirstTimeUser(true);
			}
			rLPinCheckbox.setVisibility(View.GONE);
			if (subTitleText != null) {
				setSubTitle(containerView, subTitleText);
			} else {
				setSubTitle(containerView, getString(R.string.f_sdk_signup_create_pin_1));
			}
		}
	}

	/**
	 * All ten digit buttons share onClick, which reads the digit from the button's first child
	 * text rather than from its id.
	 */
	private void setPinClickListeners() {
		containerView.findViewById(R.id.keypadButton1).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton2).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton3).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton4).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton5).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton6).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton7).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton8).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton9).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButton0).setOnClickListener(this);
		containerView.findViewById(R.id.keypadButtonBack).setOnClickListener(onKeypadBackButton);
	}

	/**
	 * The switch is built in code and added to rLPinCheckbox with margins of 10dp left, 2.5dp top
	 * and 5dp bottom. Its checked state later decides in storePasscodeIfNecessary whether the PIN
	 * is kept.
	 */
	private void initCheckBoxView() {
		checkBox = new SwitchCompat(getActivity());
		LinearLayout.LayoutParams linearParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins((int) HelperFunctions.dp2px(getResources(), 10),
				(int) HelperFunctions.dp2px(getResources(), 2.5f), 0, (int) HelperFunctions.dp2px(getResources(), 5));
		checkBox.setLayoutParams(linearParams);
		rLPinCheckbox.addView(checkBox);
		checkBox.setChecked(authStore.requestPin());
	}

	// Updates the schema if it is already stored in the app language, otherwise downloads it
	private void downloadLanguageSpecificSchema() {
		String appLang = getResources().getString(R.string.schema_language);
		String savedLang = preferenceStore.getSchemaLanguage();
		// A saved language equal to the resource language counts as a loaded schema, and only a
		// background refresh service is started. A null or different saved language goes through
		// the network check and a full download.
		if (savedLang != null && savedLang != null && savedLang.equals(appLang)) {
			updateSchema();
			isSchemaLoaded = true;
		}else {
			checkIfNetworkAvailableDownload();
		}
	}

	/**
	 * Does nothing while a download is running. When offline, the retry dialog appears only if the
	 * fragment is visible, and its button re-enters this method.
	 */
	private void checkIfNetworkAvailableDownload() {
		if (!hasSchemaDownloadStarted) { 
			FragmentActivity activity = getActivity();
			if(activity == null) {
				return;
			}
			if (GeneralUtilities.isNetworkAvailable(activity)) {
				isSchemaLoaded = false;
				mSchemaDownloader = new LangSchemaDownloader();
				mSchemaDownloader.execute();
			} else {
				if ((getActivity() != null) && isVisible()) {
					DialogUtil.showConfirmationDialog(getActivity(),
							getString(R.string.f_error), 
							getString(R.string.f_active_internet_connection),
							onRetrySchema);
				}
			}
		}
	}

	private void setPinPlaceHolderColor(TextView passcodeKey, View txtPinHolder) {
		passcodeKey.setTextColor(getResources().getColor(R.color.com_quatalor_pin_placeholder));
		txtPinHolder.setBackgroundResource(R.color.com_quatalor_pin_placeholder);
	}

	/**
	 * This function cancels the schema download timer
	 */
	private void cancelTimer() {
		// Cancelling the task stops a pending timeout; cancelling the Timer ends its background
		// thread. This is called from both onDestroy and onPostExecute.
		if (schemaDownloaderTimerTask != null) {
			schemaDownloaderTimerTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * True only for FESDKMainActivity when the screen was opened from its settings;
	 * handlePinChange then finishes instead of loading the fill view.
	 */
	private boolean showFillscreen() {
		FillrBaseFormApproveActivity activity = getSDKProfileActivity();

		return activity instanceof FESDKMainActivity
				&& ((FESDKMainActivity) activity).isOriginatingViewSettingsFrag();
	}

	/**
	 * The PIN is stored or cleared according to the switch on every call, but startedPinView lets
	 * the analytics event and navigation happen only once. isPinEntered also locks the keypad.
	 */
	protected void processValidPin(){
		isPasscodeValid = true;
		storePasscodeIfNecessary(String.valueOf(mPasscode));

		if (!startedPinView) {
			FillrBaseFormApproveActivity activity = getSDKProfileActivity();
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
			isPinEntered = true;
			startedPinView = true;
			showLoading();
			loadNextView(activity);
		}
	}

	/**
	 * When an offset is set, the typed PIN is converted with getPinWithOffset before loading. load
	 * then sets isValidPasscode, which decides between moving on and the retry animation.
	 */
	protected void validateEnteredPin(){
		if (authStore != null && authStore.getPinOffSet() != 0) {

			String newPin = profileStore.getPinWithOffset(new String(mPasscode));
			mPasscode=newPin.toCharArray();
		}

		profileStore.passcode = String.valueOf(mPasscode);	        
		profileStore.load();
		if (profileStore.isValidPasscode) {
			processValidPin();
		} else {
			incorrectAttempts++;
			wrongPasscodeTryAgain(true);
		}
	}
	
	/**
	 * Keeps the first entered pin and resets the pin entry view so the pin
	 * can be entered again for confirmation
	 */
	private void resetPinEntryView() {
		FillrBaseFormApproveActivity activity = getSDKProfileActivity();
		if (activity!= null && activity.isFirstTimeUser()) {
			getSDKProfileActivity();
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.create1stPin);
		}

		// The first entry is saved and the slots are cleared. The row slides out to the left, and
		// PinEnterAnimation slides it back in from the right with the confirm subtitle.
		mFirstPasscode = String.valueOf(mPasscode);
		mPasscode = new char[4];
		mPasscodeIndex = 0;

		Animation slide = AnimationUtils.loadAnimation(getActivity(),
				R.anim.out_to_left);
		slide.setAnimationListener(new PinEnterAnimation(R.anim.in_from_right,
				CONTEXT_KEY_PIN_ENTRY_RECONFIRM));

		// Any running animation is cleared so the new slide starts from a clean state.
		mPasscode_container_view.clearAnimation();
		mPasscode_container_view.setAnimation(null);

		mPasscode_container_view.startAnimation(slide);

	}

	/**
	 * Creates a new pin
	 */
	private void createNewPin() {
		// An empty first entry means this is the first entry, so the view resets for confirmation.
		// A matching second entry is saved. A mismatch shows the retry animation but keeps
		// mFirstPasscode, so 1234 then 1243 retries, and a following 1234 is accepted.
		if (mFirstPasscode.length() == 4) {
			String mSecondPasscode = String.valueOf(mPasscode);
			if (mFirstPasscode.equals(mSecondPasscode)) {
				isPinEntered = true;
				profileStore.passcode = mFirstPasscode;
				FillrBaseFormApproveActivity activity = getSDKProfileActivity();
				sendCreatePINAnalytics(activity);

				// Store pin
				storeNewPinInFile();
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				launchFragment(activity);
			}	else {
				wrongPasscodeTryAgain(true);
			}
		} else {
			resetPinEntryView();
		}
	}

	/**
	 * Sends Pin analytics event
	 * @param activity FillrBaseFormApproveActivity
	 */
	private void sendCreatePINAnalytics(
			FillrBaseFormApproveActivity activity) {
		// Analytics
		if (activity != null && activity.isFirstTimeUser()) {
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.createConfirmPin);
		}
	}

	/**
	 * Stores the new pin to file
	 */
	private void storeNewPinInFile() {
		// The default-PIN flag is cleared and the passcode preference is marked before the store.
		// load follows store so profileStore reflects the saved PIN.
		super.mPreferences.setSDKCreatedDefaultPIN(false);
		preferenceStore.storePasscodePrefs(true);
		profileStore.store();
		profileStore.load();
		isPasscodeValid = true;
	}

	/**
	 * Launches the next fragment if schema is loaded. Otherwise on loading of
	 * schema it will be taken to the next fragment to sign up if user is first
	 * time signing up or it is taken to fragment where fields are filled.
	 * 
	 * @param activity
	 *            - FillrBaseFormApproveActivity
	 */
	private void loadNextView(FillrBaseFormApproveActivity activity) {

		// The sign-up branch is taken only when the schema is loaded and sign-up is not yet
		// completed. An empty profile that the activity wants signed up gets the sign-up fragment;
		// otherwise sign-up is marked complete and the fill view follows.
		if (isSchemaLoaded && !preferenceStore.isSignUpCompleted()) {
			if (profileStore.isEmpty()
					&& activity.shouldShowSignUp()) {
				getSDKProfileActivity().replaceFragment(
						new FillrSignUpFragment(), FillrSignUpFragment.TAG, R.id.frontViewFrame,
						true);
			} else {
				preferenceStore.markSignUpCompleted(true);
				if (isFieldsProcessed) {
					showFillView();
				} else if (activity != null) {
					getSDKProfileActivity().loadFillView(false);
				}
			}
		} else {
			// With no schema yet or sign-up already done, the fill view is shown if fields are
			// processed; otherwise the activity is asked to process them.
			if (isFieldsProcessed) {
				showFillView();
			} else if (activity != null) {
				getSDKProfileActivity().sendRequestProcessFields();
			}
		}
	}

	/**
	 * Stores the pin if the request pin checkbox is unchecked, otherwise
	 * clears the stored pin
	 * 
	 * @param pin
	 *            - String
	 */
	private void storePasscodeIfNecessary(String pin) {
		// An unchecked switch keeps the PIN in authStore; a checked one stores null and sets the
		// pin preference. Exceptions are reported and swallowed, so navigation continues.
		try {
			if (!checkBox.isChecked()) {
				authStore.storePin(pin);
				authStore.setPinPreference(false);
			} else {
				authStore.storePin(null);
				authStore.setPinPreference(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReportHandler.reportException(e);
		}
	}

	/**
	 * Service is invoked to update the schema
	 */
	private void updateSchema() {
		FragmentActivity activity = getActivity();
		if(activity != null){
			activity.startService(new Intent(activity, DownloadSchemaService.class));	
		}
	}

	/**
	 * Pin keyboard back button click event handler.
	 * 1. To delete the previous pin entered
	 */
	private View.OnClickListener onKeypadBackButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored once a PIN has been accepted. The index moves back before blanking,
			// so with two digits entered (index 2) a tap blanks slot 1; at index 0 it blanks slot
			// 0 and stays there.
			if (!isPinEntered) {
				if (mPasscodeIndex >= 0 && mPasscodeIndex <= mPasscode.length) {
					if (mPasscodeIndex > 0) {
						mPasscodeIndex--;
					}
					mPasscode[mPasscodeIndex] = ' ';
				}
				updatePasscodeView();
			}
		}
	};

	/**
	 * When schema downloading starts a timer is set up for 10sec. If the file
	 * downloading takes more than 10 sec the async task is cancelled and the app
	 * goes to Signup Fragment.
	 * 
	 * If the schema is downloaded before 10sec then the timer is cancelled
	 * and the next view is loaded.
	 */
	private class LangSchemaDownloader extends AsyncTask<Void, Void, Boolean> {

		long start;
		/**
		 * Starts as true; performDownload returning false is treated as success, and only then is
		 * the schema loaded and its language saved.
		 */
		boolean errorHappend = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			hasSchemaDownloadStarted = true;
			start = Calendar.getInstance().getTimeInMillis();
			// Arms the 10-second timeout on the shared Timer.
			mTimer.schedule(schemaDownloaderTimerTask, 10000);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				FillrBaseFormApproveActivity activity = getSDKProfileActivity();
				// The download runs only while the activity is active; true is returned whether or
				// not it succeeded, and an inactive activity or an exception returns false.
				if (activity != null && activity.isActive()) {
					FragmentActivity act = getActivity();
					if(act != null){
						String language = SchemaDownloader.getLanguage(act);
					errorHappend = SchemaDownloader.performDownload(act, authStore,
								FillrSchemaConfig.schema.getEndPoint(language), 
								FillrSchemaConfig.schema.getFileName(), 10000);
					if (errorHappend == false) {
							FragmentActivity schemaActivity = getActivity();
							// The freshly downloaded file is loaded into the shared schema
							// instance before its language is recorded, so the next language check
							// takes the refresh path.
							BaseSchema schema = Schema_.getInstance_(schemaActivity);
							if (schema != null)
								schema.loadSchema(schemaActivity);
							AppPreferenceStore preferences = preferenceStore;
							if (preferences != null)
								preferences.storeSchemaLanguage(language);
						}
					}
					return true;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				ErrorReportHandler.reportException(e);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReportHandler.reportException(e);
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			long end = Calendar.getInstance().getTimeInMillis();
			// The timer is cancelled so the timeout cannot also fire. loadSignUpFragment runs
			// whatever the result was.
			cancelTimer();
			loadSignUpFragment();
		}
	}

	/**
	 * Listener for the slide-out animation. At its end it refreshes the glyphs, attaches the
	 * slide-in animation and sets the subtitle for the next state.
	 */
	class PinEnterAnimation implements Animation.AnimationListener {
		private int mAnimationID;
		private int mContextState;

		public PinEnterAnimation(int animationID, int nextState) {
			mAnimationID = animationID;
			mContextState = nextState;
		}

		@Override
		public void onAnimationStart(Animation nxtAnim) {

		}

		@Override
		public void onAnimationRepeat(Animation nxtAnim) {

		}

		@Override
		public void onAnimationEnd(Animation nxtAnim) {
			// The listener is detached so the finished animation cannot call back again.
			nxtAnim.setAnimationListener(null);
			updatePasscodeView();

			nxtAnim = AnimationUtils.loadAnimation(getActivity(), mAnimationID);
			mPasscode_container_view.clearAnimation();
			mPasscode_container_view.setAnimation(null);
			mPasscode_container_view.setAnimation(nxtAnim);
			// A caller-supplied subtitle suppresses the retry and new-PIN subtitles once and is
			// then cleared, so later transitions use the defaults. The reconfirm state always
			// replaces the subtitle and hides the lock image.
			if (subTitleText == null || mContextState == CONTEXT_KEY_PIN_ENTRY_RECONFIRM) {
				if (mContextState == CONTEXT_KEY_PIN_ENTRY_RECONFIRM) {
					mLockImage.setVisibility(View.GONE);
					txtSubHeader.setText(getString(R.string.do_not_forget_pin));
					setSubTitle(containerView, getString(R.string.f_pin_title_confirm));
				} else if (mContextState == CONTEXT_KEY_PIN_ENTRY_RETRY) {
					setSubTitle(containerView, 
							getString(R.string.login_info_pin_did_not_match));
				} else if (mContextState == CONTEXT_KEY_PIN_ENTRY_NEW) {
					setSubTitle(containerView, 
							getString(R.string.fillr_create_your_new_pin));
				}
			} else {
				subTitleText = null;
			}
		}
	}

	/**
	 * Updated the text view with the text entered from keypad
	 */
	public void updatePasscodeView() {
		// Each slot shows a bullet when filled and a space otherwise; trim removes characters up
		// to the space, so both ' ' and the default NUL count as empty.
		String charOne = String.valueOf(mPasscode[0]);
		String charTwo = String.valueOf(mPasscode[1]);
		String charThree = String.valueOf(mPasscode[2]);
		String charFour = String.valueOf(mPasscode[3]);

		passcodeKey1.setText(charOne.trim().length() == 0? " " : "•");
		passcodeKey2.setText(charTwo.trim().length() == 0 ? " " : "•");
		passcodeKey3.setText(charThree.trim().length() == 0 ? " " : "•");
		passcodeKey4.setText(charFour.trim().length() == 0? " " : "•");
	}

	@Override
	public void onClick(View view) {
		// Only LinearLayout buttons are handled; the digit is the first character of the text in
		// the button's first child.
		if (!isPinEntered) {
			LinearLayout btn = null, temp = null;

			if (view instanceof LinearLayout) {
				temp = (LinearLayout) view;
			}
			if (temp != null) {

				btn = temp;
				AppCompatTextView btnValue = (TextViewPlus) btn.getChildAt(0);
				if (btnValue != null && mPasscodeIndex >= 0
						&& mPasscodeIndex < mPasscode.length) {
					char[] charArray = btnValue.getText().toString().toCharArray();
					mPasscode[mPasscodeIndex] = charArray[0];

					updatePasscodeView();
					// On the fourth digit, an existing PIN goes to change handling when change
					// mode is confirmed or requested, and to verification otherwise. Without a
					// PIN, the entry goes to creation.
					if (mPasscodeIndex >= 3) {
						// All digits entered
						if (preferenceStore.hasPinSetup() == true) {
							if(mChangePinModeConfirmed == true || pinChange == true) {
								handlePinChange(false);
							} else {
								validateEnteredPin();
							}
						} else {
							createNewPin();
						}
					} else {
						mPasscodeIndex++;
					}
				}
			}
		}
	}

	public void showFillView() {
		// Flips only once the PIN is valid. Otherwise it records that fields are ready, so the
		// later valid-PIN path flips directly.
		if (isPasscodeValid) {
			startedPinView = true;
			getSDKProfileActivity().flip();
		} else {
			isFieldsProcessed = true;
		}
	}

	/**
	 * Once the schema is loaded, shows the sign up fragment or the fill view;
	 * otherwise shows the progress bar
	 */
	protected void launchFragment(FillrBaseFormApproveActivity activity) {
		// Without a loaded schema, this only shows the spinner; loadSignUpFragment later moves to
		// sign-up because isPinEntered is already true.
		if (isSchemaLoaded) {
			if ((activity.shouldShowSignUp())) {
				getSDKProfileActivity().replaceFragment(
						new FillrSignUpFragment(), FillrSignUpFragment.TAG,
						R.id.frontViewFrame, true);
			} else if (!activity.shouldShowSignUp()) {
				if (isFieldsProcessed) {
					showFillView();
				} else {
					activity.sendRequestProcessFields();
				}
			}
		} else {
			showLoading();
		}
	}

	/**
	 * This function starts the loading of Sign up fragment
	 */
	protected void loadSignUpFragment() {
		// Called from the Timer thread and from onPostExecute, so the work is posted to the UI
		// thread, and only while the fragment is attached and visible. The schema is marked loaded
		// even after a failed or timed-out download.
		if (isAdded() && isVisible()) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hasSchemaDownloadStarted = false;
						isSchemaLoaded = true;
						hideProgressBar();
						if (isPinEntered && getSDKProfileActivity() != null) {
							getSDKProfileActivity().replaceFragment(
									new FillrSignUpFragment(),
									FillrSignUpFragment.TAG, R.id.frontViewFrame,
									true);
						}

					}
				});
			}
		}
	}

	/**
	 * Handles changing the pin: first verifies the current pin, then
	 * stores the offset between the current pin and the confirmed new pin
	 * @param causedByCreateNewPin true when triggered while creating a new pin
	 */
	private void handlePinChange(boolean causedByCreateNewPin) {
		// Three stages. First, the current PIN is verified and kept as mOldPin. Second, an empty
		// mFirstPasscode takes the new PIN and asks for confirmation. Third, a matching
		// confirmation stores offset = old minus new; for example, old "5000" and new "1234" give
		// 3766. A later entry of 1234 plus 3766 then yields 5000 in the offset branch below.
		if (mChangePinModeConfirmed == true) {
			if (mFirstPasscode.length() == 4) {
				String mSecondPasscode = String.valueOf(mPasscode);
				if (mFirstPasscode.equals(mSecondPasscode)) {
					// The stored PIN stays the old one, and only the offset changes; that PIN is
					// reloaded and stored according to the switch.
					profileStore.passcode = mOldPin;
					int pinOffSet = Integer.parseInt(mOldPin)
							- Integer.parseInt(mSecondPasscode);
					authStore.setStorePinOffSet(pinOffSet);
					profileStore.load();
					preferenceStore.setSDKCreatedDefaultPIN(false);
					preferenceStore.setUseGeneratedPin(true);
					storePasscodeIfNecessary(String.valueOf(mOldPin));
					if (profileStore.isValidPasscode) {
						// With a valid PIN, the fill view is loaded when requested and the screen
						// was not opened from settings; otherwise the activity finishes with
						// RESULT_OK.
						if (loadFillScreen && !showFillscreen()) {
							getSDKProfileActivity().loadFillView(true);
						} else {
							if(getActivity() != null) {
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}
					}					
				} else {
					wrongPasscodeTryAgain(true);
				}
			} else {
				resetView(CONTEXT_KEY_PIN_ENTRY_RECONFIRM, false);
			}
		} else {

			if (authStore != null && authStore.getPinOffSet() != 0) {
				int pinValue = Integer.parseInt(new String(mPasscode)) +
						authStore.getPinOffSet();
				String resultAsString = String.format("%04d", pinValue);
				if (resultAsString != null) {
					mPasscode = resultAsString.toCharArray();
				}
			}

			profileStore.passcode = String.valueOf(mPasscode);
			profileStore.load();
			if (profileStore.isValidPasscode) {
				// The verified PIN is remembered; resetView copies the typed entry into
				// mFirstPasscode, so it is emptied again below to make the next entry the first
				// new PIN.
				mOldPin = profileStore.passcode;
				if ((createNewPIN && pinChange) || pinChange) {
					resetView(CONTEXT_KEY_PIN_ENTRY_NEW, causedByCreateNewPin);
				} else {
					resetView();
				}
				mChangePinModeConfirmed = true;
				mFirstPasscode = "";
				mPasscode = new char[4];
				mPasscodeIndex = 0;
			} else {
				incorrectAttempts++;
				wrongPasscodeTryAgain(true);
			}
		}

	}

	/**
	 * Clears the entered pin and moves the pin entry view to the given state
	 * @param contextChangePin next pin entry state
	 * @param causedByCreateNewPin true when triggered while creating a new pin
	 */
	private void resetView(int contextChangePin, boolean causedByCreateNewPin) {
		// Saves the current entry as the first PIN and clears the slots. Default-PIN creation only
		// updates the subtitle, while every other case runs the slide animation.
		mFirstPasscode = String.valueOf(mPasscode);
		mPasscode = new char[4];
		mPasscodeIndex = 0;
		if (contextChangePin == CONTEXT_KEY_PIN_ENTRY_NEW && causedByCreateNewPin){
			setSubTitle(containerView, getString(R.string.fillr_create_your_new_pin));
		} else {
			Animation slide = AnimationUtils.loadAnimation(getActivity(),
					R.anim.out_to_left);
			slide.setAnimationListener(new PinEnterAnimation(R.anim.in_from_right, contextChangePin));

			mPasscode_container_view.clearAnimation();
			mPasscode_container_view.setAnimation(null);

			mPasscode_container_view.startAnimation(slide);
		}
		// Reconfirm transitions send createConfirmPin, and every other state sends create1stPin.
		if (contextChangePin == CONTEXT_KEY_PIN_ENTRY_RECONFIRM) {
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.createConfirmPin);
		} else {
			mTrackEvent.sendEvent(FillrPinScreenAnalytics.create1stPin);
		}
	}

	/**
	 * Shorthand for moving to the confirmation step without the default-PIN case.
	 */
	private void resetView() {
		resetView(CONTEXT_KEY_PIN_ENTRY_RECONFIRM, false);
	}


	/**
	 * This function will be called If the passcode entered is incorrect.
	 * Animations will be triggered, pin from key pad will be cleared and the
	 * entry of passcode will be started from scratch
	 */
	protected void wrongPasscodeTryAgain(boolean animate) {

		// The slots are cleared 1000 ms later on this thread's looper, so the wrong entry stays
		// visible during the first part of the slide. isPinEntered is not changed, so the keypad
		// stays usable.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mPasscode = new char[4];
				mPasscodeIndex = 0;
				updatePasscodeView();
			}
		};
		Handler handler = new Handler();

		// The animated path slides the row out to the right and back in from the left with the
		// retry subtitle; the other path only changes the header text.
		if (animate) {

			// create a new animation
			Animation slide = AnimationUtils.loadAnimation(getActivity(),
					R.anim.com_quatalor_out_to_right);
			slide.setAnimationListener(new PinEnterAnimation(
					R.anim.com_quatalor_in_from_left, CONTEXT_KEY_PIN_ENTRY_RETRY));

			mPasscode_container_view.clearAnimation();
			mPasscode_container_view.setAnimation(null);

			mPasscode_container_view.startAnimation(slide);
		} else {
			txtHeader.setText(getString(R.string.login_info_pin_not_set));
		}
		handler.postDelayed(runnable, 1000);

	}

	/**
	 * Shows the progress bar
	 */
	protected void showLoading() {
		// The spinner stays hidden in PIN-entry mode.
		if(!loadProfile) {
			progBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the progress bar
	 */
	protected void hideProgressBar() {
		if (progBar != null) {
			progBar.setVisibility(View.GONE);
		}
	}
}
