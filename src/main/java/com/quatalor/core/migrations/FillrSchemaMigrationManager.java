/*
 * Picks which schema migration class to run from the app's package name, creates it by reflection
 * through its public no-argument constructor, and runs its migrateDataIfNeeded. Any exception,
 * such as a missing class or a failure inside the migration, is reported and swallowed, and false
 * is returned.
 */
package com.quatalor.core.migrations;

import android.content.Context;

import com.quatalor.core.ErrorReportHandler;

import java.lang.reflect.Constructor;

import net.nordedex.ProfileStore;

public class FillrSchemaMigrationManager {

    public static boolean migrateDataIfNeeded(ProfileStore profileStore, Context context, String key) {
        // Stays false unless the migration reports that it moved data; an already-completed
        // migration also returns false.
        Boolean hasMigratedProfileData = false;

        try {
            SchemaV4Migration schemaV4Migration = null;

            String applicationIdentifier = context.getApplicationInfo().packageName;

            // Only the package "com.quatalor" loads the extended migration. Both classes need a
            // public no-argument constructor and must be castable to SchemaV4Migration.
            if ("com.quatalor".equals(applicationIdentifier)) {
                Class<?> clazz = Class.forName("com.quatalor.core.migrations.SchemaV4ExtendedMigration");
                Constructor<?> ctor = clazz.getConstructor();
                schemaV4Migration = (SchemaV4Migration) ctor.newInstance();
            } else {
                Class<?> clazz = Class.forName("com.quatalor.core.migrations.SchemaV4Migration");
                Constructor<?> ctor = clazz.getConstructor();
                schemaV4Migration = (SchemaV4Migration) ctor.newInstance();
            }

            boolean migrated = schemaV4Migration.migrateDataIfNeeded(profileStore, context, key);

            if (migrated) {
                hasMigratedProfileData = true;
            }
        } catch (Exception e) {
            // Errors never reach the caller; they are only reported and printed.
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
        }

        return hasMigratedProfileData;
    }
}
