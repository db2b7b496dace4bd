/*
 * Drives FillrNativeAutofillService with fill and save requests built from a real Robolectric
 * activity's fields. A StubServer's URL is set in the schema server property before each test and
 * cleared after it. Fill tests check the one authentication dataset and follow its intent into
 * FESDKMainActivity, up to the dataset it returns. Save tests run the started
 * CaptureFieldsMappingService and read the result from the profile store. Work completes off the
 * test thread, so waitFor polls with the main looper idled between checks, for up to ten seconds.
 */
package com.quatalor.nativeautofill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.assist.AssistStructure;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.SystemClock;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.service.autofill.ISaveCallback;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveRequest;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest;
import com.quatalor.service.CaptureFieldsMappingService;
import com.quatalor.stubserver.StubServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the autofill service as the framework does: the fill and save requests carry an
 * AssistStructure of a real activity's fields, and the mapping API is the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FillrNativeAutofillServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private StubServer server;

    /** The service with the developer key an integrator would set in its resources. */
    public static class KeyedService extends FillrNativeAutofillService {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // The wrapper reuses the base assets, display metrics and configuration, so only
            // getString behaves differently.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.fillr_sdk_dev_key ? "dev-key" : super.getString(id);
                }
            };
        }
    }

    @Before
    public void startServer() throws Exception {
        Singletons.reset();
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Another app's screen with the given fields (autofill hint, entered text), as the framework
     * hands it to the service.
     */
    private static List<FillContext> screen(String... hintsAndValues) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        EditText field = null;
        for (int i = 0; i < hintsAndValues.length; i += 2) {
            field = new EditText(activity);
            field.setAutofillHints(hintsAndValues[i]);
            field.setText(hintsAndValues[i + 1]);
            layout.addView(field);
        }
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // The structure is taken after idling, so the laid-out views are captured. Its component
        // is set to another package's checkout activity, so the request names that app.
        AssistStructure structure = new AssistStructure(activity, true, 0);
        structure.setActivityComponent(new ComponentName("com.example.shop", "com.example.shop.CheckoutActivity"));
        // Request id 7 matches the id used by FillRequest and FillCallback in fill.
        return new ArrayList<>(Collections.singletonList(new FillContext(7, structure, field.getAutofillId())));
    }

    /**
     * Fails with the given name once ten wall-clock seconds pass. Each round advances the main
     * looper by 100 ms, so delayed posts run, then calls SystemClock.sleep before checking again.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
    }

    /**
     * The service's answer to a fill request over the screen.
     */
    private static FillResponse fill(List<FillContext> screen) {
        FillrNativeAutofillService service = Robolectric.buildService(KeyedService.class).create().get();
        // The one-element array lets the anonymous callback hand back the response. onFailure
        // records nothing, so a failed request shows up only as a timeout in waitFor.
        FillResponse[] response = new FillResponse[1];
        IFillCallback framework = new IFillCallback.Stub() {
            @Override
            public void onCancellable(android.os.ICancellationSignal signal) {
            }

            @Override
            public void onSuccess(FillResponse fillResponse) {
                response[0] = fillResponse;
            }

            @Override
            public void onFailure(int requestId, CharSequence message) {
            }
        };
        FillRequest request = new FillRequest(7, screen, new ArrayList<>(), null, 0, null, null);
        service.onFillRequest(request, new CancellationSignal(), new FillCallback(framework, 7));
        waitFor("the fill response", () -> response[0] != null);
        return response[0];
    }

    @Test
    public void fillRequestGetsTheChipThatOpensTheFillScreen() throws Exception {
        List<Dataset> datasets = fill(screen("emailAddress", "", "firstName", "")).getDatasets();
        assertEquals(1, datasets.size());
        // One dataset covers both fields on the screen.
        assertEquals(2, datasets.get(0).getFieldIds().size());
        // Sending the authentication intent makes Robolectric record the activity it starts on the
        // application's shadow instead of launching it.
        datasets.get(0).getAuthentication().sendIntent(context, 0, null, null, null);
        Intent chip = shadowOf(context).getNextStartedActivity();
        assertEquals(FESDKMainActivity.class.getName(), chip.getComponent().getClassName());
        assertEquals(FESDKMainActivity.AUTOFILL_CHIP_TAPPED_ACTION, chip.getAction());
        // The fields travel as JSON with hint names in lower case, so "emailAddress" appears as
        // "emailaddress".
        assertTrue(chip.getStringExtra("com.quatalor.jsonfields").contains("\"name\":\"emailaddress\""));
    }

    @Test
    public void chipFillGivesTheProfileValues() throws Exception {
        FESDKMainActivityTest.setUpPin("2468", false);
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        store.load();
        store.setData("ContactDetails.Emails.Email[0].Address", "jo@example.com");
        store.setData("ContactDetails.CellPhones.CellPhone[0].Number", "0400111222");
        store.store();
        store.softClear();
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
        List<FillContext> screen = screen("firstName", "", "emailAddress", "", "cellPhoneNumber", "");
        fill(screen).getDatasets().get(0).getAuthentication().sendIntent(context, 0, null, null, null);
        // The screen's AssistStructure is added under EXTRA_ASSIST_STRUCTURE before the activity
        // is built from the chip intent.
        Intent chip = shadowOf(context).getNextStartedActivity()
                .putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, screen.get(0).getStructure());
        FESDKMainActivity activity = Robolectric.buildActivity(FESDKMainActivity.class, chip).setup().get();
        // Both checks are needed: the button may be absent at first, or present but not yet shown.
        waitFor("the fill view", () -> activity.findViewById(R.id.fill_view_fill_button) != null
                && activity.findViewById(R.id.fill_view_fill_button).isShown());

        activity.findViewById(R.id.fill_view_fill_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Dataset dataset = shadowOf(activity).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        List<String> values = new ArrayList<>();
        for (AutofillValue value : dataset.getFieldValues()) {
            values.add(value.getTextValue().toString());
        }
        // The values must come back in the screen's field order: first name, email, cell phone.
        assertEquals(Arrays.asList("Jo", "jo@example.com", "0400111222"), values);
    }

    /**
     * A save request over the screen, answered at once; gives the capture service's intent.
     */
    private Intent save(String... hintsAndValues) throws Exception {
        FillrNativeAutofillService service = Robolectric.buildService(KeyedService.class).create().get();
        boolean[] saved = new boolean[1];
        // SaveCallback's constructor that takes an ISaveCallback is not public, hence the
        // reflection.
        Constructor<SaveCallback> callback = SaveCallback.class.getDeclaredConstructor(ISaveCallback.class);
        callback.setAccessible(true);
        service.onSaveRequest(new SaveRequest(new ArrayList<>(screen(hintsAndValues)), null, null), callback.newInstance(new ISaveCallback.Stub() {
            @Override
            public void onSuccess(IntentSender sender) {
                saved[0] = true;
            }

            @Override
            public void onFailure(CharSequence message) {
            }
        }));
        // There is no wait here, so onSaveRequest must have called onSuccess before it returned.
        assertTrue(saved[0]);
        // The capture service's start intent is returned, and the caller runs that service itself.
        Intent capture = shadowOf(context).getNextStartedService();
        assertEquals(CaptureFieldsMappingService.class.getName(), capture.getComponent().getClassName());
        return capture;
    }

    /**
     * Saves the profile under PIN 1234, stores the same PIN in the authentication store, then
     * calls softClear on the store before returning it.
     */
    private ProfileStore_ storeWithPin() throws Exception {
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "1234";
        store.store();
        AuthenticationStore_.getInstance_(context).storePin("1234");
        store.softClear();
        return store;
    }

    @Test
    public void savedValuesReachTheProfile() throws Exception {
        ProfileStore_ store = storeWithPin();
        Intent capture = save("emailAddress", "ann@example.org", "nameOnCard", "Ann Lee", "expiryMonth", "March");
        Robolectric.buildService(CaptureFieldsMappingService.class, capture).create().startCommand(0, 1);
        waitFor("the stored card", () -> store.getData("CreditCards.CreditCard[0].Expiry.Month") != null);

        assertEquals("ann@example.org", store.getData("ContactDetails.Emails.Email[0].Address"));
        assertEquals("Ann Lee", store.getData("CreditCards.CreditCard[0].NameOnCard"));
        // The entered "March" is stored as the two-digit month "03".
        assertEquals("03", store.getData("CreditCards.CreditCard[0].Expiry.Month"));
        // Nothing is held for a prompt, so no one listens for its answer.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        assertTrue(((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(context))).isEmpty());
    }

    /** Captures the card with the sensitive-data prompt on, and answers the prompt. */
    private void captureAndAnswer(String nameOnCard, boolean saveToProfile, int startId) throws Exception {
        boolean[] prompted = new boolean[1];
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                prompted[0] = true;
                broadcasts.unregisterReceiver(this);
            }
        }, new IntentFilter("com.quatalor.service.CaptureFieldsMappingService.SensitiveData"));
        Intent capture = save("emailAddress", "ann@example.org", "nameOnCard", nameOnCard)
                .putExtra(CaptureFieldsMappingService.EXTRA_DISABLE_PROMPT, false);
        // Each capture gets its own startId, so the two calls are separate starts of the service.
        Robolectric.buildService(CaptureFieldsMappingService.class, capture).create().startCommand(0, startId);
        waitFor("the prompt", () -> prompted[0]);
        broadcasts.sendBroadcastSync(new Intent("com.quatalor.service.CaptureFieldsMappingService.SensitiveDataSave")
                .putExtra("save_to_profile", saveToProfile).putExtra("is_password", false));
    }

    @Test
    public void aCardDeclinedAtThePromptIsNotStoredOnALaterAnswer() throws Exception {
        ProfileStore_ store = storeWithPin();
        // The first card is declined and the second accepted. Only "Bo Roe" may be stored, at
        // index 0 with nothing at index 1, so the declined card must not be saved by the later
        // yes.
        captureAndAnswer("Ann Lee", false, 1);
        captureAndAnswer("Bo Roe", true, 2);

        assertEquals("Bo Roe", store.getData("CreditCards.CreditCard[0].NameOnCard"));
        assertEquals(null, store.getData("CreditCards.CreditCard[1].NameOnCard"));
    }
}
