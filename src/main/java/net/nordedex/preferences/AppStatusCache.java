/*
 * Keeps small app status values in one private SharedPreferences file: the stored app version
 * code, a history-saved flag, and per-language schema migration flags. Each setter writes
 * synchronously with commit. With a null Context, setters do nothing and getters return their
 * defaults.
 */
package net.nordedex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatusCache {

    public static final String Encryption_Migration_Flag = "RncryptorMigration";
    /**
     * Name of the SharedPreferences file that every method here reads and writes.
     */
    static final String App_Status_Cache_Store = "AppLocalDataStore";

    public static void setAppVersionCode(Context ctx,int versionCode) {
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            SharedPreferences.Editor localDataEditor = appLocalDataStore.edit();
            localDataEditor.putInt("AppVersion", versionCode);
            localDataEditor.commit();
        }
    }

    /**
     * Returns 0 both when no version was ever stored and when ctx is null.
     */
    public static int appVersionCode(Context ctx) {
        int versionCode = 0;
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            versionCode = appLocalDataStore.getInt("AppVersion", 0);
        }
        return versionCode;
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setHistorySaved(Context ctx) {
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            SharedPreferences.Editor localDataEditor = appLocalDataStore.edit();
            localDataEditor.putBoolean("HistorySaved", true);
            localDataEditor.commit();
        }
    }

    public static boolean isHistorySaved(Context ctx) {
        boolean isHistorySaved = false;
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            isHistorySaved = appLocalDataStore.getBoolean("HistorySaved", false);
        }
        return isHistorySaved;
    }

    /**
     * The key joins a fixed prefix with the language, so "en" is stored under "SchemaMigration-en"
     * and each language is tracked separately.
     */
    public static void setSchemaMigrationStatus(Context ctx,boolean status, String schemaLang) {
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            SharedPreferences.Editor localDataEditor = appLocalDataStore.edit();
            localDataEditor.putBoolean("SchemaMigration-"+schemaLang, status);
            localDataEditor.commit();
        }
    }

    /**
     * Returns false for a language that was never recorded.
     */
    public static boolean schemaMigrationStatus(Context ctx,String schemaLang) {
        boolean migrationStatus = false;
        if (ctx != null) {
            SharedPreferences appLocalDataStore = ctx.getSharedPreferences(App_Status_Cache_Store, Context.MODE_PRIVATE);
            migrationStatus = appLocalDataStore.getBoolean("SchemaMigration-"+schemaLang, false);
        }
        return migrationStatus;
    }

}
