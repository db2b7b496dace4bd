package com.quatalor.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Pluggable UI behaviour for the tour, tutorial state, the form approve footer and the
 * missing-fields dialog.
 */
public interface UIFlow {
    /**
     * The listener is attached to the tour dialog and runs when that dialog is dismissed.
     */
    void showTour(BaseActionbarActivity baseActionbarActivity, final DialogInterface.OnDismissListener onDismissListener);
    boolean shouldShowTutorial(Context context);
    int getFormApproveFooter();
    void onFormApproveFooterTapped(Activity activity, View view);

    void markTutorialAsComplete(Context context);   // mark tutorial as completed

    /**
     * Show the missing fields dialog
     * @param activity - activity hosting the dialog
     * @param title - title of the dialog
     * @param message  - message of the dialog
     * @param positiveButtonTitle - text for positive button
     * @param negativeButtonTitle - text for negative button
     * @param positiveListener - listener for the positive button
     * @param negativeListener - listener for the negative button
     * @param onCheckedChangeListener - listener for the dialog's checkbox
     */
    void showMissingFieldsDialog(Activity activity, String title, String message, String positiveButtonTitle, String negativeButtonTitle, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, CompoundButton.OnCheckedChangeListener onCheckedChangeListener);
}
