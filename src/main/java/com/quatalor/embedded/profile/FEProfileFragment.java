/*
 * A profile screen that reuses the home fragment but turns off its feedback form. Its share,
 * feedback, click and dashboard handlers are overridden to do nothing.
 */
package com.quatalor.embedded.profile;

import android.os.Bundle;
import android.view.View;

import com.quatalor.core.R;
import com.quatalor.home.HomeFragment;

public class FEProfileFragment extends HomeFragment {

    public static final String TAG = "FEProfileFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceStore.setFeedbackFormShow(false);
    }

    @Override
    protected void startShareActivity() {

    }

    @Override
    protected void startFeedbackActivity() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setDashboardData() {

    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Set after the base handling, so the profile details title replaces whatever title the
        // back stack change left.
        setFillrActionBarTitleTitle(getString(R.string.fillr_profile_details));
    }
}
