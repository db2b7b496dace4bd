package com.quatalor.core.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.quatalor.core.R;

/**
 * The privacy policy prompt: Accept or Decline, and whether the user has accepted it.
 */
@SuppressWarnings("deprecation")
public class PrivacyPolicyDialog {

    private static final String PREF_POLICY_READ = "com_quatalor_privacy_policy_read";

    public static boolean isPrivacyPolicyAsRead(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_POLICY_READ, false);
    }

    public static void markedPrivacyPolicyAsRead(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_POLICY_READ, true).apply();
    }

    /**
     * Shows the policy with Accept (BUTTON_POSITIVE) and Decline (BUTTON_NEGATIVE), both going to
     * the listener. It cannot be dismissed otherwise. Nothing is shown for a finishing activity.
     */
    public void showDialogForPrivacyPolicy(Activity activity, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String html = activity.getString(R.string.privacy_policy_body).replace("fillrweb", "http");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_policy_title)
                .setMessage(Html.fromHtml(html))
                .setPositiveButton(R.string.privacy_policy_accept, listener)
                .setNegativeButton(R.string.privacy_policy_decline, listener)
                .setCancelable(false)
                .show();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
