/*
 * Shows a full-screen tour dialog whose slides sit in a ViewFlipper. Two next buttons each move
 * the flipper one slide forward. The done button acts only on the third slide: after a delayed
 * fade-out it sends a completion analytics event, dismisses the dialog and stores true under
 * PREF_KEY_TUTORIAL in the default shared preferences. The dialog and nextTapped fields are shared
 * between showTour and its click listeners, and each showTour call resets both.
 */
package com.quatalor.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

/**
 * Suppresses the deprecation warnings raised by android.preference.PreferenceManager, which the
 * constructor uses.
 */
@SuppressWarnings("deprecation")
public class FETutorialDefault {

    /**
     * Only markTutorialAsCompleted writes this key, and it always writes true; the method is
     * static so callers can set the flag without building a tour.
     */
    public static final String PREF_KEY_TUTORIAL = "com_quatalor_rakuten_tutorial_seen";
    /**
     * The hosting activity's default shared preferences, fetched once in the constructor.
     */
    protected final SharedPreferences preferences;


    /**
     * Set once the done button is accepted; while it is true both next buttons do nothing, so no
     * slide flip runs during the closing fade.
     */
    protected boolean nextTapped = false;
    protected BaseActionbarActivity hostingActivity;

    public FETutorialDefault(final BaseActionbarActivity hostingActivity) {
        this.hostingActivity = hostingActivity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(hostingActivity);
    }

    /**
     * Runs when the done fade-out ends: sends the analytics event, dismisses the dialog, then
     * records the tour as seen.
     */
    private void onLastTourSlideViewed(final Dialog dialog) {
        sendTourCompletedAnalyticEvent(hostingActivity);
        dialog.dismiss();

        markTutorialAsCompleted(this.preferences);
    }

    /**
     * A null preferences object is ignored; apply() writes the value asynchronously.
     */
    public static void markTutorialAsCompleted(final SharedPreferences preferences){
        if (preferences != null) {
            preferences.edit().putBoolean(PREF_KEY_TUTORIAL, true).apply();
        }
    }

    /**
     * The dialog from the latest showTour call, kept so the next call can dismiss it before
     * building a new one.
     */
    Dialog dialog;

    /**
     * Dismisses any tour left from an earlier call and builds a new one, whose next buttons
     * advance again. If the activity is not active, the dialog is returned without being shown.
     */
    public Dialog showTour(final DialogInterface.OnDismissListener onDismissListener) {

        if(dialog != null){
            dialog.dismiss();
        }
        // Cleared so the new tour's next buttons work even if an earlier tour reached its end.
        nextTapped = false;

        dialog = new Dialog(hostingActivity,
                android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // Window styling is skipped when the dialog has no window.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            window.setWindowAnimations(R.style.tour_dialog_entry_animation);
        }

        dialog.setContentView(R.layout.tour_main_dialog);
        dialog.setOnDismissListener(onDismissListener);

        final ViewFlipper viewFlipper = dialog
                .findViewById(R.id.tour_view_flipper);
        Animation slideInAnimation = AnimationUtils.loadAnimation(hostingActivity,
                R.anim.fade_in);
        Animation slideOutAnimation = AnimationUtils.loadAnimation(hostingActivity,
                R.anim.fade_out);

        // Every showNext uses these fades, so slides cross-fade rather than slide.
        viewFlipper.setInAnimation(slideInAnimation);
        viewFlipper.setOutAnimation(slideOutAnimation);

        // One listener serves both next buttons; each tap calls showNext once, e.g. slide 1 to
        // slide 2, then slide 2 to slide 3.
        View.OnClickListener nextOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!nextTapped) {
                    viewFlipper.showNext();
                }
            }
        };

        viewFlipper.findViewById(R.id.btn_tour_one_next).setOnClickListener(
                nextOnClickListener);
        viewFlipper.findViewById(R.id.btn_tour_two_next).setOnClickListener(
                nextOnClickListener);

        viewFlipper.findViewById(R.id.btn_tour_three_done)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while any slide other than tour_slide_3 is current are ignored.
                        if(viewFlipper.getCurrentView().getId() == R.id.tour_slide_3){
                            nextTapped = true;
                            final Animation fadeOut = AnimationUtils.loadAnimation(hostingActivity,R.anim.fade_out);
                            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    onLastTourSlideViewed(dialog);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            // The fade waits 500 ms before it starts, and its end callback
                            // finishes the tour.
                            fadeOut.setStartOffset(500);
                            // Stops any animation still running on the flipper so the fade-out is
                            // the only one applied.
                            viewFlipper.clearAnimation();
                            viewFlipper.startAnimation(fadeOut);
                        }
                    }
                });

        // check that our hosting activity is in a state where it's safe to show our dialog
        if (hostingActivity.isActive()) {
            dialog.show();
        }
        // The dialog is returned even when it was not shown, so the caller holds the instance
        // either way.
        return dialog;
    }

    /**
     * Builds the completion event with the fill screen, "Fill Tour" category, "Tour Completed"
     * action and the SDK version name, then sends it through the static build() of
     * FillrAnalyticsServiceBuilder.
     */
    protected void sendTourCompletedAnalyticEvent(Context context){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        analyticsEvent.setCategory("Fill Tour");
        analyticsEvent.setAction("Tour Completed");
        // Permanently set.
        analyticsEvent.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsService fillrAnalytics = FillrAnalyticsServiceBuilder
                .build();
        fillrAnalytics.sendEvent(context,analyticsEvent);
    }
}
