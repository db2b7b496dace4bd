package net.nordedex.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    @Test
    public void addsTwoEmailsAndRemovesOne() throws Exception {
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "1234";
        store.load();
        ProfileManager manager = new ProfileManager(store);
        Element emails = store.getSchema().getElement(FillrSchemaConst.EMAIL_ARRAY_PATH);

        assertEquals(1, manager.addNamespaceToProfile(emails, true));
        assertEquals(2, manager.addNamespaceToProfile(emails, true));
        store.setData("ContactDetails.Emails.Email[0].Address", "first@example.org");
        store.setData("ContactDetails.Emails.Email[1].Address", "second@example.org");
        assertEquals("2", store.getData(FillrSchemaConst.EMAIL_COUNT));
        assertEquals("0,1", store.getData(FillrSchemaConst.EMAIL_ALL));

        Element first = manager.readFirstArrayElement(emails.getFirstChildElement());
        assertEquals(1, manager.removeProfileData(emails, first, true, context));

        store.load();
        assertEquals("2", store.getData(FillrSchemaConst.EMAIL_COUNT));
        assertEquals("1", store.getData(FillrSchemaConst.EMAIL_ALL));
        assertNull(store.getData("ContactDetails.Emails.Email[0].Address"));
        assertEquals(1, manager.readAllArrayElemetsForNameSpace(emails.getFirstChildElement()).size());
        assertEquals("second@example.org", store.getData("ContactDetails.Emails.Email[1].Address"));
    }
}
