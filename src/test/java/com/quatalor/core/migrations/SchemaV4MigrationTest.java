/*
 * Stores a profile in the old address layout, closes it, and checks that opening it through the
 * user data accessor moves the home, work and extra addresses to indexed Address paths, and that a
 * later opening leaves old-layout data alone.
 */
package com.quatalor.core.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quatalor.userdataaccessor.UserDataAccessorImp;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;

import java.util.List;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemaV4MigrationTest {

    @Test
    public void oldAddressesMoveToTheIndexedPathsOnceWhenTheProfileIsOpened() throws Exception {
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "1234";
        store.setData("AddressDetails.HomeAddress.StreetName", "High St");
        store.setData("AddressDetails.WorkAddress.Suburb", "Carlton");
        store.setData("AddressDetails.ExtraAddresses.All", "2");
        // The old extra list holds one entry, index 2, which becomes the third address after home
        // and work.
        store.setData("AddressDetails.ExtraAddresses.ExtraAddress[2].PostalCode", "3000");
        store.store();
        AuthenticationStore_.getInstance_(context).storePin("1234");
        store.softClear();

        List<UserAddress> addresses = new UserDataAccessorImp(context).exportAddresses();

        assertEquals(3, addresses.size());
        assertEquals("High St", addresses.get(0).getStreetName());
        assertEquals("Carlton", addresses.get(1).getSuburb());
        assertEquals("3000", addresses.get(2).getPostalCode());
        assertNull(store.getData("AddressDetails.HomeAddress.StreetName"));
        // Home, work and the extra entry become indices 0, 1 and 2, so All lists 0,1,2 and Count
        // is 3, while the old home path is emptied.
        assertEquals("0,1,2", store.getData("AddressDetails.All"));
        assertEquals("3", store.getData("AddressDetails.Count"));

        // An old-layout path written after the migration survives a second opening, so the
        // migration runs once.
        store.setData("AddressDetails.PostalAddress.StreetName", "Low St");
        store.store();
        store.softClear();
        new UserDataAccessorImp(context);
        assertEquals("Low St", store.getData("AddressDetails.PostalAddress.StreetName"));
        assertEquals("High St", store.getData("AddressDetails.Address[0].StreetName"));
    }
}
