/*
 * Lists PIN options that depend on the stored PIN state and sends each tap to a PIN flow. setupUI
 * chooses either a single create-PIN row, or change, forgot and request-every-time rows when a
 * user PIN exists, and then installs a new adapter. Each row's numeric id is the value
 * processClick switches on. Change, create and toggle launch FESDKMainActivity for a result, while
 * forgot pushes FEForgotPinFragment. When one of the three request codes returns, or the back
 * stack changes, setupUI rebuilds the list so it follows the new state.
 */
package com.quatalor.embedded.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseFragment;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.settings.adapter.PinSettingsAdapter;

import java.util.ArrayList;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.preferences.AuthenticationStore_;

public class FEPinSettingsFragment extends BaseFragment{

    /**
     * These are the request codes passed to startActivityForResult. onActivityResult refreshes the
     * list when any of the three comes back.
     */
    public static final int REQUEST_CODE_CREATE_NEW_PIN = 0;
    public static final int REQUEST_CODE_CHAGE_PIN = 1;
    public static final int REQUEST_CODE_TOGGLE_PIN = 2;
    private RecyclerView settingsList;
    private RecyclerView.LayoutManager mLayoutManager;
    public static final String TAG = "FEPinSettingsFragment";
    private PinSettingsAdapter adapter;
    private AuthenticationStore_ store;
    ProfileStore profileStore;

    /**
     * Each row carries its list position as the view tag. The item at that position supplies the
     * id used to dispatch the click.
     */
    PinSettingsAdapter.SettingsListItemClicked onItemclicked =new PinSettingsAdapter.SettingsListItemClicked(){

        @Override
        public void onMenuItemClicked(View view) {
            int position= (int) view.getTag();
            PinSettingsAdapter.SettingsListItem item= adapter.getItem(position);
                    processClick(item.getId(),item);
        }
    };

    public static FEPinSettingsFragment newInstance(){
        return new FEPinSettingsFragment();
    }

    /**
     * A default PIN is treated like having no PIN. For example, when isDefaultPin is true the list
     * holds one row with id 4. The else branch therefore runs only for a PIN the user has set.
     */
    private void setupUI(){
        ArrayList<PinSettingsAdapter.SettingsListItem> items=null;
        if(mPreferenceStore.isDefaultPin() || !mPreferenceStore.hasPinSetup()){
            items=getViewCreatePin();
        }else if(mPreferenceStore.hasPinSetup()){
            items=getViewPinExists();
        }
        // A new adapter is built on every call instead of updating the old one, so the row set can
        // switch between the one-row and three-row layouts.
        adapter=new PinSettingsAdapter(getContext(), items, onItemclicked);
        settingsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setFillrActionBarTitleTitle(getString(R.string.fillr_settings_menu_autofill_pin_settings));
    }

    /**
     * The ids match the rows built by getViewPinExists (1 to 3) and getViewCreatePin (4). Any
     * other id does nothing.
     */
    private void processClick(int id ,PinSettingsAdapter.SettingsListItem item) {
        switch (id){

            case 1:
                Intent mIntent= new Intent(getActivity(), FESDKMainActivity.class);
                mIntent.putExtra("FESDKMainActivity_EXTRA_CHANGE_PASSWORD",true);
                startActivityForResult(mIntent,REQUEST_CODE_CHAGE_PIN);

                break;
            case 2:
                // Forgot pushes a fragment inside the host rather than starting an activity, so no
                // result comes back. The list refreshes through onBackStackChanged instead.
                getMainActivity().pushFragmentOntoStack(FEForgotPinFragment.newInstance(),true,FEForgotPinFragment.TAG);
                break;
            case 3:
                // The checked state is the current setting, so it is inverted. A checked row asks
                // the activity to stop requesting the PIN.
                startPinToggleActivity(!item.isChecked());
                break;

            case 4:
                Intent intent= new Intent(getActivity(), FESDKMainActivity.class);
                intent.putExtra("FESDKMainActivity_EXTRA_CREATE_PASSWORD",true);
                intent.putExtra("FESDKMainActivity_EXTRA_ORIGINATING_VIEW",TAG);
                // A newly created PIN starts in the request-every-time mode.
                intent.putExtra("FESDKMainActivity_EXTRA_TOGGLE_PASSWORD",FESDKMainActivity.REQUEST_PIN);
                startActivityForResult(intent,REQUEST_CODE_CREATE_NEW_PIN);
                break;
        }
    }

    private ArrayList<PinSettingsAdapter.SettingsListItem> getViewPinExists(){
        ArrayList<PinSettingsAdapter.SettingsListItem> items= new ArrayList<>();

        items.add(new PinSettingsAdapter.SettingsListItem(1,getString(R.string.fillr_change_autofill_pin),"",false));
        items.add(new PinSettingsAdapter.SettingsListItem(2,getString(R.string.fillr_forgot_autofill_pin),"",false));
        // Only this row shows a checked state, which is read from the authentication store. That
        // is why store must be set before setupUI runs.
        items.add(new PinSettingsAdapter.SettingsListItem(3,getString(R.string.request_pin_everytime),"",store.requestPin()));

        return items;
    }
    private ArrayList<PinSettingsAdapter.SettingsListItem> getViewCreatePin(){
        ArrayList<PinSettingsAdapter.SettingsListItem> items= new ArrayList<>();
        items.add(new PinSettingsAdapter.SettingsListItem(4,getString(R.string.fillr_create_pin),"",false));
        return items;
    }
    /**
     * The toggle extra is REQUEST_PIN when toggle is true and DO_NOT_REQUEST_PIN otherwise. This
     * screen's tag and request code are also passed as extras.
     */
    private void startPinToggleActivity(boolean toggle) {
        Intent mIntent= new Intent(getActivity(), FESDKMainActivity.class);
        mIntent.putExtra("FESDKMainActivity_EXTRA_LOAD_PROFILE",true);
        mIntent.putExtra("FESDKMainActivity_EXTRA_TOGGLE_PASSWORD",toggle?FESDKMainActivity.REQUEST_PIN:FESDKMainActivity.DO_NOT_REQUEST_PIN);
        mIntent.putExtra("FESDKMainActivity_EXTRA_ORIGINATING_VIEW",TAG);
        mIntent.putExtra("FESDKMainActivity_EXTRA_ORIGINATING_CODE",REQUEST_CODE_TOGGLE_PIN);
        startActivityForResult(mIntent,REQUEST_CODE_TOGGLE_PIN);
        // The analytics event is sent right after the launch, before any result arrives. It
        // therefore records the requested change, not a confirmed one.
        analyticsEventPin(toggle);
    }
    private void analyticsEventPin(boolean toggle){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Pin Settings Screen");
        analyticsEvent.setCategory("Pin Request Toggle");
        String action;
        if(toggle){
            action = "Pin Request On";
        }else{
            action = "Pin Request Off";
        }
        analyticsEvent.setAction(action);
        analyticsEvent.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(getActivity(), analyticsEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fe_pin_fragment = inflater.inflate(R.layout.fe_pin_settings_fragment, container, false);
        settingsList=fe_pin_fragment.findViewById(R.id.id_menu_list);
        return fe_pin_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout manager is attached before setupUI sets the adapter, so the RecyclerView can
        // lay out its rows.
        mLayoutManager = new LinearLayoutManager(getActivity());
        settingsList.setLayoutManager(mLayoutManager);
        // Both stores are fetched here, before setupUI, because getViewPinExists reads store.
        profileStore = ProfileStore_.getInstance_(getContext());
        store = AuthenticationStore_.getInstance_(getContext());
        setupUI();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Pin Settings Screen");
        analyticsEvent.setCategory("SCREEN_VIEW");
        analyticsEvent.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(getContext(), analyticsEvent);
    }
    /**
     * Rebuilds the rows when another fragment, such as the forgot-PIN screen, is pushed or popped.
     */
    @Override
    public void onBackStackChanged(){
        setupUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs for any result code, including a cancelled flow, because setupUI simply
        // reads the stored state again.
        if(requestCode==REQUEST_CODE_CREATE_NEW_PIN||REQUEST_CODE_CHAGE_PIN==requestCode||requestCode==REQUEST_CODE_TOGGLE_PIN)
            setupUI();
    }
}
