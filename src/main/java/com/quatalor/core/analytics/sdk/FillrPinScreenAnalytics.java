/*
 * Sends analytics for the PIN screens. sendEvent maps five integer codes to private builders. Each
 * builder fills screen, category, action, label and the build's version name on a new
 * AnalyticsEvent and sends it with the base class's context. Login-side events use the plain PIN
 * screen name, while the entry and creation events use the sign-up PIN screen name. Unlike sibling
 * screen classes, an unknown code is only logged as an error, not handed to the base class.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.nordedex.preferences.AuthenticationStore_;

public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {
    /**
     * Codes accepted by sendEvent. They serve as case labels, so each must remain unique within
     * this class.
     */
    public static final int pinScreenInit = 0;
    public static final int pinScreenAuth = 1;
    public static final int pinScreenInitSDK = 2;
    public static final int create1stPin = 3;
    public static final int createConfirmPin = 4;

    private static final String PIN_SCREEN = "SDK Pin Screen";
    /**
     * Screen name shared by pinScreenInitSDK, create1stPin and createConfirmPin.
     */
    private static final String PIN_SCREEN_CREATE ="SDK-SignUp Pin Screen";
    private static final String PIN_ACTIVITY = "PIN_ACTIVITY";
    private static final String PIN_ACTIVITY_DEFAULT = "PIN_ACTIVITY_DEFAULT";
    /**
     * Supplied by the constructor and may be null. Only pinScreenAuth reads it, and it checks for
     * null first.
     */
    AuthenticationStore_ mAuthStore = null;

    public FillrPinScreenAnalytics(Context context, AuthenticationStore_ authStore) {
        super(context);
        this.mAuthStore = authStore;
    }

    private void pinScreenInit() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(PIN_SCREEN);
        event.setCategory(PIN_ACTIVITY);
        event.setAction("LOGIN");
        event.setLabel("SDK SignUp Screen");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void pinScreenAuth() {
        // The label defaults to PIN_OFF and is replaced only when an auth store is present and its
        // stored encrypted PIN is null, so a missing store always reports PIN_OFF.
        String label = "PIN_OFF";

        if( mAuthStore != null
                && mAuthStore.getEncrptedPin() == null ){
            label = "PIN_ON";
        }

        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(PIN_SCREEN);
        event.setCategory("FILLAPP_AUTH");
        event.setAction("LOGIN");
        event.setLabel(label);
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void pinScreenInitSDK() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(PIN_SCREEN_CREATE);
        event.setCategory(PIN_ACTIVITY);
        event.setAction("Pin Entry View");
        event.setLabel("Pin Entry View");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Action and label mark the first of two PIN entries; createConfirmPin reports the second with
     * the same screen and category.
     */
    private void create1stPin() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(PIN_SCREEN_CREATE);
        event.setCategory(PIN_ACTIVITY);
        event.setAction("Pin Entry Event 1");
        event.setLabel("Pin Entry Event 1");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void createConfirmPin() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(PIN_SCREEN_CREATE);
        event.setCategory(PIN_ACTIVITY);
        event.setAction("Pin Entry Event 2");
        event.setLabel("Pin Entry Event 2");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    @Override
    public void sendEvent(int event, String... values) {

        switch (event){
            case FillrPinScreenAnalytics.pinScreenInit:
                pinScreenInit();
                break;

            case FillrPinScreenAnalytics.pinScreenAuth:
                pinScreenAuth();
                break;

            case FillrPinScreenAnalytics.pinScreenInitSDK:
                pinScreenInitSDK();
                break;

            case FillrPinScreenAnalytics.create1stPin:
                create1stPin();
                break;

            case FillrPinScreenAnalytics.createConfirmPin:
                createConfirmPin();
                break;

            // Logged with the runtime class's simple name as tag, and the event is dropped.
            default:
                Log.e(FillrPinScreenAnalytics.this.getClass().getSimpleName(), "Error - Please check analytics method");
        }
    }
}
