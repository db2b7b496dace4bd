package com.quatalor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.quatalor.browsersdk.fragments.FillrSignUpFragment;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.model.FillrPerformanceStatsResponse;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest;
import com.quatalor.stubserver.StubServer;

import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The services the fill screen starts: sign-up registration and fill performance stats, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FillFlowServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<FESDKMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        store.setData("PersonalDetails.FirstName", "Jo");
        store.store();
        new AppPreferenceStore(context).storePasscodePrefs(true);
        new AppPreferenceStore(context).setUseGeneratedPin(true);
        AuthenticationStore_.getInstance_(context).storePin("2468");
        AuthenticationStore_.getInstance_(context).setPinPreference(false);
        store.softClear();
        controller = Robolectric.buildActivity(FESDKMainActivity.class, FESDKMainActivityTest.fillIntent(context)).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("fillrApproveTag") != null
                && controller.get().findViewById(R.id.frontView).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
    }

    private Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getName() + " not started");
    }

    @Test
    public void signUpStoresTheEmailAndRegistersWithTheIntegrator() {
        FESDKMainActivity activity = controller.get();
        activity.replaceFragment(new FillrSignUpFragment(), FillrSignUpFragment.TAG, R.id.frontViewFrame, true);
        waitFor(() -> activity.findViewById(R.id.f_txt_signup_email) != null);
        ((EditText) activity.findViewById(R.id.f_txt_signup_email)).setText("jo@example.com");
        activity.findViewById(R.id.f_next_button).performClick();

        assertEquals("jo@example.com", ProfileStore_.getInstance_(context).getData("ContactDetails.Emails.Email[0].Address"));
        assertTrue(new AppPreferenceStore(context).isSignUpCompleted());
        Intent registration = startedService(UserRegistrationService.class);
        assertEquals("dev-key", registration.getStringExtra("com.quatalor.browser_dev_key"));
        Robolectric.buildService(UserRegistrationService.class, registration).create().get().onHandleIntent(registration);
        controller.pause();
        String logged = ShadowLog.getLogsForTag("FillrAnalytics").toString();
        assertTrue(logged, logged.contains("dev-key com.example.browser") && logged.contains("REGISTERED"));
    }

    @Test
    public void fillSendsItsPerformanceToTheServer() {
        new AppPreferenceStore(context).setEmptyFieldsNotify(false);
        controller.get().findViewById(R.id.fill_view_fill_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stats = startedService(PerformanceStatsService.class);
        assertTrue(stats.getBooleanExtra("PerformanceStatsServiceFilled", false));

        final ModelBase[] answer = new ModelBase[1];
        PerformanceStatsService service = new PerformanceStatsService() {
            @Override
            public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel) {
                answer[0] = dataModel;
            }
        };
        ServiceController.of(service, stats).create().startCommand(0, 1);
        waitFor(() -> answer[0] != null);
        assertEquals("received 4 entries", ((FillrPerformanceStatsResponse) answer[0]).getResult());
    }
}
