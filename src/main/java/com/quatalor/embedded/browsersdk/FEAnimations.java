package com.quatalor.embedded.browsersdk;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quatalor.core.R;

public class FEAnimations {

    private View mProgressbar;

    /**
     * Animates a progress bar from 0 to the given end value over three seconds.
     *
     * @param progBar          progress bar
     * @param sliderEndValue   end value of the animation
     * @param isModelProgbar   if true, the bar switches to indeterminate once the value passes 50
     */
    private void startAnimation(final ProgressBar progBar, int sliderEndValue, final boolean isModelProgbar) {

        ValueAnimator progBarAnimation = new ValueAnimator(); // Create animation Obj
        progBarAnimation.setObjectValues(0, sliderEndValue); // Start and end value
        progBarAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                progBar.setProgress(value);
                if (isModelProgbar) {
                    // Above 50 the bar turns indeterminate; at 50 or below it goes back to
                    // determinate, so the switch tracks the animated value both ways.
                    if (value > 50) {
                        progBar.setIndeterminate(true);
                    } else {
                        progBar.setIndeterminate(false);
                    }
                }
            }
        });
        progBarAnimation.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Every caller here starts at 0, so the rounded delta is the value itself; for
                // example end 100 at fraction 0.37 gives 37.
                return Math.round((endValue - startValue) * fraction); // Returns the interpolated value
            }
        });
        // Both bars run this 3000 ms animation at the same time.
        progBarAnimation.setDuration(3000); // Set Duration
        progBarAnimation.start();
    }

    public FEAnimations(View parentLayout) {
        mProgressbar = parentLayout;
    }

    public void initProgressbars() {
        // Only a LinearLayout parent is searched; any other view leaves the bars untouched.
        if (mProgressbar instanceof LinearLayout) {
            ProgressBar progbar1 = mProgressbar.findViewById(R.id.progbar_one);
            ProgressBar progbar2 = mProgressbar.findViewById(R.id.progbar_two);
            ProgressBar progbar3 = mProgressbar.findViewById(R.id.progbar_three);

            // Only the first bar has its progress and max reset before animating.
            progbar1.setProgress(0);
            progbar1.setMax(100);

            startAnimation(progbar1, 100, false);
            startAnimation(progbar3, 100, true); //slider 3 is responsible for starting the spinner
        }
    }
}
