/*
 * Gives info-page fragments a way to set the host activity's title from a string resource and to
 * check whether they are attached and visible.
 */
package com.quatalor.infopages;

import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseInfoFragment extends BaseFragment {

    /**
     * Back-stack changes need no handling here.
     */
    @Override
    public void onBackStackChanged() {

    }

    public void setTitle(int resId) {

        BaseActionbarActivity activity = getMainActivity();

        if (activity != null) {
            activity.setTitle(getString(resId));
        }

    }

    public boolean isActive() {
        return isAdded() && isVisible();
    }
}
