/*
 * Robolectric tests that bring the main fill activity to its ready state against a local
 * StubServer, then check the services it starts. setUp resets the singletons and starts the server
 * on a free port. It points the schema config's server property at that server, marks the privacy
 * policy read, sets up a PIN, and builds the activity with a fill intent. It then pumps the main
 * looper until the approve fragment shows, the front view is gone and the fill button is enabled.
 * Each test takes its service's intent from the activity's started-service queue and runs that
 * service by hand.
 */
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

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.fragments.FillrSignUpFragment;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest;
import com.quatalor.stubserver.StubServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The services the fill screen starts: sign-up registration and fill performance stats, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FillFlowServicesTest {

    /**
     * The Robolectric application; the profile store and preference store in these tests are built
     * on it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Built in setUp; the tests read its views and its queue of started-service intents.
     */
    private ActivityController<FESDKMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs first so ProfileStore_ and Schema_ are rebuilt on this test's application rather
        // than kept from an earlier test.
        Singletons.reset();
        // Port 0 lets the system choose a free port; getUrl carries that port.
        server = StubServer.start(0);
        // Set before the activity is built, so the activity's calls to the server property resolve
        // to the local server.
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
        FESDKMainActivityTest.setUpPin("2468", false);
        controller = Robolectric.buildActivity(FESDKMainActivity.class, FESDKMainActivityTest.fillIntent(context)).setup();
        // Each test relies on all three conditions holding before it runs: the approve fragment is
        // present, frontView is GONE and the fill button is enabled.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("fillrApproveTag") != null
                && controller.get().findViewById(R.id.frontView).getVisibility() == View.GONE
                && controller.get().findViewById(R.id.fill_view_fill_button).isEnabled());
    }

    @After
    public void tearDown() {
        // Tests share one JVM, so the property is cleared to keep this server's URL out of later
        // tests.
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    /**
     * Polls until the condition holds. Each round advances the paused main looper by 100 ms of
     * simulated time and sleeps 10 ms of real time so background threads can move. It fails with
     * "timed out" after 30 s of wall-clock time, and returns at once if the condition already
     * holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(10);
        }
    }

    private Intent startedService(Class<?> service) {
        // getNextStartedService removes intents in start order. Intents for other services that
        // come before the match are consumed too, and a second call for the same service only
        // finds a later start.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // Reached when the queue runs dry without a match.
        throw new AssertionError(service.getName() + " not started");
    }

    @Test
    public void signUpStoresTheEmailAndRegistersWithTheIntegrator() throws Exception {
        FESDKMainActivity activity = controller.get();
        // The sign-up fragment is placed into frontViewFrame by hand, and its email field is
        // awaited before any typing.
        activity.replaceFragment(new FillrSignUpFragment(), FillrSignUpFragment.TAG, R.id.frontViewFrame, true);
        waitFor(() -> activity.findViewById(R.id.f_txt_signup_email) != null);
        ((EditText) activity.findViewById(R.id.f_txt_signup_email)).setText("jo@example.com");
        // The asserts below expect three results from this click: the email is stored at
        // Email[0].Address, sign-up is marked complete, and UserRegistrationService has been
        // started with the dev key extra.
        activity.findViewById(R.id.f_next_button).performClick();

        assertEquals("jo@example.com", ProfileStore_.getInstance_(context).getData("ContactDetails.Emails.Email[0].Address"));
        assertTrue(new AppPreferenceStore(context).isSignUpCompleted());
        Intent registration = startedService(UserRegistrationService.class);
        assertEquals("dev-key", registration.getStringExtra("com.quatalor.browser_dev_key"));
        // The service is created and onHandleIntent is called on this thread, so its work is done
        // before the analytics events are read.
        Robolectric.buildService(UserRegistrationService.class, registration).create().get().onHandleIntent(registration);
        // mEvents is private, so it is read by reflection; the test passes when its text contains
        // both REGISTERED and the browser's package name.
        Field events = FillrAnalyticsService.class.getDeclaredField("mEvents");
        events.setAccessible(true);
        String sent = events.get(FillrAnalyticsService.getInstance(null, null)).toString();
        assertTrue(sent, sent.contains("REGISTERED") && sent.contains("com.example.browser"));
    }

    @Test
    public void fillSendsItsPerformanceToTheServer() throws Exception {
        new AppPreferenceStore(context).setEmptyFieldsNotify(false);
        controller.get().findViewById(R.id.fill_view_fill_button).performClick();
        // Runs the tasks the click posted to the main looper, so the stats service start is queued
        // before startedService searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent stats = startedService(PerformanceStatsService.class);
        assertTrue(stats.getBooleanExtra("PerformanceStatsServiceFilled", false));

        // The API's side: what the service sends.
        String[] sent = new String[1];
        // A second HttpServer on loopback, on a free port, records the path and body of the
        // request the stats service sends. sent is a one-element array so the handler lambda can
        // write to it.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            sent[0] = exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        api.start();
        // Only requests made after this point go to the recording server, not to the StubServer.
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, "http://127.0.0.1:" + api.getAddress().getPort());
        // startCommand with flags 0 and start id 1. The request is sent off the calling thread, so
        // waitFor polls until sent[0] is filled.
        ServiceController.of(new PerformanceStatsService(), stats).create().startCommand(0, 1);
        waitFor(() -> sent[0] != null);
        // The server stops with no delay once the request is captured. The assert then checks the
        // path, that "filled" is true, and that fill_id equals the intent's EXTRA_FILL_ID.
        api.stop(0);
        assertTrue(sent[0], sent[0].startsWith("/fill/performance {") && sent[0].contains("\"filled\":true")
                && sent[0].contains("\"fill_id\":\"" + stats.getSerializableExtra(PerformanceStatsService.EXTRA_FILL_ID) + "\""));
    }
}
