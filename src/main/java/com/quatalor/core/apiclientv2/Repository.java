package com.quatalor.core.apiclientv2;

import android.content.Context;

import net.nordedex.schema.Element;

import org.json.JSONObject;

/**
 * Thin facade: every method forwards its arguments unchanged to the ConsumerAPIClient given at
 * construction. All methods return void, so results come back however that client delivers them.
 */
public class Repository {

    ConsumerAPIClient consumerAPIClient;

    /**
     * The client is not checked here; a null client fails with NullPointerException on the first
     * call.
     */
    public Repository(ConsumerAPIClient consumerAPIClient) {
        this.consumerAPIClient = consumerAPIClient;
    }


    public void getMappingFields(final String apiKey, final int environment, final JSONObject manifest, final Context context)
    {
        this.consumerAPIClient.getMappingFields(apiKey, environment, manifest, context);
    }


    public void getMappingFields(final String apiKey, final int environment, final JSONObject manifest, final Context context, final String unifiedFormId)
    {
        this.consumerAPIClient.getMappingFields(apiKey, environment, manifest, context, unifiedFormId);
    }

    /**
     * isRetry is passed through as given; this class does no retrying itself.
     */
    public void getMappingFields(final String apiKey, final int environment, final JSONObject manifest, final Context context, final String unifiedFormId, final boolean isRetry)
    {
        this.consumerAPIClient.getMappingFields(apiKey, environment, manifest, context, unifiedFormId, isRetry);
    }



    public void sendFillPerformanceStat(final String apiKey, final int environment, final JSONObject storedCycleArray)
    {
        this.consumerAPIClient.sendFillPerformanceStat(apiKey, environment, storedCycleArray);
    }

    public void getPlaceDetails(final String apiKey, final int environment, final String placeId, final Element element)
    {
        this.consumerAPIClient.getPlaceDetails(apiKey, environment, placeId, element);
    }

    public void searchForPlaceByQuery(final String apiKey, final int environment, final String query, final Element element)
    {
        this.consumerAPIClient.searchForPlaceByQuery(apiKey, environment, query, element);
    }

    public void parseAddressToParams(final String apiKey, final int environment, final JSONObject parameters, final Element element)
    {
        this.consumerAPIClient.parseAddressToParams(apiKey, environment, parameters, element);
    }


    /**
     * Same as the four-argument overload, with the form id passed on as well.
     */
    public void parseAddressToParams(final String apiKey, final int environment, final JSONObject parameters, final Element element, final String unifiedformId)
    {
        this.consumerAPIClient.parseAddressToParams(apiKey, environment, parameters,element, unifiedformId);

    }




}
