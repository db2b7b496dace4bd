package com.quatalor.core.migrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.nordedex.ProfileStore_;
import net.nordedex.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemaV4MigrationTest {

    @Test
    public void oldAddressesMoveToTheIndexedPathsOnce() throws Exception {
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        ProfileStore_ store = ProfileStore_.getInstance_(context);
        store.passcode = "1234";
        store.load();
        store.setData("AddressDetails.HomeAddress.StreetName", "High St");
        store.setData("AddressDetails.WorkAddress.Suburb", "Carlton");
        store.setData("AddressDetails.ExtraAddresses.All", "2");
        store.setData("AddressDetails.ExtraAddresses.ExtraAddress[2].PostalCode", "3000");

        assertTrue(FillrSchemaMigrationManager.migrateDataIfNeeded(store, context, "en"));

        store.softClear();
        store.passcode = "1234";
        store.load();
        assertNull(store.getData("AddressDetails.HomeAddress.StreetName"));
        assertEquals("High St", store.getData("AddressDetails.Address[0].StreetName"));
        assertEquals("Carlton", store.getData("AddressDetails.Address[1].Suburb"));
        assertEquals("3000", store.getData("AddressDetails.Address[2].PostalCode"));
        assertEquals("0,1,2", store.getData("AddressDetails.All"));
        assertEquals("3", store.getData("AddressDetails.Count"));

        store.setData("AddressDetails.PostalAddress.StreetName", "Low St");
        assertFalse(FillrSchemaMigrationManager.migrateDataIfNeeded(store, context, "en"));
        assertEquals("Low St", store.getData("AddressDetails.PostalAddress.StreetName"));
    }
}
