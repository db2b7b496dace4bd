/*
 * UIFlow that forwards each of its six calls unchanged to the FEDefaultFlow it is built with, so
 * it behaves exactly like that instance.
 */
package com.quatalor.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

public class FEFlow implements UIFlow {

    private FEDefaultFlow flow;

    /**
     * impl must not be null, because every method calls it without a check.
     */
    public FEFlow(FEDefaultFlow impl) {
        this.flow = impl;
    }

    @Override
    public void showTour(BaseActionbarActivity activity, DialogInterface.OnDismissListener dismissListener) {
        // The tour appears only if the wrapped flow's shouldShowTutorial allows it.
        flow.showTour(activity, dismissListener);
    }

    @Override
    public int getFormApproveFooter() {
        return flow.getFormApproveFooter();
    }

    @Override
    public void onFormApproveFooterTapped(Activity activity, View outerFrame) {
        flow.onFormApproveFooterTapped(activity, outerFrame);
    }

    @Override
    public void showMissingFieldsDialog(Activity activity, String title, String message, String positiveButtonLabel, String negativeButtonLabel, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, CompoundButton.OnCheckedChangeListener switchCheckedListener) {
        flow.showMissingFieldsDialog(activity, title, message, positiveButtonLabel, negativeButtonLabel, positiveButtonListener, negativeButtonListener, switchCheckedListener);
    }

    @Override
    public boolean shouldShowTutorial(Context context) {
        // Tutorial state is read from the wrapped flow's default shared preferences, the same
        // store markTutorialAsComplete writes through.
        return flow.shouldShowTutorial(context);
    }

    @Override
    public void markTutorialAsComplete(Context context) {
        flow.markTutorialAsComplete(context);
    }

}
