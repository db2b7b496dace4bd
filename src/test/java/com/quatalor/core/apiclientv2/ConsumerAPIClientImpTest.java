/*
 * Drives the API client against a local stub server and checks what reaches its listener: page
 * field mappings, grouping of mapped fields into schema elements, silence toward a listener that
 * refuses callbacks, and a place search followed by place details. Every request goes through the
 * Repository, and await pumps the main looper until the listener holds an answer.
 */
package com.quatalor.core.apiclientv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.quatalor.browsersdk.model.FillrMappedField;
import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.browsersdk.model.FillrMappingProcessor;
import com.quatalor.browsersdk.model.FillrMappingsHelper;
import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.model.FillrAddressComponentList;
import com.quatalor.core.model.FillrAddressQueryResultList;
import com.quatalor.core.model.ModelBase;
import com.quatalor.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import net.nordedex.schema.Element;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsumerAPIClientImpTest {

    /**
     * A format string: the field JSON objects are spliced into the fields array, while the domain
     * stays fixed.
     */
    private static final String PAGE = "{\"fields\":[%s],\"location\":{\"domain\":\"shop.test\"}}";
    private static final String FIRST_NAME = "{\"name\":\"first_name\",\"id\":\"fname\",\"label\":\"First name\",\"autocomplete\":\"given-name\"}";
    private static final String EMAIL = "{\"name\":\"email\",\"id\":\"email\",\"label\":\"Email\",\"autocomplete\":\"email\"}";
    private static final String POSTCODE = "{\"name\":\"zip\",\"id\":\"postcode\",\"label\":\"Postcode\",\"autocomplete\":\"postal-code\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private final Repository repository = new Repository(new ConsumerAPIClientImp(listener));
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The property points requests at the stub; it is cleared after each test so no later test
        // inherits it.
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void pageFieldsComeBackMappedAndGroupIntoElements() throws Exception {
        // Three fields go out in one request, and their params come back in the same order, each a
        // schema path without indices.
        ModelBase data = requestMappings("dev-key", FIRST_NAME + "," + EMAIL + "," + POSTCODE);

        List<String> params = new ArrayList<>();
        for (FillrMappedField field : ((FillrMappedFields) data).getFields()) {
            params.add(field.getParam());
        }
        assertEquals(Arrays.asList("PersonalDetails.FirstName", "ContactDetails.Emails.Email.Address",
                "AddressDetails.Address.PostalCode"), params);

        // The email and postcode group under their parent elements, Email and Address, while the
        // first name keeps its own key; the grouped Email carries index 0 in its path key.
        LinkedHashMap<String, Element> elements = new FillrMappingProcessor(context, (FillrMappedFields) data).groupFieldsIntoElements(false);
        assertEquals(new HashSet<>(Arrays.asList("PersonalDetails.FirstName", "ContactDetails.Emails.Email", "AddressDetails.Address")),
                elements.keySet());
        assertEquals("ContactDetails.Emails.Email[0]", elements.get("ContactDetails.Emails.Email").getPathKey());
    }

    @Test
    public void nothingReachesAnInactiveListener() throws Exception {
        // onBeforeAPICallback now returns false, and neither an error nor a progress start may
        // reach the listener.
        listener.active = false;
        requestMappings("dev-key", FIRST_NAME);
        assertNull(listener.error);
        assertEquals(0, listener.starts);
    }

    @Test
    public void placeFoundBySearchHasItsDetails() throws Exception {
        repository.searchForPlaceByQuery("searching", 3, "12 King Street, Sydney NSW 2000", null);
        // The first result's place id feeds the details request, so the two calls run in order,
        // each awaited.
        String placeId = ((FillrAddressQueryResultList) await()).getAddressQueryResultList().get(0).getPlaceId();

        repository.getPlaceDetails("details", 4, placeId, null);
        FillrAddressComponentList details = (FillrAddressComponentList) await();
        // The stub's answer puts the route second among five components.
        assertEquals("route", details.getComponentList().get(1).getTypes().get(0));
        assertEquals("King Street", details.getComponentList().get(1).getLongName());
        assertEquals(5, details.getComponentList().size());
    }

    /**
     * Builds a mapping request for the given fields and key, marks it as a fill flow, sends it and
     * waits for the answer.
     */
    private ModelBase requestMappings(String devKey, String fields) throws Exception {
        JSONObject request = new FillrMappingsHelper(context).buildRequest(context, String.format(PAGE, fields), null,
                "8.7.9", devKey, "secret", false);
        request.put("flow", FillrMappedFields.MappingsFlow.FILL.getDesc());
        repository.getMappingFields("getting mapping data", 1, request, context);
        return await();
    }

    /**
     * Runs the main looper until the call ends (data or error; for an inactive listener, until both
     * callbacks were refused), and returns the data.
     */
    private ModelBase await() {
        // A ten-second uptime limit ends the loop with a failed assertion rather than hanging the
        // test.
        long end = SystemClock.uptimeMillis() + 10000;
        // Results from an earlier call are cleared, so the loop waits for this call's own answer.
        listener.data = null;
        listener.error = null;
        listener.asked = 0;
        while (listener.data == null && listener.error == null && (listener.active || listener.asked < 2)) {
            assertTrue("no answer", SystemClock.uptimeMillis() < end);
            // Runs the tasks posted to the main looper so queued callbacks can reach the listener,
            // then yields to let background work go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return listener.data;
    }

    /**
     * Records what the client delivers: the latest data or error, progress starts, and how often
     * the client asked whether to call back, which active answers.
     */
    private static class Listener implements ConsumerAPIClientListener {
        boolean active = true;
        int asked;
        int starts;
        ModelBase data;
        ConsumerClientException error;

        public void onConsumerAPILog(int requestID, String log) {
        }

        public void onConsumerAPICallProgressStart(int requestID, String message) {
            starts++;
        }

        public void onConsumerAPICallProgressEnd(int requestID, ConsumerAPIResponse response) {
        }

        public void onConsumerAPIError(int requestID, APIEndpoint endpoint, ConsumerClientException exception) {
            error = exception;
        }

        public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel) {
            data = dataModel;
        }

        public boolean onBeforeAPICallback() {
            asked++;
            return active;
        }
    }
}
