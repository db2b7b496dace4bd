package com.quatalor.core.apiclientv2;

/**
 * The raw HTTP answer of a call, given to onConsumerAPICallProgressEnd.
 */
public class ConsumerAPIResponse {

    private final int mResponseCode;
    private final String mBody;

    public ConsumerAPIResponse(int responseCode, String body) {
        mResponseCode = responseCode;
        mBody = body;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getBody() {
        return mBody;
    }
}
