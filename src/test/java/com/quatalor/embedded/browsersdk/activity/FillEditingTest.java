/*
 * Checks editing in FESDKMainActivity's fill view, reusing FESDKMainActivityTest's static helpers
 * and the same local StubServer setup. startFill marks the privacy policy read, saves PIN 2468 so
 * the profile opens without the PIN screen, starts the activity and waits until the approve
 * fragment shows the first-name field. field, hasRedLabel and textOf find views by walking the
 * view tree, and payload reads the result intent after checking RESULT_OK. The tests cover inline
 * edits, the date input dialog, the missing-fields prompt and its don't-warn option, and the
 * privacy policy prompt.
 */
package com.quatalor.embedded.browsersdk.activity;

import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.fillIntent;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.idle;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.setUpPin;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.textOf;
import static com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quatalor.browsersdk.fragments.FillrFormApproveFragment;
import com.quatalor.core.FETutorialDefault;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.profile.adapter.HelperElement;
import com.quatalor.stubserver.StubServer;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing the profile in the fill view: inline, through the input dialog, the missing-fields
 * prompt, and the privacy policy prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class FillEditingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        Singletons.reset();
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        // The tutorial is marked completed in default preferences before any activity starts.
        FETutorialDefault.markTutorialAsCompleted(PreferenceManager.getDefaultSharedPreferences(context));
    }

    @After
    public void stopServer() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    private FESDKMainActivity startFill(Intent intent) throws Exception {
        // The policy is marked read here, not in setUp, so privacyPolicyShowsUntilAccepted, which
        // skips startFill, still gets the prompt.
        PrivacyPolicyDialog.markedPrivacyPolicyAsRead(context);
        setUpPin("2468", false);
        FESDKMainActivity activity = Robolectric.buildActivity(FESDKMainActivity.class, intent).setup().get();
        waitFor("the fill view", () -> {
            Fragment approve = activity.getSupportFragmentManager().findFragmentByTag("fillrApproveTag");
            // Also waits for the FirstName field to exist, so tests can look it up right after
            // startFill returns.
            return approve instanceof FillrFormApproveFragment && approve.isVisible() && field(activity.getWindow().getDecorView(), "PersonalDetails.FirstName") != null;
        });
        return activity;
    }

    /**
     * The fill view's field for a profile path.
     */
    private static EditText field(View view, String path) {
        // Matches only an EditText tagged with a HelperElement whose element path key equals the
        // path. The search is depth first, returns the first match and gives null when nothing
        // matches.
        if (view instanceof EditText && view.getTag() instanceof HelperElement
                && path.equals(((HelperElement) view.getTag()).getElement().getPathKey())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent pageWith(String... names) {
        StringBuilder fields = new StringBuilder();
        for (String name : names) {
            // A comma goes only before fields after the first, so pageWith("first_name",
            // "birth_date") gives [{"name":"first_name"},{"name":"birth_date"}] with no ids or
            // labels.
            fields.append(fields.length() == 0 ? "" : ",").append("{\"name\":\"").append(name).append("\"}");
        }
        return fillIntent(context).putExtra("com.quatalor.jsonfields",
                "{\"fields\":[" + fields + "],\"location\":{\"domain\":\"shop.test\"}}");
    }

    private static boolean hasRedLabel(View view) {
        // Only visible TextViews count, and only those whose text colour equals holo_red_dark. The
        // search stops at the first one found.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getCurrentTextColor() == view.getResources().getColor(android.R.color.holo_red_dark)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasRedLabel(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static String payload(Activity activity) {
        // Asserting RESULT_OK first means a cancelled or unset result fails here instead of giving
        // a null payload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("com.quatalor.payload");
    }

    @Test
    public void inlineEditIsStoredAndFilled() throws Exception {
        FESDKMainActivity activity = startFill(pageWith("first_name"));
        EditText firstName = field(activity.getWindow().getDecorView(), "PersonalDetails.FirstName");

        // The value reaches the profile only after focus leaves the field and the looper idles;
        // the payload check then shows the stored "Ann" is what gets filled.
        firstName.requestFocus();
        firstName.setText("Ann");
        firstName.clearFocus();
        idle();
        assertEquals("Ann", ProfileStore_.getInstance_(context).getData("PersonalDetails.FirstName"));

        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        assertTrue(payload(activity).contains("Ann"));
    }

    @Test
    public void dateFromTheInputDialogIsStoredInTheSchemaForm() throws Exception {
        FESDKMainActivity activity = startFill(pageWith("first_name", "birth_date"));
        field(activity.getWindow().getDecorView(), "PersonalDetails.BirthDate").performClick();
        idle();
        Fragment approve = activity.getSupportFragmentManager().findFragmentByTag("fillrApproveTag");
        // The picker is the dialog of a DialogFragment tagged inputdialog, found in the approve
        // fragment's fragment manager.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) approve.getFragmentManager().findFragmentByTag("inputdialog")).getDialog();
        // DatePickerDialog months start at 0, so 2 is March. The profile stores it as 05-03-1990
        // (day-month-year), and the payload carries Year "1990" on its own key.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-1990", ProfileStore_.getInstance_(context).getData("PersonalDetails.BirthDate"));

        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        assertTrue(payload(activity).contains("\"PersonalDetails.BirthDate.Year\":\"1990\""));
    }

    @Test
    public void missingFieldsAreHighlightedOrFilledAnywayAndThePromptCanBeTurnedOff() throws Exception {
        // The default page asks for an email that the profile from setUpPin lacks, so filling
        // opens a prompt listing Email.
        FESDKMainActivity activity = startFill(fillIntent(context));
        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(textOf(prompt.getWindow().getDecorView()).contains("Email"));

        View fillView = activity.getSupportFragmentManager().findFragmentByTag("fillrApproveTag").getView();
        assertFalse(hasRedLabel(fillView));

        // Choosing to complete the fields closes the prompt and turns a label red in the fill
        // view.
        prompt.findViewById(R.id.btn_complete_missing_fields).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertTrue(hasRedLabel(fillView));

        // Fill anyway, and don't warn again: the next fill goes on without the prompt.
        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        prompt = ShadowDialog.getLatestDialog();
        // Ticking don't-warn before proceeding fills anyway, and the choice is expected to apply
        // to the next fill too.
        prompt.findViewById(R.id.f_dialog_fill_dont_warn).performClick();
        prompt.findViewById(R.id.btn_proceed_anyway).performClick();
        idle();
        assertTrue(payload(activity).contains("Jo"));

        FESDKMainActivity next = startFill(fillIntent(context));
        next.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        // The latest dialog is still the old prompt, so the second activity filled without showing
        // a new one.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertTrue(payload(next).contains("Jo"));
    }

    @Test
    public void privacyPolicyShowsUntilAccepted() throws Exception {
        // The privacy policy is not marked read here, so its dialog appears. Its positive button
        // records it as read and leaves the activity running.
        setUpPin("2468", false);
        FESDKMainActivity activity = Robolectric.buildActivity(FESDKMainActivity.class, fillIntent(context)).setup().get();
        String title = context.getString(R.string.privacy_policy_title);
        waitFor("the privacy policy", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PrivacyPolicyDialog.isPrivacyPolicyAsRead(context));
        assertFalse(activity.isFinishing());
    }
}
