package com.quatalor.core;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.browsersdk.Fillr;

/**
 * The build environments, each with its own analytics ids. The active one is fixed by env.
 */
public enum FillrEnv {
	PROD(true,"UA-00000000-1","UA-00000000-2",false),
	QA(true,"UA-00000000-3","UA-00000000-4",true),	
	DEV(true,"UA-00000000-3","UA-00000000-4",true);

	public static final String GOOGLE_MAPS_API = "https://maps.googleapis.com/maps/api";
	
	private String mBaseUrl = "https://api.autocomplete.example",
			mCacheUrl = "https://cache.autocomplete.example";
	private final String mSandboxUrl = "https://sandbox.autocomplete.example";
	private boolean isTracking = false;
	private String mUAFillrApp = null;
    private String mUABrowserSDK = null;
	private boolean isInternalRequest = true;

	/**
	 * The trackCritical argument is stored as isInternalRequest.
	 */
	FillrEnv(boolean track, String fillrAppId, String browserAppId, boolean trackCritical)  {
		isTracking = track;
		mUAFillrApp = fillrAppId;
        mUABrowserSDK = browserAppId;
		isInternalRequest = trackCritical;
	}
	
	public boolean getTrackingStatus() {return isTracking;}
	
	public boolean isInternalRequest() {
		return isInternalRequest;
	}
	
	public String getUAFillrApp () {return mUAFillrApp;}

    public String getUABrowserSDK () {return mUABrowserSDK;}

	public String getBaseUrl() {
		return getBaseUrl(false);
	}

	/**
	 * Returns the base URL, using the cache URL when requested and the mapping cache is enabled.
	 * The system property FillrSchemaConfig.SERVER_PROPERTY, when set, stands in for each host.
	 * @return the base URL
	 */
	public String getBaseUrl(boolean useItCache) {
		/* Use the sandbox api if enabled. We are not caching requests for the sandbox mode */
		if (Fillr.getInstance() != null && Fillr.getInstance().isUseSandboxApi()) { return System.getProperty(FillrSchemaConfig.SERVER_PROPERTY, mSandboxUrl); }

		/* Check if we should use the cache API url for this request */
		if (useItCache && FeatureToggleManagerImp.getInstance().isMappingCacheEnabled()) { return System.getProperty(FillrSchemaConfig.SERVER_PROPERTY, mCacheUrl); }

		// Sandbox mode always takes priority over the cache. This URL is used when sandbox is off
		// and either no cache was asked for or the mapping cache toggle is off.
		return System.getProperty(FillrSchemaConfig.SERVER_PROPERTY, mBaseUrl);
	}

	/**
	 * Fixed to PROD, so every caller gets PROD's ids and flags.
	 */
	public static final FillrEnv env = PROD;

    /**
     * Always returns false.
     */
    public static boolean isRakuten() {
        return false;
    }
}
