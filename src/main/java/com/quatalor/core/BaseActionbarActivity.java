/*
 * Abstract base activity that sets up shared services, manages one fragment container and a custom
 * action bar, and tracks whether the activity is active for API callbacks. onCreate builds the
 * preference store, Google API client, fragment manager, repository and analytics service before
 * calling the subclass's onInitView, so subclasses can use all of them there. The mbIsActive flag
 * is raised in onCreate, onResume and onActivityResult, lowered in onPause, and returned by
 * onBeforeAPICallback. Fragments are added to or replaced in R.id.fragment_container, and setTitle
 * only has an effect after setCustomActionBar has run.
 */
package com.quatalor.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.ModelBase;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

@SuppressWarnings("deprecation")
public abstract class BaseActionbarActivity
        extends AppCompatActivity
        implements
        GoogleApiClient.OnConnectionFailedListener,
        ConsumerAPIClientListener
{
    /**
     * Log tag for the API log and progress callbacks below.
     */
    private static final String TAG = "com.quatalor";

    protected AppPreferenceStore preferenceStore;

    protected GoogleApiClient mGoogleApiClient;
    /**
     * True from onCreate or onResume until onPause; onActivityResult also raises it because
     * Android delivers results before onResume.
     */
    protected boolean mbIsActive;
    protected FragmentManager fragmentManager;
    protected ActionBar mActionbar;
    protected TextView txtTitle;
    protected ImageView imgLogo;
    protected ImageButton imbButton;
    protected Repository repository;
    protected FillrAnalyticsService mAnalytics;

    /**
     * On Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mbIsActive = true;

        preferenceStore = new AppPreferenceStore(this);
        // The activity is passed twice, as context and as the OnConnectionFailedListener it
        // implements; onDestroy unregisters it again.
        mGoogleApiClient = new FillrGoogleAPIClient().getClient(this,this);
        fragmentManager = getSupportFragmentManager();
        // The API client reports back to this activity through ConsumerAPIClientListener.
        repository = new Repository(new ConsumerAPIClientImp(this));
        mAnalytics = FillrAnalyticsServiceBuilder.build();

        // Called last so that every field set above is ready when the subclass builds its views.
        onInitView(savedInstanceState);
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        super.onResume();

        mbIsActive = true;
    }

    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();

        mbIsActive = false;
        // Queued analytics events are flushed each time the activity leaves the foreground.
        if(mAnalytics != null) {
            mAnalytics.flushEvents(this);
        }
    }



    /**
     * Is Active
     */
    public boolean isActive() {
        return mbIsActive;
    }

    /**
     * On Init View
     */
    public abstract void onInitView(Bundle savedInstanceState);

    /**
     * Preference Store
     * @return AppPreferenceStore
     */
    public AppPreferenceStore getAppPreferenceStore() { return preferenceStore; }

    /**
     * Push Fragment onto Stack
     */
    public void pushFragmentOntoStack(BaseFragment frmContainer,String strTagName) {
        // The two-argument form always adds a back-stack entry, named by the tag.
        pushFragmentOntoStack(frmContainer,true,strTagName);
    }

    public void pushFragmentOntoStack(Fragment frmContainer,boolean bAddToBackStack,String strTagName) {
        // A null fragment or tag with a fragment manager present does nothing; a missing fragment
        // manager closes the activity instead.
        if((frmContainer != null) && (strTagName != null) && (fragmentManager != null)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Uses add rather than replace, so earlier fragments stay in the container underneath
            // and popping the back stack reveals them.
            transaction.add(R.id.fragment_container, frmContainer, strTagName);

            if(bAddToBackStack) {
                transaction.addToBackStack(strTagName);
            }

            transaction.commit();
        } else if(fragmentManager == null) {
            finish();
        }
    }

    /**
     * Replace Fragment
     */
    public void replaceFragment(BaseFragment frmContainer,String strTagName) {
        if((frmContainer != null) && (strTagName != null) && (fragmentManager != null)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Replaces the container's contents without a back-stack entry, so Back does not
            // return to the previous fragment; the subclass recolours the action bar for the new
            // fragment before the commit.
            transaction.replace(R.id.fragment_container, frmContainer, strTagName);

            setActionbarColor(frmContainer);

            transaction.commit();
        }

    }

    /**
     * On Activity Result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mbIsActive = true;
    }

    /**
     * On Menu Toggled
     */
    public abstract void onMenuToggled();

    public void setLaunchedInAppActivity() { }

    /**
     * Menu Toggle
     */
    protected View.OnClickListener onMenuToggleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuToggled();
        }
    };

    /**
     * Set Custom Action Bar
     */
    protected void setCustomActionBar(View mView) {
        // mView must contain the burger container, title, logo and burger image ids, and the
        // activity layout must contain the toolbar; all three tappable views toggle the menu.
        RelativeLayout menuToggle   = mView.findViewById(R.id.f_menu_burger);

        menuToggle.setOnClickListener(onMenuToggleClicked);

        txtTitle = mView.findViewById(R.id.f_txt_title);
        imgLogo = mView.findViewById(R.id.f_logo);
        imbButton = mView.findViewById(R.id.f_menu_burger_image);

        imgLogo.setOnClickListener(onMenuToggleClicked);
        imbButton.setOnClickListener(onMenuToggleClicked);

        setSupportActionBar(findViewById(R.id.fillr_settings_toolbar));
        mActionbar = getSupportActionBar();
        if (mActionbar != null) {
            mActionbar.setCustomView(mView);
            mActionbar.setDisplayShowCustomEnabled(true);
            mActionbar.setDisplayShowHomeEnabled(true);
            // The built-in title is blanked so only the custom view's text shows.
            mActionbar.setTitle("");
        }

    }

    /**
     * Set Title
     */
    public void setTitle(String strTitle) {
        // Nothing changes for a null or blank title, or before setCustomActionBar has set imgLogo;
        // otherwise the text replaces the logo, which nothing in this class shows again.
        if ((strTitle != null) && (!strTitle.trim().isEmpty()) && (imgLogo != null)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(strTitle);
            imgLogo.setVisibility(View.GONE);
        }

    }
    public void setMenuSubTitle()
    {
        //To be Overriden by sub classes
    }

    public void showLogo() {
        //To be Overriden by sub classes
    }

    /**
     * Menu Profile Image
     */
    public abstract void setMenuProfileImage();

    /**
     * Set Action Bar Color
     */
    protected abstract void setActionbarColor(BaseFragment frmContainer);

    /**
     * On Connection Failed
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        //To be Overriden by sub classes
    }

    /**
     * Google Client
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Should Show Sign Up
     */
    public abstract boolean shouldShowSignUp();

    /**
     * Consumer API Call Back
     */
    @Override
    public boolean onBeforeAPICallback() {
        // Reports the foreground state held in mbIsActive.
        return mbIsActive;
    }

    @Override
    public void onConsumerAPILog(int nCallId, String strMessage) {
        Log.d(TAG, strMessage);
    }

    @Override
    public void onConsumerAPICallProgressStart(int nCallId, String strMessage) {
        Log.d(TAG, strMessage);
    }


    @Override
    public void onConsumerAPICallProgressEnd(int nCallId, ConsumerAPIResponse response) { }

    @Override
    public void onConsumerAPIError(int nCallId, APIEndpoint endpoint, ConsumerClientException exception) { }

    @Override
    public void onConsumerAPIData(int nCallId, APIEndpoint endpoint, ModelBase model) { }

    /**
     * On Destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects and detaches this listener before dropping the client, so getGoogleApiClient
        // returns null after destruction.
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient = null;
        }
    }
}
