/*
 * Each test starts the fill activity on a page served through a stub server, with a profile
 * holding a first name, two emails and two cell phones behind a generated PIN, drives the approve
 * and selection screens by clicks, and reads the filled payload from the result intent. Helpers
 * from FESDKMainActivityTest supply the intent, looper idling, waiting and row text. The profile's
 * All and Count values show array changes, and starting the activity again shows what was
 * remembered for the page's domain.
 */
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.browsersdk.fragments.FillrArraySelectionFragment;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.PrivacyPolicyDialog;
import com.quatalor.stubserver.StubServer;

import java.time.Duration;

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
        // Each array is written as indexed entries plus Count and the comma-separated index list
        // All, which later assertions track.
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        store.setData("PersonalDetails.FirstName", "Jo");
        store.setData("ContactDetails.Emails.Email[0].Address", "one@example.com");
        store.setData("ContactDetails.Emails.Email[1].Address", "two@example.com");
        store.setData("ContactDetails.Emails.Count", "2");
        store.setData("ContactDetails.Emails.All", "0,1");
        store.setData("ContactDetails.CellPhones.CellPhone[0].Number", "0400111222");
        store.setData("ContactDetails.CellPhones.CellPhone[1].Number", "0400333444");
        store.setData("ContactDetails.CellPhones.Count", "2");
        store.setData("ContactDetails.CellPhones.All", "0,1");
        store.store();
        // Passcode use with a generated PIN is switched on, and the PIN stored matches the
        // profile's passcode.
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
        // The default second field is named email, so the approve screen offers the email array.
        start("{\"name\":\"email\"}");
    }

    /** The fill activity on a page with a first name field and this field. */
    private void start(String field) {
        // The page JSON travels as an intent extra, always with the first name field first.
        activity = Robolectric.buildActivity(FESDKMainActivity.class, fillIntent(context).putExtra("com.quatalor.jsonfields",
                "{\"fields\":[{\"name\":\"first_name\"}," + field + "],\"location\":{\"domain\":\"shop.test\"}}")).setup().get();
        // The fill view counts as ready once the approve fragment is visible, the front view is
        // gone and the fill button is enabled.
        waitFor("the fill view", () -> fragment("fillrApproveTag") != null && fragment("fillrApproveTag").isVisible()
                && activity.findViewById(R.id.frontView).getVisibility() == View.GONE
                && activity.findViewById(R.id.fill_view_fill_button).isEnabled());
        idle();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String fill() {
        activity.findViewById(R.id.fill_view_fill_button).performClick();
        idle();
        // The filled values come back as JSON text in the result intent's payload extra, which the
        // tests search for expected values.
        return shadowOf(activity).getResultIntent().getStringExtra("com.quatalor.payload");
    }

    /** The rows of the screen's list: the approve screen's or the selection screen's. */
    private ViewGroup rows(String tag) {
        return (ViewGroup) fragment(tag).getView().findViewById(R.id.main_container);
    }

    private FillrArraySelectionFragment openEmails() {
        // The email row is the one whose text holds an @.
        return open("@");
    }

    /** Opens the selection screen of the approve screen's row showing this text. */
    private FillrArraySelectionFragment open(String text) {
        ViewGroup rows = rows("fillrApproveTag");
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row containing the text is clicked, so the text should pick out a single row.
            if (textOf(rows.getChildAt(i)).contains(text)) {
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
        // Picks the second email; the selection screen then closes back to the fill view.
        rows.getChildAt(1).performClick();
        idle();
        waitFor("the fill view again", () -> fragment(FillrArraySelectionFragment.TAG) == null);

        String payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
        assertFalse(payload, payload.contains("one@example.com"));

        // A new activity for the same page fills the second email again, so the choice was
        // remembered for the domain.
        start();
        payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
    }

    @Test
    public void addingAndDeletingEntriesChangeTheProfileArray() {
        start();
        FillrArraySelectionFragment selection = openEmails();
        // Adding creates index 2 at once, so Count becomes 3 and All 0,1,2 before anything is
        // typed.
        selection.getView().findViewById(R.id.btnAddArray).performClick();
        idle();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        assertEquals("3", store.getData("ContactDetails.Emails.Count"));
        assertEquals("0,1,2", store.getData("ContactDetails.Emails.All"));
        assertEquals(3, rows(FillrArraySelectionFragment.TAG).getChildCount());

        // A long click asks to delete the first entry; confirming drops index 0 from All and
        // clears its address.
        rows(FillrArraySelectionFragment.TAG).getChildAt(0).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1,2", store.getData("ContactDetails.Emails.All"));
        assertEquals(null, store.getData("ContactDetails.Emails.Email[0].Address"));

        // Cancelling removes the added entry left empty, leaving index 1 alone, and the second
        // email fills both now and on a new start.
        activity.findViewById(R.id.f_cancel_button).performClick();
        idle();
        assertEquals("1", store.getData("ContactDetails.Emails.All"));
        String payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));

        start();
        payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
    }

    /** Taps the edit icon of the selection screen's row at this position. */
    private ViewGroup edit(int position) {
        // The edit icon expands the row's groupView with the entry's editor fields.
        ViewGroup row = (ViewGroup) rows(FillrArraySelectionFragment.TAG).getChildAt(position);
        row.findViewById(R.id.com_quatalor_id_edit).performClick();
        idle();
        return row.findViewById(R.id.groupView);
    }

    @Test
    public void anEntryCollapsedByOpeningAnotherOpensAgainOnItsEdit() {
        start();
        openEmails();
        edit(0);
        edit(1);
        // Opening entry 1 collapses entry 0 to an empty groupView, and editing entry 0 again must
        // refill it.
        assertEquals(0, ((ViewGroup) rows(FillrArraySelectionFragment.TAG).getChildAt(0).findViewById(R.id.groupView)).getChildCount());
        assertTrue(edit(0).getChildCount() > 0);
    }

    @Test
    public void deletingAnEarlierEntryKeepsTheEntryBeingEditedChosen() {
        start();
        openEmails();
        edit(1);
        // Entry 0 is deleted while entry 1 is being edited; after cancelling, the edited second
        // email is still the one filled.
        rows(FillrArraySelectionFragment.TAG).getChildAt(0).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        activity.findViewById(R.id.f_cancel_button).performClick();
        idle();
        String payload = fill();
        assertTrue(payload, payload.contains("two@example.com"));
    }

    private RadioButton alternative(int position) {
        RecyclerView list = activity.findViewById(R.id.selectionListView);
        // Alternatives are the rows of selectionListView, each with its radio button.
        return list.getChildAt(position).findViewById(R.id.selectionRadio);
    }

    @Test
    public void aFieldFittingAnEmailAndAPhoneOffersBothAndTheChoiceIsFilledAndRemembered() {
        // The field's name points to an email and its id to a cell phone, so both are offered,
        // with the first alternative ticked.
        String field = "{\"name\":\"email\",\"id\":\"cellphone_number\"}";
        start(field);
        String shown = textOf(activity.findViewById(R.id.selectionListView));
        assertTrue(shown, shown.contains("one@example.com") && shown.contains("0400111222"));
        assertTrue(alternative(0).isChecked());

        // Ticking the phone fills it under the cell phone param, leaves the email out and puts
        // that param in the mappings extra; a new start ticks the phone again.
        alternative(1).performClick();
        idle();
        String payload = fill();
        assertTrue(payload, payload.contains("\"ContactDetails.CellPhones.CellPhone.Number\":\"0400111222\"") && !payload.contains("one@example.com"));
        String mappings = shadowOf(activity).getResultIntent().getStringExtra("com.quatalor.mappings");
        assertTrue(mappings, mappings.contains("\"param\":\"ContactDetails.CellPhones.CellPhone.Number\""));

        start(field);
        assertTrue(alternative(1).isChecked());
    }

    @Test
    public void tickingAnAlternativeWithoutDataOpensItsEditor() {
        // The second alternative is a landline, which the profile lacks, so ticking it opens the
        // selection screen to enter one.
        start("{\"name\":\"email\",\"id\":\"landlinephone_number\"}");
        alternative(1).performClick();
        waitFor("the landline editor", () -> fragment(FillrArraySelectionFragment.TAG) != null
                && fragment(FillrArraySelectionFragment.TAG).isVisible());
    }

    @Test
    public void anAddedEntryLeftEmptyIsNeitherChosenNorRemembered() {
        String field = "{\"id\":\"cellphone_number\"}";
        start(field);
        open("0400111222").getView().findViewById(R.id.btnAddArray).performClick();
        // idleFor advances the clock a second so delayed tasks also run; All then holds the new
        // index 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        assertEquals("0,1,2", store.getData("ContactDetails.CellPhones.All"));

        activity.findViewById(R.id.f_cancel_button).performClick();
        idle();
        // Cancel removes the empty entry, and the existing first phone is filled instead of it.
        assertEquals("0,1", store.getData("ContactDetails.CellPhones.All"));
        assertTrue(fill().contains("0400111222"));

        // An index remembered for an entry since removed is ignored.
        new AppPreferenceStore(context).setSelectedArrayIndex("shop.test", "ContactDetails.CellPhones.CellPhone", 2);
        // Index 2 is not in All, so the fill falls back to the first phone.
        start(field);
        assertTrue(fill().contains("0400111222"));
    }

    @Test
    public void theFirstEmailFillsByDefault() {
        // With nothing remembered, the first email is chosen and the second left out.
        start();
        String payload = fill();
        assertTrue(payload, payload.contains("one@example.com"));
        assertFalse(payload, payload.contains("two@example.com"));
    }
}
