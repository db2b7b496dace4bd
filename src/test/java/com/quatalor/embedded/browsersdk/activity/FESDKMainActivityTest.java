/*
 * Drives FESDKMainActivity under Robolectric with an intent like the one an integrating app sends,
 * against a local StubServer whose URL is placed in the FillrSchemaConfig system property before
 * each test and removed after it. Each test resets Singletons and, where a PIN profile is needed,
 * seeds the stores with setUpPin. It then starts the activity through start, taps keypad and
 * dialog buttons, and checks fragments, stored preferences, the activity's result and the
 * analytics log. Asynchronous work is waited out by waitFor. fillIntent, idle, waitFor, setUpPin
 * and textOf are static so FillEditingTest can reuse them.
 */
package com.quatalor.embedded.browsersdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.embedded.browsersdk.fragment.FESDKPinFragment;
import com.quatalor.service.DownloadSchemaService;
import com.quatalor.stubserver.StubServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.view.TextViewPlus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the SDK's fill activity the way an integrating app does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FESDKMainActivityTest {

    /**
     * Page fields sent as the default jsonfields extra: first_name and email on domain shop.test.
     * setUpPin stores only a first name, so the email field is what FillEditingTest's
     * missing-fields prompt lists.
     */
    private static final String FIELDS = "{\"fields\":[{\"name\":\"first_name\",\"id\":\"fname\",\"label\":\"First name\"},"
            + "{\"name\":\"email\",\"id\":\"email\",\"label\":\"Email\"}],\"location\":{\"domain\":\"shop.test\"}}";

    /**
     * The Robolectric application, shared with the stores that setUpPin and the assertions open.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by every start call, so after a second start in one test, pinFragment, fillViewShown and
     * sentEvents look at the newest activity.
     */
    private ActivityController<FESDKMainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Called first so each test starts from reset singletons. serverErrorsShowTheirDialogs
        // calls it again between its activity starts.
        Singletons.reset();
        server = StubServer.start(0);
        // Must be set before any activity is built, since the schema requests read this property
        // to find the server.
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        // With the policy already marked read, its prompt does not get in the way of these tests;
        // FillEditingTest's privacyPolicyShowsUntilAccepted skips this step to see the prompt.
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
    }

    @After
    public void stopServer() {
        // The property is cleared even though the next test sets it again, so nothing run between
        // tests is pointed at a stopped server.
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * The intent an integrating app sends with a page's fields.
     */
    public static Intent fillIntent(Context context) {
        // Carries the page fields, developer and secret keys, the calling package and SDK version,
        // and additional info with an analytics user id. anIntentWithoutAdditionalInfoStarts
        // removes that last extra, and serverErrorsShowTheirDialogs removes the dev key.
        return new Intent(context, FESDKMainActivity.class)
                .putExtra("com.quatalor.jsonfields", FIELDS)
                .putExtra("com.quatalor.devkey", "dev-key")
                .putExtra("com.quatalor.secretkey", "secret")
                .putExtra("com.quatalor.sdkpackage", "com.example.browser")
                .putExtra("com.quatalor.sdkversion", "8.7.9")
                .putExtra("com.quatalor.additionalinfo", "{\"sdk_analytics_user_id\":\"user-1\"}");
    }

    private FESDKMainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // whatever those steps posted to the main looper, so the first dialog or fragment is there
        // when start returns.
        controller = Robolectric.buildActivity(FESDKMainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // Runs only tasks that are already due and does not move the clock on; waitFor is the one
        // that moves time forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with time moving on, until the condition holds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 30-second wall-clock deadline; when it passes, the assertion fails with the "what"
        // text instead of the loop spinning forever.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Moving the looper clock forward 100 ms each pass lets delayed posts, such as the PIN
            // screen's reactions, run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
    }

    private FESDKPinFragment pinFragment() {
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("FillrPinFragment");
        // Returns null when no fragment has the tag or it is of another type, so
        // assertNotNull(pinFragment()) is a real check.
        return fragment instanceof FESDKPinFragment ? (FESDKPinFragment) fragment : null;
    }

    private void typePin(String pin) {
        // A person types after the PIN screen's schema download has ended.
        waitFor("the schema", () -> Boolean.TRUE.equals(getField(pinFragment(), "isSchemaLoaded")));
        View view = pinFragment().getView();
        // Indexed by digit: digit - '0' turns '0' to '9' into 0 to 9, so "2468" clicks
        // keypadButton2, 4, 6 and 8 in that order.
        int[] keys = {R.id.keypadButton0, R.id.keypadButton1, R.id.keypadButton2, R.id.keypadButton3, R.id.keypadButton4,
                R.id.keypadButton5, R.id.keypadButton6, R.id.keypadButton7, R.id.keypadButton8, R.id.keypadButton9};
        for (char digit : pin.toCharArray()) {
            view.findViewById(keys[digit - '0']).performClick();
        }
        // One idle after the last digit lets the fragment act on the complete PIN before the
        // caller asserts.
        idle();
    }

    private boolean fillViewShown() {
        FESDKMainActivity activity = controller.get();
        Fragment approve = activity.getSupportFragmentManager().findFragmentByTag("fillrApproveTag");
        // All three must hold: the approve fragment is visible, the front view is gone and the
        // fill button is enabled. A visible fragment alone is not enough.
        return approve instanceof FillrFormApproveFragment && approve.isVisible()
                && activity.findViewById(R.id.frontView).getVisibility() == View.GONE
                && activity.findViewById(R.id.fill_view_fill_button).isEnabled();
    }

    private String sentEvents() {
        // The activity is paused before the log is read, so events logged during its pause are
        // included. This leaves the activity paused, which is why the tests call this last.
        controller.pause();
        StringBuilder logs = new StringBuilder();
        // Entries under the FillrAnalytics tag are joined one per line, so a contains check finds
        // an event name in any entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FillrAnalytics")) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    /**
     * A profile protected by the PIN, with that PIN set up.
     */
    public static void setUpPin(String pin, boolean requestEveryTime) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The passcode is set on the store before any data is written or stored.
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = pin;
        store.setData("PersonalDetails.FirstName", "Jo");
        store.store();
        AppPreferenceStore preferences = new AppPreferenceStore(context);
        preferences.storePasscodePrefs(true);
        preferences.setUseGeneratedPin(true);
        // With requestEveryTime the saved PIN is null, so the activity shows the PIN screen.
        // Otherwise the PIN is saved, and storedPinOpensTheFillViewAtOnceAndDownloadsTheSchema
        // shows the fill view opening without it.
        AuthenticationStore_.getInstance_(context).storePin(requestEveryTime ? null : pin);
        AuthenticationStore_.getInstance_(context).setPinPreference(requestEveryTime);
        // Called after store(), so the profile with FirstName "Jo" stays written; later tests read
        // "Jo" back only after the right PIN is entered.
        store.softClear();
    }

    @Test
    public void firstUseSkipUsesTheGeneratedPinAndGoesOnToThePinScreen() {
        // No PIN is set up here, so the activity opens with the sign-up dialog rather than the PIN
        // screen.
        start(fillIntent(context));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Skip turns on the generated PIN but still leads to the PIN fragment, and the activity
        // keeps running.
        dialog.findViewById(R.id.btn_sign_up_dialog_skip).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(new AppPreferenceStore(context).isGeneratedPin());
        assertNotNull(pinFragment());
        assertFalse(controller.get().isFinishing());
        assertTrue(sentEvents().contains("Pin Modal Skip"));
    }

    @Test
    public void anIntentWithoutAdditionalInfoStarts() {
        Intent intent = fillIntent(context);
        intent.removeExtra("com.quatalor.additionalinfo");
        start(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void createPinIsEnteredTwiceAndOpensTheProfile() {
        start(fillIntent(context));
        // The create button opens the PIN fragment with FE_SDK_PIN_CREATE set to true, which puts
        // it in create mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_up_dialog_create_pin).performClick();
        idle();
        assertTrue(pinFragment().getArguments().getBoolean("FE_SDK_PIN_CREATE"));

        typePin("1234");
        // The first entry is kept in mFirstPasscode while the fragment waits for the confirmation.
        waitFor("the confirm step", () -> "1234".equals(getField(pinFragment(), "mFirstPasscode")));
        typePin("4321");
        // A mismatched second entry (4321 against 1234) empties the slots back to a single space
        // and leaves no PIN set up.
        waitFor("the slots cleared", () -> " ".equals(((TextView) pinFragment().getView().findViewById(R.id.pin_glyph1)
                .findViewById(R.id.txtPinEntry)).getText().toString()));
        assertFalse(new AppPreferenceStore(context).hasPinSetup());

        // Typing 1234 again matches the kept first entry, so creation completes: the PIN is set
        // up, the profile takes 1234 as a valid passcode, and the fill view appears.
        typePin("1234");
        waitFor("the fill view", this::fillViewShown);
        assertTrue(new AppPreferenceStore(context).hasPinSetup());
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        assertEquals("1234", store.passcode);
        assertTrue(store.isValidPasscode);
        assertTrue(sentEvents().contains("Pin Modal Create"));
    }

    @Test
    public void enteredPinIsCheckedWhenAskedEveryTime() throws Exception {
        setUpPin("2468", true);
        start(fillIntent(context));
        assertNotNull(pinFragment());

        // A wrong PIN (1357 against 2468) leaves the passcode invalid, clears the slots and keeps
        // the fill view hidden; the right PIN afterwards unlocks the profile, including FirstName
        // "Jo".
        typePin("1357");
        assertFalse(ProfileStore_.getInstance_(context).isValidPasscode);
        waitFor("the slots cleared", () -> " ".equals(((TextView) pinFragment().getView().findViewById(R.id.pin_glyph4)
                .findViewById(R.id.txtPinEntry)).getText().toString()));
        assertFalse(fillViewShown());

        typePin("2468");
        assertTrue(ProfileStore_.getInstance_(context).isValidPasscode);
        waitFor("the fill view", this::fillViewShown);
        assertEquals("Jo", ProfileStore_.getInstance_(context).getData("PersonalDetails.FirstName"));
    }

    @Test
    public void oldAddressesAreMigratedPastThePin() throws Exception {
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        // Keys in the old HomeAddress and PostalAddress form are written before setUpPin stores
        // the profile. After unlocking, they are expected at Address[0] and Address[1], and the
        // old key reads null.
        store.setData("AddressDetails.HomeAddress.StreetName", "High St");
        store.setData("AddressDetails.PostalAddress.Suburb", "Carlton");
        setUpPin("2468", true);
        start(fillIntent(context));

        typePin("2468");

        waitFor("the fill view", this::fillViewShown);
        assertEquals("High St", store.getData("AddressDetails.Address[0].StreetName"));
        assertEquals("Carlton", store.getData("AddressDetails.Address[1].Suburb"));
        assertNull(store.getData("AddressDetails.HomeAddress.StreetName"));
    }

    @Test
    public void storedPinOpensTheFillViewAtOnceAndDownloadsTheSchema() throws Exception {
        setUpPin("2468", false);
        FESDKMainActivity activity = start(fillIntent(context));

        // With the PIN saved, the passcode is valid straight after start, and the first service
        // started is the schema download.
        assertTrue(ProfileStore_.getInstance_(context).isValidPasscode);
        assertEquals(DownloadSchemaService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        waitFor("the fill view", this::fillViewShown);
    }

    @Test
    public void changePinTakesTheCurrentPinThenTheNewOneTwice() throws Exception {
        setUpPin("2468", true);
        // Generated PIN is turned off for the change flow; the EXTRA_CHANGE_PASSWORD extra selects
        // that flow.
        new AppPreferenceStore(context).setUseGeneratedPin(false);
        start(fillIntent(context).putExtra(FESDKMainActivity.EXTRA_CHANGE_PASSWORD, true));

        // The current PIN 2468 sets mChangePinModeConfirmed; 1111 is then entered once into
        // mFirstPasscode and once more to confirm.
        typePin("2468");
        waitFor("the new PIN step", () -> Boolean.TRUE.equals(getField(pinFragment(), "mChangePinModeConfirmed")));
        typePin("1111");
        waitFor("the confirm step", () -> "1111".equals(getField(pinFragment(), "mFirstPasscode")));
        typePin("1111");

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());

        // A second activity opened only to load the profile shows the new PIN 1111 unlocking the
        // same profile and returning RESULT_OK.
        start(new Intent(context, FESDKMainActivity.class).putExtra(FESDKMainActivity.EXTRA_LOAD_PROFILE, true));
        typePin("1111");
        assertTrue(ProfileStore_.getInstance_(context).isValidPasscode);
        assertEquals("Jo", ProfileStore_.getInstance_(context).getData("PersonalDetails.FirstName"));
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void cancellingAPinChangeGivesCanceled() throws Exception {
        setUpPin("2468", true);
        new AppPreferenceStore(context).setUseGeneratedPin(false);
        FESDKMainActivity activity = start(fillIntent(context).putExtra(FESDKMainActivity.EXTRA_CHANGE_PASSWORD, true));

        // Calling the cancel path directly in change mode must finish with RESULT_CANCELED.
        activity.cancelAndCloseProcess();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestPinEveryTimeToggleKeepsTheChoice() throws Exception {
        setUpPin("2468", false);
        // Starts from a saved PIN (not asked every time) and passes the toggle extra and the
        // settings view as origin. Once the PIN is entered, requestPin reads true and the activity
        // finishes OK.
        start(new Intent(context, FESDKMainActivity.class).putExtra(FESDKMainActivity.EXTRA_LOAD_PROFILE, true)
                .putExtra(FESDKMainActivity.EXTRA_LOAD_PROFILE_TOGGLE_PIN, 1)
                .putExtra(FESDKMainActivity.EXTRA_ORIGINATING_VIEW, "FEPinSettingsFragment"));

        typePin("2468");

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        assertTrue(AuthenticationStore_.getInstance_(context).requestPin());
    }

    @Test
    public void fillReturnsThePageValuesAndMappings() throws Exception {
        setUpPin("2468", false);
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        // load() with the passcode opens the profile that setUpPin saved, so one email can be
        // added at index 0 with Count "1". It is then written back and soft-cleared before the
        // activity starts.
        store.load();
        store.setData("ContactDetails.Emails.Email[0].Address", "jo@example.com");
        store.setData("ContactDetails.Emails.Count", "1");
        store.setData("ContactDetails.Emails.All", "0");
        store.store();
        store.softClear();
        FESDKMainActivity activity = start(fillIntent(context));
        waitFor("the fill view", this::fillViewShown);

        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The payload must carry both profile values, and the mappings must name the first-name
        // path.
        String payload = result.getStringExtra("com.quatalor.payload");
        assertTrue(payload, payload.contains("Jo") && payload.contains("jo@example.com"));
        assertTrue(result.getStringExtra("com.quatalor.mappings").contains("PersonalDetails.FirstName"));
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        setUpPin("2468", false);
        FESDKMainActivity activity = start(fillIntent(context));
        waitFor("the fill view", this::fillViewShown);

        activity.findViewById(R.id.f_cancel_button).performClick();
        idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorsShowTheirDialogs() throws Exception {
        setUpPin("2468", false);
        // A page whose only field is "colour" with no id leads to the no-fields dialog.
        Intent noFields = fillIntent(context).putExtra("com.quatalor.jsonfields",
                "{\"fields\":[{\"name\":\"colour\",\"label\":\"Favourite colour\"}],\"location\":{\"domain\":\"shop.test\"}}");
        assertDialogShows(noFields, R.string.no_fields_detected_message);
        Singletons.reset();
        Intent noKey = fillIntent(context);
        // Without a dev key the unauthorised dialog appears, and its complete button ends the
        // activity with RESULT_CANCELED.
        noKey.removeExtra("com.quatalor.devkey");
        assertDialogShows(noKey, R.string.unauth_dialog_body);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_missing_fields).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        Singletons.reset();
        // With the server stopped, the fill request fails and the failed-fill dialog shows.
        server.stop();
        assertDialogShows(fillIntent(context), R.string.failed_fill_dialog_body);
    }

    @Test
    public void footerShowsTheBrowsersNameInTheMoreInfoDialog() throws Exception {
        // Browser properties go on the Fillr singleton before start and are reset to null once the
        // dialog is captured, so the browser name does not carry into other tests.
        Fillr.getInstance().setBrowserProps(new FillrBrowserProperties("Nimbus Browser"));
        setUpPin("2468", false);
        start(fillIntent(context));
        waitFor("the fill view", this::fillViewShown);
        ArrayList<View> footer = new ArrayList<>();
        // Finds the footer by its text inside the approve fragment's own view.
        controller.get().getSupportFragmentManager().findFragmentByTag("fillrApproveTag").getView()
                .findViewsWithText(footer, context.getString(R.string.com_quatalor_footer), View.FIND_VIEWS_WITH_TEXT);

        footer.get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Fillr.getInstance().setBrowserProps(null);
        // The body is formatted with the browser name and its possessive form, "Nimbus Browser's".
        assertEquals(context.getString(R.string.com_quatalor_more_info_body, "Nimbus Browser", "Nimbus Browser's"),
                ((TextView) dialog.findViewById(R.id.txtFooterInfoBody)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keypadKeysAndFontVariantsTakeTheAssetsFonts() {
        start(fillIntent(context));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign_up_dialog_skip).performClick();
        idle();
        // Each keypad button is a group whose first child is the digit's TextView.
        TextView key = (TextView) ((android.view.ViewGroup) pinFragment().getView().findViewById(R.id.keypadButton1)).getChildAt(0);
        // A TextViewPlus built with the fontVariant attribute set to roboto_bold. The assertions
        // expect Fonts/roboto_regular.ttf for the key and Fonts/roboto_bold.ttf for this view.
        TextViewPlus bold = new TextViewPlus(context, Robolectric.buildAttributeSet().addAttribute(R.attr.fontVariant, "roboto_bold").build());

        assertEquals("Fonts/roboto_regular.ttf", shadowOf(key.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("Fonts/roboto_bold.ttf", shadowOf(bold.getTypeface()).getFontDescription().getFamilyName());
    }

    private void assertDialogShows(Intent intent, int message) {
        start(intent);
        String expected = context.getString(message);
        // Passes only once the newest dialog is showing and the text under its decor view contains
        // the expected message, so an earlier dialog with other text does not satisfy it.
        waitFor("the dialog saying " + expected, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(expected));
    }

    /**
     * Walks depth first: a TextView's own text comes first, then each child's text on a new line.
     * Views that are not TextViews add an empty string.
     */
    static String textOf(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append('\n').append(textOf(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * The field is always looked up on FillrPinFragment's declared fields, whatever the target's
     * class. An unknown name fails the test with an AssertionError, and a null target, as when
     * pinFragment finds nothing, throws NullPointerException from field.get.
     */
    private static Object getField(Object target, String name) {
        try {
            java.lang.reflect.Field field = com.quatalor.browsersdk.fragments.FillrPinFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
