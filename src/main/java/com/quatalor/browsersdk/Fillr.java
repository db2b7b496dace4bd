package com.quatalor.browsersdk;

import android.app.Activity;

import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrIntentBuilder;

/**
 * The integrating app's handle on the SDK. The browser hands over its properties; nothing in this
 * code sets the other values, so each keeps its default: no parent activity, keys or intent builder,
 * and the live API.
 */
public class Fillr {

    private static Fillr instance;

    private Activity parentActivity;
    private FillrIntentBuilder intentBuilder;
    private FillrBrowserProperties browserProps;
    private String developerKey;
    private String secretKey;
    private String widgetVersion;
    private String widgetSource;
    private String fillMode;
    private boolean useSandboxApi;
    private boolean affiliateEnabled;
    private boolean cartInformationExtraction;

    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    public FillrIntentBuilder getIntentBuilder() {
        return intentBuilder;
    }

    public FillrBrowserProperties getBrowserProps() {
        return browserProps;
    }

    /**
     * The integrating browser hands over its properties, named in the fill view's more-info dialog.
     */
    public void setBrowserProps(FillrBrowserProperties browserProps) {
        this.browserProps = browserProps;
    }

    public boolean isUseSandboxApi() {
        return useSandboxApi;
    }

    public String getWidgetVersion() {
        return widgetVersion;
    }

    public String getWidgetSource() {
        return widgetSource;
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public boolean isAffiliateEnabled() {
        return affiliateEnabled;
    }

    public String getFillMode() {
        return fillMode;
    }

    public boolean cartInformationExtractionEnabled() {
        return cartInformationExtraction;
    }
}
