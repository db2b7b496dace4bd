package com.quatalor.core.analytics;

import android.util.Log;

import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrIntentBuilder;

public class FillrAnalyticsServiceBuilder {
	private static final String LOGTAG = "FillrAnalytics";

    /** Builds an analytics tracking client for our internal fillr analytics.
     * Note that the developer key is taken from the static instance of Fillr.
     * @deprecated use {@link #build(Fillr)}
     * */

	@Deprecated
	public static FillrAnalyticsService build() {
		// Without a Fillr instance or a parent activity, this falls back to a service created with
		// a null key and package.
		Fillr fillr = Fillr.getInstance();

		if(fillr != null && fillr.getParentActivity() != null){

			FillrIntentBuilder intentBuilder = fillr.getIntentBuilder();

			return FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intentBuilder.getFillrCorePackageName());
		} else {
			Log.w(LOGTAG, "Unable to find a devKey or packageName when building the Analytics service!");

			return FillrAnalyticsService.getInstance(null, null);
		}
	}
    /** Builds an analytics tracking client for our internal fillr analytics.
     * To remove reliance on the static instance of Fillr, the fillr singleton used must be passed as an argument.
     * */

	public static FillrAnalyticsService build(Fillr fillr){
		if(fillr != null && fillr.getParentActivity() != null){

			FillrIntentBuilder intentBuilder = fillr.getIntentBuilder();

			return FillrAnalyticsService.getInstance(fillr.getDeveloperKey(), intentBuilder.getFillrCorePackageName());
		} else {
			// The fallback reads the static Fillr instance, so it may still produce a null key and
			// package.
			return FillrAnalyticsServiceBuilder.build();
		}
	}

	/** Builds an analytics tracking client for our internal fillr analytics.
	 * To remove reliance on the static instance of Fillr, the developer key and package name must be passed as arguments.
	 * */
	public static FillrAnalyticsService build(String devKey, String packageName){

		// If either value is null or empty, this goes through build(Fillr) with the static
		// instance. Both must be non-empty to be used as given.
		if(FillrAnalyticsServiceBuilder.empty(packageName) || FillrAnalyticsServiceBuilder.empty(devKey)){
			return FillrAnalyticsServiceBuilder.build(Fillr.getInstance());
		} else {
			return FillrAnalyticsService.getInstance(devKey, packageName);
		}
	}

	private static boolean empty(String str) {
		// Strings containing only whitespace count as non-empty.
		return str == null || "".equals(str);
	}
}
