package com.quatalor.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.schema.Element;

/**
 * Base for the screens hosted by a BaseActionbarActivity. It hears back stack changes of its
 * host while created, and gives empty defaults for the UI and API callbacks, so subclasses
 * override only the ones they use.
 */
public abstract class BaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener,
        FillrBaseUIEventListener, ConsumerAPIClientListener {

    protected AppPreferenceStore mPreferenceStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceStore = new AppPreferenceStore(requireContext());
        getParentFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        getParentFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Returns the host activity, or null when not attached to a BaseActionbarActivity.
     */
    public BaseActionbarActivity getMainActivity() {
        return (getActivity() instanceof BaseActionbarActivity) ? (BaseActionbarActivity) getActivity() : null;
    }

    public void setFillrActionBarTitleTitle(String title) {
        BaseActionbarActivity activity = getMainActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void onManualEntry(Element element) {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public boolean onBeforeAPICallback() {
        return isAdded();
    }

    @Override
    public void onConsumerAPILog(int requestID, String log) {
    }

    @Override
    public void onConsumerAPICallProgressStart(int requestID, String message) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestID, ConsumerAPIResponse response) {
    }

    @Override
    public void onConsumerAPIError(int requestID, APIEndpoint endpoint, ConsumerClientException exception) {
    }

    @Override
    public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel) {
    }
}
