/*
 * Builds the About screen's sections and publishes them through LiveData. Each requested file name
 * is mapped to a string resource holding JSON, which is parsed for Title, Content and Url into an
 * AboutSectionModel. The whole list is posted once, after the loop. aboutPageAnalyticsEvent
 * separately sends a screen-view analytics event.
 */
package com.quatalor.infopages;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutViewModel extends ViewModel {

    private MutableLiveData<List<AboutSectionModel>> infoPage;

    private String readInfoPageFromAsset(final Context context, String fileName) {
        String infoPage = null;

        // Only these five names are recognised; any other name yields null, and the caller skips
        // it.
        if ("about.json".equals(fileName)) {
            infoPage = context.getString(R.string.about_json);
        } else if ("privacy.json".equals(fileName)) {
            infoPage = context.getString(R.string.privacy_json);
        } else if ("terms.json".equals(fileName)) {
            infoPage = context.getString(R.string.terms_json);
        } else if ("security.json".equals(fileName)) {
            infoPage = context.getString(R.string.security_json);
        } else if ("partner_privacy.json".equals(fileName)) {
            infoPage = context.getString(R.string.partner_privacy_policy);
        }
        return infoPage;
    }

    /**
     * Created lazily, so observers and getPageInfoFromAssets share one LiveData instance.
     */
    MutableLiveData<List<AboutSectionModel>> getInfoPage() {
        if (infoPage == null) {
            infoPage = new MutableLiveData<>();
        }
        return infoPage;
    }


    void getPageInfoFromAssets(Context context, String[] filenames) {

        List<AboutSectionModel> models = new ArrayList<>();
        for (String file : filenames) {
            String pageinfoString = readInfoPageFromAsset(context, file);

            // Unknown names and blank resources are skipped, and no section is added for them.
            if (pageinfoString != null && pageinfoString.trim().length() > 0) {
                try {

                    JSONObject infoPage = new JSONObject(pageinfoString);

                    // getString throws if a key is missing, so that section is dropped and
                    // reported while the loop goes on to the next file.
                    String title = infoPage.getString("Title");
                    String description = infoPage.getString("Content");
                    String icon = infoPage.getString("Url");
                    models.add(new AboutSectionModel(title, description, icon));
                } catch (JSONException e) {
                    ErrorReportHandler.reportException(e);
                    e.printStackTrace();
                }
            }
        }
        // setValue has to run on the main thread; the list is posted even when it is empty, so
        // observers always get a value.
        getInfoPage().setValue(models);
    }

    public void aboutPageAnalyticsEvent(Context context) {

        AnalyticsEvent ev = new AnalyticsEvent();
        ev.setScreen("About Screen");
        ev.setCategory("SCREEN_VIEW");
        // Tags the event with the build's version name.
        ev.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(context, ev);

    }
}
