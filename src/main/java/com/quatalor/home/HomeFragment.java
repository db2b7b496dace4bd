/*
 * Base screen that lists the profile schema's root elements in a RecyclerView and reacts to taps
 * on them. onCreateView looks up the schema and profile store, copies and filters the root
 * elements, and builds or refreshes the adapter before attaching it to the new list. The adapter
 * is created once per fragment instance and reused when the view is recreated. Taps arrive through
 * onItemClicked: feedback-header buttons hide the header and may launch share, feedback or store
 * screens. Any other tap opens a detailed view for the element and sends an analytics event.
 * Subclasses supply the click, dashboard, share and feedback behavior.
 */
package com.quatalor.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.ProfileImageUtility;
import com.quatalor.home.adapter.BaseProfileHomeListViewAdapter;
import com.quatalor.home.adapter.FProfileHomeListViewAdapter;
import com.quatalor.profile.ProfileDetailedViewFragment;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.RakutenProfileFilter;
import net.nordedex.schema.Element;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public abstract class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "home_fragment";
    private static final int FILLR_PERM_REQUEST_EXTERNAL_STORAGE = 10;
    protected RecyclerView listView = null;
    private RecyclerView.LayoutManager mLayoutManager;
    protected FProfileHomeListViewAdapter adapter = null;
    protected ProfileImageUtility profileImageUtility = null;
    protected ProfileStore profileStore = null;
    protected Schema schema = null;

    /**
     * Copies the root list, so the filter that receives it works on this copy rather than on the
     * schema's own list.
     */
    private List<Element> getProfileRootElements() {

        return new ArrayList<Element>(schema.getRootElements());

    }

    /**
     * The filter always runs first. The first call creates the adapter; later calls swap the data
     * and notify. Either way the adapter is attached to the list, which is new with each view.
     */
    private void populateProfileElements(List<Element> profileItems) {

        RakutenProfileFilter.removeFilteredProfileElements(profileItems);

        // adapter is a field, so it outlives a destroyed view; that is what makes the else branch
        // reachable when onCreateView runs again.
        if (adapter == null) {
            this.adapter = createAdapter(profileItems);
        } else {

            adapter.setElementData(profileItems);

            adapter.notifyDataSetChanged();

        }
        listView.setAdapter(adapter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.f_fragment_home, container, false);

        listView = view.findViewById(R.id.f_home_listview);

        // The schema must be set before populateProfileElements runs, because
        // getProfileRootElements reads it.
        this.schema = Schema_.getInstance_(getActivity());

        this.mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);

        // profileStore is read later by sendAnalyticsEvent for the completeness figure.
        this.profileStore = ProfileStore_.getInstance_(getActivity());

        this.populateProfileElements(this.getProfileRootElements());

        BaseActionbarActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.showLogo();
        }



        // Runs after populateProfileElements, which has set adapter, so adapter is non-null here.
        adapter.setItemTouchListener(listView);

        return view;
    }

    @Override
    public abstract void onClick(View view);

    public abstract void setDashboardData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Does nothing until a subclass assigns profileImageUtility, which starts as null in this
        // class.
        setProfileImage();
    }

    @Override
    public void onBackStackChanged() {

    }

    public void setProfileImage() {

        if (profileImageUtility != null) {

            profileImageUtility.setIfPreviouslySelected();
        }

    }

    /**
     * Dispatches on the id of the tapped view. Only the last branch uses position, so a header
     * button tap never indexes into the element list.
     */
    BaseProfileHomeListViewAdapter.ProfileHomeListItemListener onItemClicked = new BaseProfileHomeListViewAdapter.ProfileHomeListItemListener() {

        @Override
        public void onItemClicked(View view, int position) {
            if (view.getId() == R.id.btnOne) {
                hideFeedbackView();

            } else if (view.getId() == R.id.btnTwo) {
                startFeedbackActivity();
                hideFeedbackView();
            } else if (view.getId() == R.id.btn_feedback_skip) {
                hideFeedbackView();

            } else if (view.getId() == R.id.btn_feedback_rateus) {
                openPlayStore();
                hideFeedbackView();
            } else if (view.getId() == R.id.btn_feedback_share) {
                startShareActivity();
                hideFeedbackView();
            } else {
                // Any view id not matched above counts as a tap on an element row, so position
                // must be a valid adapter element index.
                Element element = adapter.getElement(position);
                startDetailedFragment(element);
                sendAnalyticsEvent(element);
            }

        }

    };

    protected abstract void startShareActivity();
    protected abstract void startFeedbackActivity();
    /**
     * Persists that the feedback form should no longer show, then drops the header from the
     * current adapter and redraws the list.
     */
    private void hideFeedbackView() {
        mPreferenceStore.setFeedbackFormShow(false);
        adapter.setHasHeaderView(false);
        adapter.notifyDataSetChanged();
    }

    private void sendAnalyticsEvent(Element element) {
        AnalyticsEvent sentEvent = new AnalyticsEvent();
        sentEvent.setScreen("Profile View");
        sentEvent.setCategory("FILLAPP_PROFILE");
        sentEvent.setAction("SELECT");
        sentEvent.setLabel(element.getPathKey());
        sentEvent.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        // Completeness is computed against the schema fetched in onCreateView, so this relies on
        // that having run.
        sentEvent.setProfileCompleteness(profileStore.getProfileCompletePercentage(schema));
        sentEvent.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());


        FillrAnalyticsServiceBuilder.build().sendEvent(this.getActivity(), sentEvent);
    }
    private void openPlayStore() {

        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // The header flag is cleared before startActivity. It stays cleared even when no
            // activity handles the intent and the catch branch shows a toast instead.
            adapter.setHasHeaderView(false);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorReportHandler.reportException(e);
            e.printStackTrace();
            Toast.makeText(getActivity(), "Sorry, could not launch market", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Protected so subclasses can supply another adapter. It is called only the first time
     * populateProfileElements runs for this fragment, and it wires onItemClicked in, which is how
     * taps reach this class.
     */
    protected FProfileHomeListViewAdapter createAdapter(List<Element> profileItems) {

        return new FProfileHomeListViewAdapter(getActivity(), profileItems, onItemClicked);
    }

    private void startDetailedFragment(Element element) {

        final FragmentActivity activity = getActivity();

        // Only a BaseActionbarActivity host can push the detailed view; under any other host the
        // tap does nothing here.
        if(activity instanceof BaseActionbarActivity) {

            BaseActionbarActivity mainActivity = (BaseActionbarActivity) activity;

            if(mainActivity != null) {

                // Passes the element's path key plus whether it is an array or an address element.
                Fragment fragment = ProfileDetailedViewFragment.newInstance(element.getPathKey(), element.isArrayElement() || element.isAddress());

                mainActivity.pushFragmentOntoStack(fragment, true, "profile_detailed_view_2");

            }

        }

    }

}
