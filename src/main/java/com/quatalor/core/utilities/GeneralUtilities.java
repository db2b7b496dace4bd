/*
 * Static helpers for the screens: counting substrings, checking Play services and the network,
 * showing the keyboard, storing the sign-up email in the profile, and asking before a link opens
 * in the browser.
 */
package com.quatalor.core.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.R;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.FillrSchemaConst;
import net.nordedex.schema.ProfileManager;

/**
 * Static helpers shared by the screens.
 */
public class GeneralUtilities {

    /**
     * How many times sub occurs in text, without overlaps: ("0,2,3", ",") gives 2.
     */
    public static int countMatches(String text, String sub) {
        // An empty sub returns 0. Otherwise indexOf("") would match at every position, and the
        // loop's step of zero would never end.
        if (text == null || sub == null || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        // The next search starts past the end of the last match, so ("aaaa", "aa") gives 2, not 3.
        for (int i = text.indexOf(sub); i >= 0; i = text.indexOf(sub, i + sub.length())) {
            count++;
        }
        return count;
    }

    public static boolean isGooglePlayServiceEnabled(Context context) {
        // Any status other than SUCCESS counts as not enabled, even one the user could resolve by
        // updating.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtil.isConnected(context);
    }

    public static boolean isRakutenFlavour() {
        return FillrEnv.isRakuten();
    }

    /**
     * Focuses the view and opens the soft keyboard on it.
     */
    public static void showKeybard(Context context, View view) {
        // Focus comes first because the soft keyboard is shown for the view that holds focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service nothing is shown.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Adds the email given at sign-up as a new entry of the profile's emails; the caller stores.
     */
    public static void storeSignUpEmailAddress(Context context, String email, ProfileManager profileManager, ProfileStore profileStore) {
        Element emails = profileStore.getSchema().getElement(FillrSchemaConst.EMAIL_ARRAY_PATH);
        // A null email, or a schema without the email array, leaves the profile unchanged.
        if (email == null || emails == null) {
            return;
        }
        // The returned value is taken as the new count, so a return of 2 makes index 1 the entry
        // just added.
        int index = profileManager.addNamespaceToProfile(emails, false) - 1;
        // The Context is not used, and nothing is saved here.
        profileStore.setData(String.format(FillrSchemaConst.EMAIL_ADDRESS_NAMEPATH, index), email);
    }

    /**
     * Asks before leaving the app for a link, and opens it in the browser.
     */
    public static void showDownloadDialog(final Activity activity, final String url) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.open_link_message, url))
                .setPositiveButton(R.string.open_link, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // When no app can open the URL, the exception is reported and the
                            // dialog just closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            ErrorReportHandler.reportException(e);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
