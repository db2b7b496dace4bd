/*
 * Thin pass-through that forwards each call, with its arguments unchanged, to the
 * ConsumerAPIClient given at construction, adding no logic, caching or threading of its own. Every
 * method returns void, so any result comes from what the client does with the message and
 * requestID, not from this class.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;

import net.nordedex.schema.Element;

import org.json.JSONObject;

public class Repository {

    /**
     * Package-private and not final, so code in the same package can swap the client after
     * construction; a null client makes every call throw NullPointerException.
     */
    ConsumerAPIClient consumerAPIClient;

    public Repository(ConsumerAPIClient consumerAPIClient) {
        this.consumerAPIClient = consumerAPIClient;
    }


    /**
     * Each getMappingFields overload calls the client overload with the same parameters, so how a
     * missing unifiedFormId or isRetry is treated is decided by the client.
     */
    public void getMappingFields(final String message, final int requestID, final JSONObject manifest, final Context context)
    {
        this.consumerAPIClient.getMappingFields(message, requestID, manifest, context);
    }


    public void getMappingFields(final String message, final int requestID, final JSONObject manifest, final Context context, final String unifiedFormId)
    {
        this.consumerAPIClient.getMappingFields(message, requestID, manifest, context, unifiedFormId);
    }

    public void getMappingFields(final String message, final int requestID, final JSONObject manifest, final Context context, final String unifiedFormId, final boolean isRetry)
    {
        this.consumerAPIClient.getMappingFields(message, requestID, manifest, context, unifiedFormId, isRetry);
    }



    public void sendFillPerformanceStat(final String message, final int requestID, final JSONObject storedCycleArray)
    {
        this.consumerAPIClient.sendFillPerformanceStat(message, requestID, storedCycleArray);
    }

    public void getPlaceDetails(final String message, final int requestID, final String placeId, final Element element)
    {
        this.consumerAPIClient.getPlaceDetails(message, requestID, placeId, element);
    }

    public void searchForPlaceByQuery(final String message, final int requestID, final String query, final Element element)
    {
        this.consumerAPIClient.searchForPlaceByQuery(message, requestID, query, element);
    }

    /**
     * The two parseAddressToParams overloads differ only in the optional unifiedformId, which is
     * forwarded as given.
     */
    public void parseAddressToParams(final String message, final int requestID, final JSONObject parameters, final Element element)
    {
        this.consumerAPIClient.parseAddressToParams(message, requestID, parameters, element);
    }


    public void parseAddressToParams(final String message, final int requestID, final JSONObject parameters, final Element element, final String unifiedformId)
    {
        this.consumerAPIClient.parseAddressToParams(message, requestID, parameters,element, unifiedformId);

    }




}
