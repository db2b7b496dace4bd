/*
 * Default UIFlow that shows the tutorial tour until a default shared preference marks it seen. It
 * also supplies the form-approve footer layout, opens a dialog naming the browser when the footer
 * is tapped, and passes the missing-fields dialog on to DialogUtil.
 */
package com.quatalor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrBrowserProperties;

import net.nordedex.helper.DialogUtil;

public class FEDefaultFlow implements UIFlow {

    @Override
    public void showTour(BaseActionbarActivity activity, DialogInterface.OnDismissListener dismissListener) {
        // The tour is skipped once the tutorial has been marked seen.
        if (shouldShowTutorial(activity)) {
            FETutorialDefault tutorial = new FETutorialDefault(activity);
            tutorial.showTour(dismissListener);
        }
    }

    public boolean shouldShowTutorial(Context context) {
        if(context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The tutorial shows until this flag is set; markTutorialAsComplete passes the same
            // default preferences to FETutorialDefault.
            return !pref.getBoolean("com_quatalor_rakuten_tutorial_seen", false);
        } else {
            // Without a context the preference cannot be read, so the tutorial counts as unseen.
            return true;
        }
    }

    @Override
    public int getFormApproveFooter() {
        return R.layout.com_quatalor_form_approve_footer;
    }

    @Override
    public void onFormApproveFooterTapped(Activity activity, View outerFrame) {
        FillrBrowserProperties properties = Fillr.getInstance().getBrowserProps();
        // Without browser properties, no dialog is shown.
        if(properties == null) return;

        String browserName = properties.getBrowserName();
        // The browser name fills two placeholders, once plain and once possessive; for example, a
        // browser named Foo gives Foo and Foo's.
        String bodyText = activity.getString(R.string.com_quatalor_more_info_body, browserName, String.format("%s's", browserName));
        // custom dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.com_quatalor_more_info);

        // The lookups below use the dialog's own layout, not the view passed in.
        outerFrame = dialog.findViewById(R.id.outer_frame);
        TextView tvBody = outerFrame.findViewById(R.id.txtFooterInfoBody);
        tvBody.setText(bodyText);

        if(dialog.getWindow() != null) {
            // A transparent window so that only the layout's own frame shows around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // close button
        Button btnClose = outerFrame.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void showMissingFieldsDialog(Activity activity, String title, String message, String positiveButtonLabel, String negativeButtonLabel, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, CompoundButton.OnCheckedChangeListener switchCheckedListener) {
        DialogUtil.showFillDialog(activity, title, message, positiveButtonLabel, negativeButtonLabel, positiveButtonListener, negativeButtonListener, switchCheckedListener);
    }

    public void markTutorialAsComplete(Context context) {
        FETutorialDefault.markTutorialAsCompleted( PreferenceManager.getDefaultSharedPreferences(context) );
    }

}
