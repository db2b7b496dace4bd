package com.quatalor.embedded.browsersdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.fragments.FillrPinFragment;
import com.quatalor.core.R;
import com.quatalor.embedded.browsersdk.FEAnimations;

/**
 * Hides the PIN checkbox after the base view setup, and routes the finished PIN step to the next
 * screen.
 */
public class FESDKPinFragment extends FillrPinFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // remove the checkbox control for pin regardless
        rLPinCheckbox.setVisibility(View.GONE);
    }
    
    /**
     * Branch order matters: loadProfile wins over createNewPIN, and a valid passcode flips to the
     * fill view (or, for a new PIN, loads it) only when neither of those ends the activity.
     */
    @Override
    public void showFillView() {
        FillrBaseFormApproveActivity activity = getSDKProfileActivity();
        if (loadProfile) {
            Bundle b = new Bundle();
            b.putString("pin", String.valueOf(mPasscode));
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (!loadFillScreen && createNewPIN) {
            activity.setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (createNewPIN && isPasscodeValid && !startedPinView) {
            // A PIN created from the fill flow has no fill view behind it yet: load it, as a
            // changed PIN does. Once its fields are processed, the next call flips to it.
            startedPinView = true;
            activity.loadFillView(true);
        } else if (isPasscodeValid) {
            startedPinView = true;
            activity.flip();
        } else {
            // Not ready to fill yet; with the flag set, launchFragment goes straight to
            // showFillView once the schema is loaded.
            isFieldsProcessed = true;
        }
    }
    
    @Override
    protected void showLoading() {
        super.showLoading();
        // The progress animations and hiding the PIN controller both apply only when the progress
        // view is a LinearLayout.
        if(progBar instanceof LinearLayout) {
            FEAnimations animations = new FEAnimations(progBar);
            animations.initProgressbars();

            View pinController = containerView.findViewById(R.id.pinViewController);
            if (pinController != null) {
                pinController.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void validateEnteredPin(){
        // A zero offset leaves the entered PIN unchanged; any other offset translates it before it
        // is stored.
        if(authStore != null && authStore.getPinOffSet() != 0){
            mPasscode = profileStore.getPinWithOffset(String.valueOf(mPasscode)).toCharArray();
        }
        profileStore.passcode = String.valueOf(mPasscode);

        // The passcode is assigned before load(), and isValidPasscode is read only after it.
        this.profileStore.load();

        if (profileStore.isValidPasscode) {
            processValidPin();
        } else {
            incorrectAttempts++;
            wrongPasscodeTryAgain(true);
        }
    }

    public int getProgressbarIndicator() {
        return R.id.device_check_spinner;
    }

    @Override
    protected void launchFragment(FillrBaseFormApproveActivity fillrBaseFormApproveActivity) {
        // With the schema loaded, fields are processed through the activity before the fill view
        // shows. Without it, profile loading or PIN creation skip straight to showFillView, and
        // anything else shows loading.
        if (isSchemaLoaded) {
            if (isFieldsProcessed) {
                showFillView();
            } else {
                fillrBaseFormApproveActivity.sendRequestProcessFields();
            }
        } else {
            if (loadProfile || createNewPIN) {
                showFillView();
            } else {
                showLoading();
            }
        }
    }
}
