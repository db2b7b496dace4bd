/*
 * Reports form-fill analytics for the approve screen. sendEvent maps four integer codes to private
 * builders. Each builder creates an AnalyticsEvent, sets screen, category, action and a value
 * holding the stored count of forms filled, then enriches it through additionalFillData with
 * profile completeness, that count again and the build version before sending. The profile store,
 * schema and preference store are obtained once in the constructor and read fresh on every event.
 * The static missingFieldsPrompt needs no instance and skips the enrichment.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Schema_;

public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {

    /**
     * Event codes for sendEvent. They are switch case labels, so each must stay distinct, and
     * trackFill is the only one that reads the extra values.
     */
    public static final int initScreen = 0;
    public static final int trackSignUpFill = 1;
    public static final int trackFill = 2;
    public static final int trackFirstTimeFill = 3;

    private ProfileStore mProfileStore;
    private Schema_ mSchema;
    private AppPreferenceStore mPreferenceStore;

    public FillrFormApproveScreenAnalytics(Context context) {
        super(context);
        this.mProfileStore = ProfileStore_.getInstance_(context);
        this.mSchema = Schema_.getInstance_(context);
        this.mPreferenceStore = new AppPreferenceStore(context);
    }

    private void initScreen() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("FILLEXT");
        event.setAction("FILL");
        event.setLabel("Fill Initiated");
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        additionalFillData(event);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void trackSignUpFill() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Sign Up Fill");
        event.setLabel("Sign Up Fill");
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        additionalFillData(event);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Only values[0] is used, as the domain. A null or empty array leaves the domain unset, and
     * further entries are ignored.
     */
    private void trackFill(String[] values) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        if (values != null && values.length > 0) {
            String domain = values[0];
            event.setDomain(domain);
        }
        additionalFillData(event);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    private void trackFillFirstTimeFill() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Web Form Filled First Time");
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));
        additionalFillData(event);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, event);
    }

    /**
     * Completeness is the share of schema fields filled in the profile, as a whole percent: 10 of
     * 40 fields gives 10*100/40 = 25. The float cast keeps the fraction before rounding, so 2 of 3
     * gives 66.67 and rounds to 67, where integer division would give 66. A schema with zero
     * fields yields 0 instead of dividing by zero.
     */
    private void additionalFillData(AnalyticsEvent event) {
        int totalCountFields = mSchema.getTotalCountFields();
        int profileCountFields = mProfileStore.getProfileDataCount(mSchema);
        event.setProfileCompleteness(Math.round(totalCountFields > 0 ? ((float) profileCountFields * 100) / totalCountFields : 0));
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
    }

    /**
     * Static so callers can report the prompt without building an instance. The number goes into
     * the label, and no completeness or form count is attached.
     */
    public static void missingFieldsPrompt(Context context, int value) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Missing Fields Prompt");
        event.setLabel(Integer.toString(value));
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(context, event);
    }

    @Override
    public void sendEvent(int event, String... values) {
        switch (event) {
            case FillrFormApproveScreenAnalytics.initScreen:
                initScreen();
                break;
            case FillrFormApproveScreenAnalytics.trackSignUpFill:
                trackSignUpFill();
                break;
            case FillrFormApproveScreenAnalytics.trackFill:
                trackFill(values);
                break;
            case FillrFormApproveScreenAnalytics.trackFirstTimeFill:
                trackFillFirstTimeFill();
                break;
            // Unknown codes go to the base class with the code only; values are not forwarded.
            default:
                super.sendEvent(event);
                break;
        }
    }
}
