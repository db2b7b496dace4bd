/*
 * Base for screen analytics that holds a context; the default sendEvent only logs an error under
 * the subclass name and sends nothing.
 */
package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

abstract public class FillrScreenBaseAnalytics {
	protected Context mContext = null;
	
	public FillrScreenBaseAnalytics(Context context) {
		mContext = context;
	}
	
	public void sendEvent(int event, String... args) {
		Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
	}
}
