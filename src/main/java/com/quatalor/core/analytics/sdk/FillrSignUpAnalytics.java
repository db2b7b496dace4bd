/*
 * Sends analytics for the sign-up flow. Code initialisationView reports the first sign-up step
 * under a launch category, and trackNewSignUp reports a completed sign-up on the SDK sign-up
 * screen. Each event carries the build's version name and is sent with the base class's context,
 * while other codes go to the base class.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {

    /**
     * Codes for sendEvent, used as case labels and so required to differ.
     */
    public static final int initialisationView = 0;
    public static final int trackNewSignUp = 1;
    private static final String SIGN_UPSCREEN ="SDK-SignUp SignUp Screen";

    public FillrSignUpAnalytics(Context context) {
        super(context);
    }

    private void  initialisationView() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Signup Screen");
        event.setCategory("FILLAPP_LAUNCH");
        event.setAction("SIGN_UP");
        event.setLabel("Step 1");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void trackNewSignUp() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK SignUp Screen");
        event.setCategory("Signup_ACTIVITY_DEFAULT");
        event.setAction("User Signed Up");
        event.setLabel("User Signed Up");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    @Override
    public void sendEvent(int event, String... values) {
        switch (event){

            case FillrSignUpAnalytics.initialisationView:
                initialisationView();
                break;

            case FillrSignUpAnalytics.trackNewSignUp:
                trackNewSignUp();
                break;

            // As the last case it needs no break; the values array is not passed on.
            default:
                super.sendEvent(event);
        }
    }


}
