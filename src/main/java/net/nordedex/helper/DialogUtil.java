/*
 * Builds and shows Android dialogs for callers. Most methods wrap the given context in a
 * ContextThemeWrapper with the cust_dialog style, fill an AlertDialog.Builder with a title, a
 * message and buttons, and then create and show the dialog in the same call, so only
 * showFeedbackDialog hands a dialog back. Shorter overloads supply defaults and delegate to longer
 * ones. Where a negative listener is null, it is replaced with one that only dismisses the dialog.
 * Two methods instead load a custom layout into a plain Dialog that has no title bar and a
 * transparent window background, and connect its buttons to the caller's listeners.
 */
package net.nordedex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.core.R;

import net.nordedex.preferences.AuthenticationStore;

/**
 * This class provides utility to display Dialogs
 */
public class DialogUtil {

    /**
     * Passes a null negative listener, so the five-argument overload adds a "No" button whose only
     * action is to dismiss the dialog.
     */
    public static void showConfirmationDialog(Context context, String title, String message,
            DialogInterface.OnClickListener posBtnListener) {
        showConfirmationDialog(context, title, message, posBtnListener, null);
    }

    public static void showConfirmationDialog(final Context context, String title, String message,
            DialogInterface.OnClickListener posBtnListener, DialogInterface.OnClickListener negBtnListener) {
        // The themed wrapper gives the builder the cust_dialog style without changing the theme of
        // the caller's activity.
        Context dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(title);
        builder.setPositiveButton(dialogContext.getString(R.string.dialog_btn_yes), posBtnListener);

        // With no caller listener, "No" still gets a listener that dismisses the dialog. The
        // seven-argument showGenericDialog uses the same fallback.
        if (negBtnListener == null) {
            builder.setNegativeButton(dialogContext.getString(R.string.dialog_btn_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setNegativeButton(dialogContext.getString(R.string.dialog_btn_no), negBtnListener);
        }
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        // show() has to come before getButton, because an AlertDialog creates its buttons only
        // when it is first shown. If getButton ran earlier it would return null, and the null
        // checks below would quietly skip the white text.
        dialog.show();

        // force white text on both buttons
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(Color.WHITE);
        }
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Returns a full-width, wrap-content EditText with equal left and right margins, meant to be
     * passed as the view of showEditTextDialogConfirmation.
     */
    public static EditText getEditText(Context context) {
        EditText editText = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each margin is convertPixelsToDp(16) cast to int. At densityDpi 480 the factor is 3, so
        // 16 / 3 = 5.33, which truncates to 5.
        params.setMargins((int) HelperFunctions.convertPixelsToDp(16, context), 0,
                (int) HelperFunctions.convertPixelsToDp(16, context), 0);
        editText.setLayoutParams(params);
        return editText;
    }

    /**
     * Unlike the other builders, this one uses the caller's context without the cust_dialog theme
     * and sets only a positive button. The builder is cancelable by default, so back or an outside
     * touch closes the dialog without calling yesListener.
     */
    public static void showEditTextDialogConfirmation(Context context, String title, String message, DialogInterface.OnClickListener yesListener,
            EditText edittext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);
        // setView adds the EditText to the dialog's layout, so it must not already have a parent,
        // for example from an earlier dialog. Android throws if a view with a parent is added
        // again.
        builder.setView(edittext);
        builder.setPositiveButton(context.getString(R.string.dialog_btn_yes), yesListener);
        builder.show();
    }

    /**
     * Shows a single-button notice whose button only dismisses the dialog. No caller listener is
     * involved.
     */
    public static void showGenericDialog(Context context, String title, String message, String buttonName) {
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(title);
        builder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(message);
        builder.create().show();
    }

    /**
     * Delegates with isCancelable true, so back or an outside touch closes the dialog without
     * calling positiveButtonListener.
     */
    public static void showGenericDialog(Context context, String title, String message,
            String positiveButtonName, DialogInterface.OnClickListener positiveButtonListener) {
        showGenericDialog(context, title, message, positiveButtonName, positiveButtonListener, true);
    }

    public static void showGenericDialog(Context context, String title, String message,
            String positiveButtonName, DialogInterface.OnClickListener positiveButtonListener,
            boolean isCancelable) {

        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(title);
        builder.setPositiveButton(positiveButtonName, positiveButtonListener);
        builder.setMessage(message);
        // When false, back presses and outside touches are ignored and the dialog closes only
        // through its button.
        builder.setCancelable(isCancelable);
        builder.create().show();
    }

    /**
     * Passes a null negative listener, so in the seven-argument overload the negative button only
     * dismisses the dialog.
     */
    public static void showGenericDialog(Context context, String title, String message,
            String positiveButtonName, String negativeButtonName,
            DialogInterface.OnClickListener positiveButtonListener) {

        showGenericDialog(context, title, message, positiveButtonName,
                negativeButtonName, positiveButtonListener, null);
    }

    public static void showFillDialog(Activity activity, String title, String message,
            String positiveButtonName,
            String negativeButtonName, final DialogInterface.OnClickListener positiveButtonListner,
            final DialogInterface.OnClickListener negativeButtonListner,
            CompoundButton.OnCheckedChangeListener fieldCheckBoxLister) {
        // Uses a plain Dialog so the layout controls all of the content. requestWindowFeature must
        // run before setContentView, because the framework rejects feature requests once content
        // has been added.
        final Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.f_dialog_missing_fields_prompt);

        // The body text, the two action buttons and the checkbox are looked up under
        // main_container, and the close button under outer_frame.
        final View mainContainer = alertDialog.findViewById(R.id.main_container);
        final View outerFrame = alertDialog.findViewById(R.id.outer_frame);
        // add a transparent background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView bodyText = mainContainer.findViewById(R.id.f_dialog_fill_body);
        Button btn_complete_missing_fields = mainContainer.findViewById(R.id.btn_complete_missing_fields);
        Button btn_proceed_anyway = mainContainer.findViewById(R.id.btn_proceed_anyway);
        CheckBox dontWarnCheckBox = mainContainer.findViewById(R.id.f_dialog_fill_dont_warn);
        Button btn_close = outerFrame.findViewById(R.id.btn_close);

        // The "complete missing fields" button reports BUTTON_NEGATIVE and "proceed anyway"
        // reports BUTTON_POSITIVE. Neither button closes the dialog, so the listeners must call
        // dismiss on the DialogInterface they receive. Both listeners must be non-null, or a tap
        // throws NullPointerException.
        btn_complete_missing_fields.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                negativeButtonListner.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        btn_proceed_anyway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positiveButtonListner.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        // The close button only dismisses the dialog and calls neither listener.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Checkbox changes go straight to the caller's listener, and no state is kept here.
        dontWarnCheckBox.setOnCheckedChangeListener(fieldCheckBoxLister);
        bodyText.setText(message);
        alertDialog.show();
    }

    /**
     * Shows the feedback layout and returns the Dialog so the caller can dismiss it. All three
     * buttons share one listener, which can tell them apart by the clicked view's id. No button
     * closes the dialog by itself.
     */
    public static Dialog showFeedbackDialog(Context activity, View.OnClickListener clickListener) {
        Dialog alertDialog = new Dialog(activity);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.com_quatalor_feedback_dialog);
        final View mainContainer = alertDialog.findViewById(R.id.main_container);

        Button btn_skip = mainContainer.findViewById(R.id.btn_feedback_skip);
        Button btn_rate_us = mainContainer.findViewById(R.id.btn_feedback_rateus);
        Button btn_share = mainContainer.findViewById(R.id.btn_feedback_share);

        btn_skip.setOnClickListener(clickListener);
        btn_rate_us.setOnClickListener(clickListener);
        btn_share.setOnClickListener(clickListener);

        // A fully transparent window background, so only the layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        return alertDialog;
    }

    /**
     * The most general two-button form, which the six-argument overload and
     * showConfirmationDialog's pattern both follow. The dialog is cancelable, and the text colours
     * are left to the theme.
     */
    public static void showGenericDialog(Context context, String title, String message,
            String positiveButtonName, String negativeButtonName,
            DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {

        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title);
        builder.setPositiveButton(positiveButtonName, positiveButtonListener);

        if (negativeButtonListener == null) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton(negativeButtonName, negativeButtonListener);
        }
        builder.setMessage(message);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Works like the six-argument showGenericDialog with isCancelable false, so only the positive
     * button closes the dialog.
     */
    public static void showGenericDialogNonCancellable(Context context, String title, String message,
            String positiveButtonName, DialogInterface.OnClickListener positiveButtonListener) {

        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        builder.setTitle(title);
        builder.setPositiveButton(positiveButtonName, positiveButtonListener);
        builder.setMessage(message);
        builder.setCancelable(false); // Make non cancellable
        builder.create().show();
    }

    /**
     * Shows the dialog the user sees before the share action, informing that the chosen contact
     * will be listed as the recipient.
     *
     * @param authStore Auth store for the user
     * @param context   Current activity context
     */
    public static void showDialogBeforeShare(AuthenticationStore authStore, Context context, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {

        // The title, the message and both button labels are fixed strings here rather than
        // resource lookups.
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        String title = "Pop! Recipient";
        String message = "This contact/number will be listed as the recipient of this Pop! in your History.";

        // Set the dialog title, message and buttons
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", positiveButtonListener);
        // The negative button carries the opt-out label. Saving that choice is up to
        // negativeButtonListener.
        builder.setNegativeButton("Don't show this again", negativeButtonListener);

        builder.create().show();
    }

    /**
     * Items come from a string-array resource. The listener's which argument is the index of the
     * tapped item, and AlertDialog closes the dialog after an item tap.
     */
    public static void showListviewDialog(Context context, int titleId, int textArrayResId, DialogInterface.OnClickListener listener) {
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(titleId);
        builder.setItems(textArrayResId, listener);
        builder.create().show();
    }

    public static void showListviewDialog(Context context, String dialogTitle, String[] textArray,
            DialogInterface.OnClickListener listener) {
        // A null array shows nothing at all, and a null title is replaced with an empty one.
        if (textArray == null) {
            return;
        }
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.cust_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(dialogTitle != null ? dialogTitle : "");
        builder.setItems(textArray, listener);
        builder.create().show();
    }
}
