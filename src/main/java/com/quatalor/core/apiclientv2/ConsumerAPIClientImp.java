/*
 * Turns each request of the consumer API into one HTTP call and hands the parsed answer back to
 * the listener. The public methods pick an endpoint and build the params, then post or get builds
 * the full URL and passes it to call. call posts the start callbacks, runs send on the shared
 * executor, checks the status, and builds the model with createModel. It then posts the end
 * callbacks, and every callback goes through deliver and the main-thread handler. The executor is
 * shared by all instances, while each instance holds its own listener and handler.
 */
package com.quatalor.core.apiclientv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.core.FillrEnv;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.model.FillrAddressComponentList;
import com.quatalor.core.model.FillrAddressParseComponentList;
import com.quatalor.core.model.FillrAddressQueryResultList;
import com.quatalor.core.model.FillrApiResult;
import com.quatalor.core.model.FillrPerformanceStatsResponse;
import com.quatalor.core.model.ModelBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.nordedex.schema.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumer API client over HttpURLConnection. Each call runs on a background thread; its
 * answer reaches the listener on the main thread, and only while onBeforeAPICallback returns
 * true. The first argument of each call is the progress text given to
 * onConsumerAPICallProgressStart, the second the request id every callback carries. A failed call
 * reaches onConsumerAPIError as a ConsumerClientException with the HTTP code (0 when there was no
 * answer) and the first of the answer's "errors", or its body.
 */
public class ConsumerAPIClientImp implements ConsumerAPIClient {

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase may take up
     * to ten seconds before an IOException ends the call.
     */
    private static final int TIME_OUT = 10000;
    /**
     * withElement stores the element under this key, and the place and address models read it back
     * with the same literal, so both must change together.
     */
    private static final String PROFILE_ELEMENT = "profile_element";
    /**
     * Static, so every client shares it; a cached pool starts a new thread when none is idle and
     * reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Gets every callback of every call; its onBeforeAPICallback decides, at delivery time,
     * whether it hears anything at all.
     */
    private final ConsumerAPIClientListener mListener;
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread made the call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Touches no Context, so a service can build it in its own constructor.
     */
    public ConsumerAPIClientImp(ConsumerAPIClientListener listener) {
        mListener = listener;
    }

    /**
     * Empty params and no cache; createModel's default case turns the answer into a FillrApiResult
     * holding the raw body.
     */
    @Override
    public void getAffiliateLink(String message, int requestID, JSONObject requestParams) {
        post(message, requestID, APIEndpoint.AFFILIATE_LINK, requestParams, new ConsumerAPIClientParams(), false);
    }

    @Override
    public void sendPageEvent(String message, int requestID, JSONObject requestParams) {
        post(message, requestID, APIEndpoint.PAGE_EVENT, requestParams, new ConsumerAPIClientParams(), false);
    }

    /**
     * The answer becomes a FillrPerformanceStatsResponse in createModel.
     */
    @Override
    public void sendFillPerformanceStat(String message, int requestID, JSONObject requestParams) {
        post(message, requestID, APIEndpoint.FILL_PERFORMANCE_STAT, requestParams, new ConsumerAPIClientParams(), false);
    }

    /**
     * A null type, and the five-argument overload turns on the cache.
     */
    @Override
    public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context) {
        getMappingFields(message, requestID, requestParams, context, null);
    }

    @Override
    public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context, String type) {
        getMappingFields(message, requestID, requestParams, context, type, true);
    }

    /**
     * With useCache, the request goes to the mapping cache host when its toggle is on, and the
     * answer is marked as cached. The type is not sent.
     */
    @Override
    public void getMappingFields(String message, int requestID, JSONObject requestParams, Context context, String type, boolean useCache) {
        // The Context is not used either; the answer is parsed into FillrMappedFields.
        post(message, requestID, APIEndpoint.MAPPINGS, requestParams, new ConsumerAPIClientParams(), useCache);
    }

    /**
     * The type is dropped and the call is the same as the four-argument form.
     */
    @Override
    public void parseAddressToParams(String message, int requestID, JSONObject requestParams, Element element, String type) {
        parseAddressToParams(message, requestID, requestParams, element);
    }

    @Override
    public void parseAddressToParams(String message, int requestID, JSONObject requestParams, Element element) {
        // The element rides along in the params, so the parsed model can hand back the address the
        // answer belongs to.
        post(message, requestID, APIEndpoint.ADDRESS_PARSE, requestParams, withElement(element), false);
    }

    /**
     * A GET to the maps endpoint; the place id is URL-encoded and null becomes an empty value.
     */
    @Override
    public void getPlaceDetails(String message, int requestID, String placeId, Element element) {
        get(message, requestID, APIEndpoint.PLACE_DETAILS, "placeid=" + encode(placeId), withElement(element));
    }

    @Override
    public void searchForPlaceByQuery(String message, int requestID, String searchQuery, Element element) {
        get(message, requestID, APIEndpoint.PLACE_SEARCH, "input=" + encode(searchQuery), withElement(element));
    }

    /**
     * Fresh params for each call, so the element of one request never reaches another request's
     * model.
     */
    private static ConsumerAPIClientParams withElement(Element element) {
        ConsumerAPIClientParams params = new ConsumerAPIClientParams();
        params.putSpecialParamModelObj(PROFILE_ELEMENT, element);
        return params;
    }

    /**
     * Form encoding, so "a b&c" gives "a+b%26c".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body must not be null. Any body, even "{}", makes send use POST.
     */
    private void post(String message, int requestID, APIEndpoint endpoint, JSONObject body, ConsumerAPIClientParams params, boolean useCache) {
        String baseUrl = FillrEnv.env.getBaseUrl(useCache);
        // cached is true only when the host chosen with useCache differs from the plain host, so
        // useCache false always gives false.
        boolean cached = !baseUrl.equals(FillrEnv.env.getBaseUrl(false));
        call(message, requestID, endpoint, baseUrl + endpoint.getPath(), body.toString(), params, cached);
    }

    private void get(String message, int requestID, APIEndpoint endpoint, String query, ConsumerAPIClientParams params) {
        // When this system property is set, the maps URL keeps only its path and that path goes
        // under the given server; otherwise the maps URL is used as it is.
        String server = System.getProperty(FillrSchemaConfig.SERVER_PROPERTY);
        String mapsApi = server == null ? FillrEnv.GOOGLE_MAPS_API : server + URI.create(FillrEnv.GOOGLE_MAPS_API).getPath();
        // A null body makes send use GET, and answers from the maps API are never marked as
        // cached.
        call(message, requestID, endpoint, mapsApi + endpoint.getPath() + "?" + query, null, params, false);
    }

    private void call(final String message, final int requestID, final APIEndpoint endpoint, final String url,
                      final String body, final ConsumerAPIClientParams params, final boolean cached) {
        // This is posted before the job is queued, and the handler runs posts in order, so the
        // start callbacks always come before the end callbacks of the same call.
        deliver(new Runnable() {
            public void run() {
                mListener.onConsumerAPICallProgressStart(requestID, message);
                mListener.onConsumerAPILog(requestID, (body == null ? "GET " : "POST ") + url);
            }
        });
        EXECUTOR.execute(new Runnable() {
            public void run() {
                ConsumerAPIResponse response = null;
                ModelBase model = null;
                ConsumerClientException error = null;
                try {
                    response = send(url, body);
                    // Only 2xx counts as success: 204 gives 2 and succeeds, while 304 gives 3 and
                    // 404 gives 4, which become errors carrying that code.
                    if (response.getResponseCode() / 100 != 2) {
                        error = new ConsumerClientException(response.getResponseCode(), errorMessage(response.getBody()));
                    } else {
                        // A JSONException thrown here, for example on a 200 whose body is not the
                        // expected JSON, is caught below and keeps the 200 code.
                        model = createModel(endpoint, response.getBody(), params);
                        model.setCachedResponse(cached);
                    }
                } catch (IOException | JSONException e) {
                    // A null response means send threw before any status arrived, so the code is
                    // 0.
                    error = new ConsumerClientException(response == null ? 0 : response.getResponseCode(), e.getMessage());
                }
                final ConsumerAPIResponse finalResponse = response;
                final ModelBase finalModel = model;
                final ConsumerClientException finalError = error;
                // onConsumerAPICallProgressEnd always comes first, then exactly one of error or
                // data.
                deliver(new Runnable() {
                    public void run() {
                        mListener.onConsumerAPICallProgressEnd(requestID, finalResponse);
                        if (finalError != null) {
                            mListener.onConsumerAPIError(requestID, endpoint, finalError);
                        } else {
                            mListener.onConsumerAPIData(requestID, endpoint, finalModel);
                        }
                    }
                });
            }
        });
    }

    /**
     * The check runs on the main thread when the callback is due, not when it is posted; a
     * BaseFragment that was detached meanwhile gets nothing.
     */
    private void deliver(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (mListener.onBeforeAPICallback()) {
                    callback.run();
                }
            }
        });
    }

    private static ConsumerAPIResponse send(String url, String body) throws IOException {
        // With no body the connection keeps its default method, GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // This sends the request and waits for the status; the bytes of a POST were written
            // just before.
            int code = connection.getResponseCode();
            // For 400 and above the body comes from the error stream, which can be null when the
            // server sent none; the body then stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            // The bytes are decoded as UTF-8, whatever charset the server declared.
            return new ConsumerAPIResponse(code, text.toString("UTF-8"));
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
    }

    /**
     * {"errors":["Bad key","x"]} gives "Bad key"; an empty errors array, a missing array, or a
     * body that is not JSON gives the body itself.
     */
    private static String errorMessage(String body) {
        try {
            JSONArray errors = new JSONObject(body).optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                return errors.getString(0);
            }
        } catch (JSONException e) {
            // not JSON: the body itself is the message
        }
        return body;
    }

    /**
     * AFFILIATE_LINK and PAGE_EVENT reach the default case, which does not parse the body, so any
     * success body is accepted for them.
     */
    private static ModelBase createModel(APIEndpoint endpoint, String body, ConsumerAPIClientParams params) throws JSONException {
        switch (endpoint) {
            case MAPPINGS:
                return new FillrMappedFields(new JSONObject(body), params);
            case FILL_PERFORMANCE_STAT:
                return new FillrPerformanceStatsResponse(new JSONObject(body), params);
            case ADDRESS_PARSE:
                return new FillrAddressParseComponentList(new JSONObject(body), params);
            case PLACE_DETAILS:
                return new FillrAddressComponentList(new JSONObject(body), params);
            case PLACE_SEARCH:
                return new FillrAddressQueryResultList(new JSONObject(body), params);
            default:
                return new FillrApiResult(body);
        }
    }
}
