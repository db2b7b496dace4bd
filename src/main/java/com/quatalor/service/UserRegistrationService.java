package com.quatalor.service;

import android.app.IntentService;
import android.content.Intent;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.AppPreferenceStore;

/**
 * Records a completed sign-up, once the email has been stored, as a registration event for the
 * integrating app (its package as "com.quatalor.browser_ref", its key as
 * "com.quatalor.browser_dev_key"). The email itself stays on the device.
 */
@SuppressWarnings("deprecation")
public class UserRegistrationService extends IntentService {

    public static final String EXTRA_BROWSER_REF = "com.quatalor.browser_ref";
    public static final String EXTRA_DEV_KEY = "com.quatalor.browser_dev_key";

    public UserRegistrationService() {
        super("UserRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing to register until the sign-up record exists.
        if (intent == null || new AppPreferenceStore(this).getSignedUpData() == null) {
            return;
        }
        String browserRef = intent.getStringExtra(EXTRA_BROWSER_REF);
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK SignUp Screen");
        event.setCategory("SIGN_UP");
        event.setAction("REGISTERED");
        event.setLabel(browserRef);
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build(intent.getStringExtra(EXTRA_DEV_KEY), browserRef)
                .sendEvent(this, event);
    }
}
