/*
 * Moves address data from fixed per-location keys into an indexed address array in the profile
 * store, with a stored version flag so it runs once. migrateDataIfNeeded checks the flag, runs
 * migrateData, and sets the flag only when migrateData returns true. migrateData leaves its lookup
 * tables, keyed by old path, in protected fields after the run.
 */
package com.quatalor.core.migrations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.preferences.AppStatusCache;
import net.nordedex.schema.BaseSchema;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema_;

public class SchemaV4Migration {

    /**
     * Filled by migrateData, keyed by old path: new indexed path, schema element, and array index;
     * they stay null when no array address element is found.
     */
    protected Map<String, String> replaceMap;
    protected Map<String, Element> fieldMap;
    protected Map<String, Integer> indexMap;

    public SchemaV4Migration() {
    }

    /**
     * The flag is stored once for version 4.0.0, not per key; the key only gates the check, so a
     * null key always reads as not done.
     */
    public boolean hasDoneMigrationForLocation(final Context context, final String key)
    {
        return (key != null && AppStatusCache.schemaMigrationStatus(context,
                "4.0.0"));
    }

    public void setHasDoneMigrationForLocation(final Context context, final String key) {
        // With a null key no flag is stored, so the migration is attempted again on the next call.
        if (key == null) {
            return;
        }

        AppStatusCache.setSchemaMigrationStatus(context, true,
                "4.0.0");

    }

    public boolean migrateDataIfNeeded(final ProfileStore profileStore, final Context context, final String key) {
        if (hasDoneMigrationForLocation(context, key)) {
            return false;
        }

        if (migrateData(profileStore, context)) {
            setHasDoneMigrationForLocation(context, key);
            return true;
        }

        return false;
    }

    public boolean migrateData(final ProfileStore profileStore, final Context context) {

        BaseSchema schemaObject = Schema_.getInstance_(context);
        ProfileManager profileManager = new ProfileManager(profileStore);

        // get array address object
        Element arrayAddressElement = profileManager.getArrayAddressElement(schemaObject.addressRootElement());
        boolean hasFoundAddress = false;

        // A missing array element returns false, leaving the flag unset so a later call retries.
        if (arrayAddressElement != null) {
            // good, we can do the migration now!

            List<String> addressRootLocations = new ArrayList<>(Arrays.asList(".HomeAddress.", ".PostalAddress.", ".BillingAddress.", ".WorkAddress."));

            // If there's any extra addresses, add them in as well
            String extraAddressesCsv = profileStore.getData("AddressDetails.ExtraAddresses.All");
            if (extraAddressesCsv != null) {
                for (String extraAddressIndex : extraAddressesCsv.split(",")) {
                    // Empty entries, such as the middle one in "1,,2", are skipped.
                    if (extraAddressIndex.length() > 0) {
                        addressRootLocations.add(".ExtraAddresses.ExtraAddress[" + extraAddressIndex + "].");
                    }
                }
            }

            replaceMap = new HashMap<String, String>();
            fieldMap = new HashMap<String, Element>();
            indexMap = new HashMap<String, Integer>();

            // set the index here too
            Integer index = 0;
            String indexes = null;

            // create replacements array
            for (String addressRootLocationString : addressRootLocations) {
                boolean isAddressForThisLocation = false;

                for (Element element : arrayAddressElement.getChildElements()) {
                    // For a child with path P.Address.City and parent path P.Address, at
                    // HomeAddress and index 0 the old key is P.HomeAddress.City and the new key is
                    // P.Address[0].City.
                    String ovToConvertKey = element.getPathKey().replace(".Address.", addressRootLocationString);
                    String fieldSpecificEnding = element.getPathKey().substring(element.getParentPathKey().length());
                    String newKey = element.getParentPathKey() + "[" + index + "]" + fieldSpecificEnding;

                    // Entries are recorded whether or not data exists, so indexMap gives the index
                    // the location would take at that point.
                    replaceMap.put(ovToConvertKey, newKey);
                    fieldMap.put(ovToConvertKey, element);
                    indexMap.put(ovToConvertKey, index);

                    // does this actually exist
                    if (profileStore.getData(ovToConvertKey) != null) {
                        isAddressForThisLocation = true;
                        hasFoundAddress = true;

                        // move the old data to the new key
                        String val = profileStore.getData(ovToConvertKey);
                        // The old key is deleted before the new one is written; the count is
                        // rewritten for every moved field but ends as the number of locations
                        // found.
                        profileStore.deleteData(ovToConvertKey);
                        profileStore.setData(newKey, val);

                        // increase number for total address details
                        profileStore.setData("AddressDetails.Count", String.valueOf(index + 1));
                    }
                }

                if (isAddressForThisLocation) {
                    if (indexes == null) {
                        indexes = String.valueOf(index);
                    } else {
                        indexes += ",";
                        indexes += index;
                    }

                    index++;
                }
            }

            // do we save anything?
            if (hasFoundAddress) {
                // save all addresses
                profileStore.setData("AddressDetails.All", indexes);
                profileStore.store();
            }

            return true;
        }

        return false;
    }
}
