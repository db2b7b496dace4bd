/*
 * Exercises the profile app through its real views under Robolectric. setUpProfile saves a first
 * name under PIN 2468, marks a passcode as set, stores the same PIN, and calls softClear on the
 * store before launching FEMainActivity. Helpers find fragments by tag, click overview rows after
 * scrolling them into view, press the positive button of the latest alert dialog, and reload the
 * store to read what was saved. Every UI action is followed by idling the main looper, so fragment
 * transactions and posted work finish before the assertions run.
 */
package com.quatalor.embedded.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.settings.FEForgotPinFragment;
import com.quatalor.embedded.settings.FEPinSettingsFragment;
import com.quatalor.embedded.settings.FESettingsFragment;
import com.quatalor.home.SearchResultFragment;
import com.quatalor.home.adapter.FProfileHomeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.ProfileStore_;
import net.nordedex.RakutenProfileFilter;
import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.Schema_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the profile and settings app with a profile under the user's kept PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class FEMainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private FEMainActivity activity;

    @Before
    public void setUpProfile() throws Exception {
        Singletons.reset();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "2468";
        store.setData("PersonalDetails.FirstName", "Jo");
        store.store();
        new AppPreferenceStore(context).storePasscodePrefs(true);
        AuthenticationStore_.getInstance_(context).storePin("2468");
        // softClear comes only after store, so the saved profile stays on disk while the store
        // object is cleared before the activity starts.
        store.softClear();
        activity = Robolectric.buildActivity(FEMainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Rows are matched by path key. Each row is scrolled to first because RecyclerView only has
     * holders for laid-out positions, and findViewHolderForAdapterPosition returns null for
     * others. The loop does not stop at a match, so every row with the key is clicked; an unknown
     * key clicks nothing.
     */
    private void openSection(String pathKey) {
        RecyclerView list = fragment(FEProfileFragment.TAG).getView().findViewById(R.id.f_home_listview);
        FProfileHomeListViewAdapter adapter = (FProfileHomeListViewAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getElement(i).getPathKey().equals(pathKey)) {
                list.scrollToPosition(i);
                idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
            }
        }
    }

    /**
     * Needs an alert dialog to have been shown; without one, getLatestAlertDialog gives null and
     * the call throws.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * load runs before getData, so the value checked is the persisted one and not one held only by
     * the view.
     */
    private String stored(String key) {
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.load();
        return store.getData(key);
    }

    @Test
    public void profileSectionsDetailsAndSearch() {
        // The overview must list exactly the schema's root elements that remain after
        // RakutenProfileFilter removes its filtered ones.
        List<Element> sections = new ArrayList<>(Schema_.getInstance_(context).getRootElements());
        RakutenProfileFilter.removeFilteredProfileElements(sections);
        RecyclerView list = fragment(FEProfileFragment.TAG).getView().findViewById(R.id.f_home_listview);
        assertEquals(sections.size(), list.getAdapter().getItemCount());

        openSection("PersonalDetails");
        // Detail fields carry their profile path key as the view tag, which is how each one is
        // found here.
        EditText firstName = fragment("profile_detailed_view_2").getView().findViewWithTag("PersonalDetails.FirstName");
        assertEquals("Jo", firstName.getText().toString());
        firstName.setText("Joanne");
        // Only setText is called, with no save action, yet the new text must already be in
        // storage.
        assertEquals("Joanne", stored("PersonalDetails.FirstName"));

        // Popping the detail screen brings the overview fragment back before the next section is
        // opened.
        activity.getSupportFragmentManager().popBackStackImmediate();
        openSection("AddressDetails");
        View details = fragment("profile_detailed_view_2").getView();
        // Adding an array entry creates the first address, whose fields are tagged with the [0]
        // path.
        details.findViewById(R.id.btnAddArray).performClick();
        EditText street = details.findViewWithTag("AddressDetails.Address[0].StreetName");
        street.setText("Main");
        assertEquals("Main", stored("AddressDetails.Address[0].StreetName"));
        ((View) details.findViewById(R.id.btn_group_action)).performClick();
        // The group action asks for confirmation; after it, both the field view and the stored
        // street name must be gone.
        confirm();
        assertNull(details.findViewWithTag("AddressDetails.Address[0].StreetName"));
        assertNull(stored("AddressDetails.Address[0].StreetName"));

        EditText search = activity.findViewById(R.id.fe_search_field);
        // The query is lower case while the stored value is "Joanne", so the search must match
        // without regard to case.
        search.setText("joanne");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        EditText found = fragment(SearchResultFragment.TAG).getView().findViewWithTag("PersonalDetails.FirstName");
        assertEquals("Joanne", found.getText().toString());
    }

    @Test
    public void theOverviewOpensASectionAfterItsViewIsMadeAgain() {
        // Detaching and reattaching rebuilds the overview's view on the same fragment instance;
        // openSection must then work on the new list.
        Fragment home = fragment(FEProfileFragment.TAG);
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        idle();

        openSection("PersonalDetails");
        assertNotNull(fragment("profile_detailed_view_2"));
    }

    @Test
    public void anEntryAddedFromTheSearchResultsShowsOnce() {
        EditText search = activity.findViewById(R.id.fe_search_field);
        search.setText("Postal");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ViewGroup results = fragment(SearchResultFragment.TAG).getView().findViewById(R.id.main_container);

        // After the group action in the results, the loop counts the result children holding the
        // first address's postal code field; exactly one means no duplicate is shown.
        results.findViewById(R.id.btn_group_action).performClick();
        idle();

        int postalCodes = 0;
        for (int i = 0; i < results.getChildCount(); i++) {
            postalCodes += results.getChildAt(i).findViewWithTag("AddressDetails.Address[0].PostalCode") != null ? 1 : 0;
        }
        assertEquals(1, postalCodes);
    }

    /**
     * The row at the position on the PIN settings screen, opened from the menu.
     */
    private View pinSettingsRow(int position) {
        // The burger menu opens settings, and row 0 of settings opens PIN settings; position
        // indexes that second list.
        activity.findViewById(R.id.f_menu_burger_image).performClick();
        idle();
        RecyclerView settings = fragment(FESettingsFragment.TAG).getView().findViewById(R.id.id_menu_list);
        settings.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        RecyclerView pinSettings = fragment(FEPinSettingsFragment.TAG).getView().findViewById(R.id.id_menu_list);
        return pinSettings.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aTapOnTheRequestPinSwitchAsksForThePin() {
        // Row 2 is the one that holds the request-PIN switch.
        View row = pinSettingsRow(2);
        SwitchCompat toggle = row.findViewById(R.id.switchPin);
        // A real down and up touch at the switch's centre is dispatched through the row, instead
        // of performClick, so the row's own touch handling runs as it would for a finger.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, toggle.getX() + toggle.getWidth() / 2f,
                    toggle.getY() + toggle.getHeight() / 2f, 0));
        }
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FESDKMainActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0. The switch stays
        // checked because the tap starts PIN entry instead of flipping it.
        assertEquals(0, started.getIntExtra(FESDKMainActivity.EXTRA_LOAD_PROFILE_TOGGLE_PIN, -1));
        assertTrue(toggle.isChecked());
    }

    @Test
    public void forgotPinWipesTheProfileUnderANewGeneratedPinAndReturnsToSettings() {
        // Row 1 opens the forgot-PIN screen.
        pinSettingsRow(1).performClick();
        idle();
        fragment(FEForgotPinFragment.TAG).getView().findViewById(R.id.btnClearProfile).performClick();
        // Two dialogs are confirmed in turn; each confirm presses the most recently shown one.
        confirm();
        confirm();

        assertNull(fragment(FEForgotPinFragment.TAG));
        assertNull(fragment(FEPinSettingsFragment.TAG));
        assertTrue(fragment(FESettingsFragment.TAG).isVisible());
        AppPreferenceStore preferences = new AppPreferenceStore(context);
        assertTrue(preferences.hasPinSetup() && preferences.isDefaultPin());
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        // softClear followed by loadStoredPin shows that the new PIN was persisted and not only
        // held in memory. It must be four digits, load must accept it, and the old first name must
        // be gone.
        store.softClear();
        assertTrue(store.loadStoredPin());
        assertTrue(store.passcode.matches("\\d{4}"));
        store.load();
        assertTrue(store.isValidPasscode);
        assertNull(store.getData("PersonalDetails.FirstName"));
    }
}
