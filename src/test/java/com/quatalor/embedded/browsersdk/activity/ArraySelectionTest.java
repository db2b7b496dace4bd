package com.quatalor.embedded.browsersdk.activity;

import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.fillIntent;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.idle;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.textOf;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quatalor.browsersdk.fragments.FillrArraySelectionFragment;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.stubserver.StubServer;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Choosing, adding and deleting array entries in the fill flow, and the choice remembered for the domain.
 */
@RunWith(RobolectricTestRunner.class)
public class ArraySelectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private FESDKMainActivity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        store.setData("PersonalDetails.FirstName", "Jo");
        store.setData("ContactDetails.Emails.Email[0].Address", "one@example.com");
        store.setData("ContactDetails.Emails.Email[1].Address", "two@example.com");
        store.setData("ContactDetails.Emails.Count", "2");
        store.setData("ContactDetails.Emails.All", "0,1");
        store.store();
        AppPreferenceStore preferences = new AppPreferenceStore(context);
        preferences.storePasscodePrefs(true);
        preferences.setUseGeneratedPin(true);
        AuthenticationStore_.getInstance_(context).storePin("2468");
        store.softClear();
    }

    @After
    public void tearDown() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(FESDKMainActivity.class, fillIntent(context)).setup().get();
        waitFor("the fill view", () -> fragment("fillrApproveTag") != null && fragment("fillrApproveTag").isVisible()
                && activity.findViewById(R.id.frontView).getVisibility() == View.GONE);
        idle();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String fill() {
        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        return shadowOf(activity).getResultIntent().getStringExtra("com.quatalor.payload");
    }

    /** The rows of the screen's list: the approve screen's or the selection screen's. */
    private ViewGroup rows(String tag) {
        return (ViewGroup) fragment(tag).getView().findViewById(R.id.main_container);
    }

    private FillrArraySelectionFragment openEmails() {
        ViewGroup rows = rows("fillrApproveTag");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (textOf(rows.getChildAt(i)).contains("@")) {
                rows.getChildAt(i).performClick();
            }
        }
        waitFor("the selection screen", () -> fragment(FillrArraySelectionFragment.TAG) != null
                && fragment(FillrArraySelectionFragment.TAG).isVisible());
        return (FillrArraySelectionFragment) fragment(FillrArraySelectionFragment.TAG);
    }

    @Test
    public void choosingTheSecondEmailFillsItAndIsRememberedForTheDomain() {
        start();
        openEmails();
        ViewGroup rows = rows(FillrArraySelectionFragment.TAG);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        idle();
        waitFor("the fill view again", () -> fragment(FillrArraySelectionFragment.TAG) == null);

        String payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
        assertFalse(payload, payload.contains("one@example.com"));

        start();
        payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
    }

    @Test
    public void addingAndDeletingEntriesChangeTheProfileArray() {
        start();
        FillrArraySelectionFragment selection = openEmails();
        selection.getView().findViewById(R.id.btnAddArray).performClick();
        idle();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        assertEquals("3", store.getData("ContactDetails.Emails.Count"));
        assertEquals("0,1,2", store.getData("ContactDetails.Emails.All"));
        assertEquals(3, rows(FillrArraySelectionFragment.TAG).getChildCount());

        rows(FillrArraySelectionFragment.TAG).getChildAt(0).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1,2", store.getData("ContactDetails.Emails.All"));
        assertEquals(null, store.getData("ContactDetails.Emails.Email[0].Address"));

        activity.findViewById(R.id.f_cancel_button).performClick();
        idle();
        assertEquals("1", store.getData("ContactDetails.Emails.All"));
        String payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));

        start();
        payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
    }

    @Test
    public void theFirstEmailFillsByDefault() {
        start();
        String payload = fill();
        assertTrue(payload, payload.contains("one@example.com"));
        assertFalse(payload, payload.contains("two@example.com"));
    }
}
