/*
 * Declares the requests a consumer API client accepts. Every method returns void and takes a
 * message plus a requestID, so no result comes back from the call itself. The other inputs are
 * JSON request params, an app Context, a schema Element, a place ID or a search query.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;

import net.nordedex.schema.Element;

import org.json.JSONObject;

/**
 * Interface for the consumer api client.
 */
public interface ConsumerAPIClient {

	public void getAffiliateLink(String message, int requestID, JSONObject requestParams);

	void sendPageEvent(String message, int requestID, JSONObject requestParams);

	void sendFillPerformanceStat(String message, int requestID, JSONObject requestParams);

	public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context);

	/**
	 * Each getMappingFields overload adds one argument to the one before it: a type string here,
	 * then a useCache flag.
	 */
	public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context, String type);

	public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context, String type, boolean useCache);

	void parseAddressToParams(String message, int requestID, JSONObject requestParams, Element element, String type);

	void parseAddressToParams(String message, int requestID, JSONObject requestParams, Element element);

	void getPlaceDetails(String message, int requestID, String placeId, Element element);

	void searchForPlaceByQuery(String message, int requestID, String searchQuery, Element element);
}
