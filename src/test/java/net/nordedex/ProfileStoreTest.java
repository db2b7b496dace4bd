/*
 * Tests the encrypted ProfileStore_ under right and wrong PINs. setUp saves two values under
 * "1234" and soft-clears the store, and each test then loads it again with a chosen passcode.
 */
package net.nordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    private ProfileStore_ store;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        store = ProfileStore_.getInstance_(RuntimeEnvironment.getApplication());
        store.passcode = "1234";
        store.load();
        // Two values are set, so a profile data count of 2 is expected after a correct load.
        store.setData("PersonalDetails.FirstName", "Ada");
        store.setData("ContactDetails.Emails.Email[0].Address", "ada@example.org");
        store.store();
        store.softClear();
    }

    @Test
    public void theRightPinGivesTheValuesBack() {
        store.passcode = "1234";
        store.load();
        assertTrue(store.isValidPasscode);
        assertEquals("Ada", store.getData("PersonalDetails.FirstName"));
        assertEquals("ada@example.org", store.getData("ContactDetails.Emails.Email[0].Address"));
        assertEquals(2, store.getProfileDataCount(store.getSchema()));
    }

    @Test
    public void aWrongPinShowsNoData() {
        // A wrong passcode loads no values: isValidPasscode is false, the lookups give null and
        // the store reports empty.
        store.passcode = "4321";
        store.load();
        assertFalse(store.isValidPasscode);
        assertNull(store.getData("PersonalDetails.FirstName"));
        assertTrue(store.isEmpty());

        // Storing under the wrong PIN must not replace the profile.
        store.store();
        store.passcode = "1234";
        store.load();
        assertEquals("Ada", store.getData("PersonalDetails.FirstName"));
    }

    @Test
    public void theStoredPinIsLoadedBack() throws Exception {
        // The PIN is written through the store's authStore; loadStoredPin must return true and
        // copy it into passcode.
        store.authStore.storePin("1234");
        assertTrue(store.loadStoredPin());
        assertEquals("1234", store.passcode);
    }
}
