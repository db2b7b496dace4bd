/*
 * Declares callbacks for consumer API calls, keyed by requestID: log text, progress start and end,
 * errors, and parsed data models tagged with their APIEndpoint.
 */
package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

/**
 * Listener for consumer api client calls.
 */
public interface ConsumerAPIClientListener {

	public void onConsumerAPILog(int requestID, String log);
	public void onConsumerAPICallProgressStart(int requestID, String message);
	public void onConsumerAPICallProgressEnd(int requestID, ConsumerAPIResponse response);
	public void onConsumerAPIError(int requestID, APIEndpoint endpoint, ConsumerClientException exception);
	public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel);
	/**
	 * This is the only callback that returns a value, and the only one without a requestID.
	 */
	public boolean onBeforeAPICallback();
}
