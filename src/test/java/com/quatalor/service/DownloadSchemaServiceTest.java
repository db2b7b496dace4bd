/*
 * Runs DownloadSchemaService against local HTTP servers and checks the schema file, stored ETag,
 * schema language and version that result. The test registers itself on the default EventBus in
 * setUp and queues every String event it receives; runService waits up to 20 seconds for
 * "SchemaDownloaded". setUp and tearDown also start and stop a StubServer, and set and clear the
 * schema server property.
 */
package com.quatalor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import net.nordedex.Singletons;
import net.nordedex.preferences.AuthenticationStore_;
import net.nordedex.schema.Schema_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadSchemaServiceTest {

    private StubServer server;
    /**
     * A LinkedBlockingQueue lets the test thread block in poll until an event delivered from
     * another thread arrives.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * EventBus delivers every posted String here; tearDown unregisters, so later tests do not feed
     * this queue.
     */
    @Subscribe
    public void onMessage(String event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = StubServer.start(0);
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, server.getUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(FillrSchemaConfig.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void downloadsTheSchemaThenGetsNotModified() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getFileStreamPath(FillrSchemaConfig.schema.getFileName());

        runService();
        assertTrue(file.exists());
        String etag = AuthenticationStore_.getInstance_(context).xsdETag();
        // ETag values are quoted strings in HTTP, so a stored one begins with a quote mark.
        assertTrue(etag.startsWith("\""));
        assertEquals("en", new AppPreferenceStore(context).getSchemaLanguage());
        assertEquals("5.0", Schema_.getInstance_(context).getVersion());

        // With the stored ETag the server answers 304, so the (deleted) file is not written again.
        assertTrue(file.delete());
        runService();
        // The file stays deleted, so the second run wrote nothing, and the stored ETag is
        // unchanged.
        assertFalse(file.exists());
        assertEquals(etag, AuthenticationStore_.getInstance_(context).xsdETag());
    }

    @Test
    public void anIncompleteSchemaKeepsNoETag() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This server replaces the StubServer for this test by overriding the property set in
        // setUp. It answers every path with a schema that is cut off mid-element and carries the
        // ETag "cut".
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            byte[] body = "<xs:schema>\n  <xs:element name=\"PersonalDetails\">".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("ETag", "\"cut\"");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // The port comes from the bound address, because port 0 asked the system for any free one.
        System.setProperty(FillrSchemaConfig.SERVER_PROPERTY, "http://127.0.0.1:" + host.getAddress().getPort());
        try {
            DownloadSchemaService service = Robolectric.buildService(DownloadSchemaService.class).create().startCommand(0, 1).get();
            long end = System.currentTimeMillis() + 20000;
            // No event is expected here, so the loop polls isStoppedBySelf in 50 ms steps and
            // fails after 20 seconds.
            while (!shadowOf(service).isStoppedBySelf()) {
                assertTrue("download did not end", System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        } finally {
            host.stop(0);
        }
        // The cut-off body must leave no "cut" ETag stored and must post no event.
        assertNotEquals("\"cut\"", AuthenticationStore_.getInstance_(context).xsdETag());
        assertTrue(events.isEmpty());
    }

    private void runService() throws InterruptedException {
        Robolectric.buildService(DownloadSchemaService.class).create().startCommand(0, 1);
        // poll returns null after 20 seconds without an event, which fails the equality check.
        assertEquals("SchemaDownloaded", events.poll(20, TimeUnit.SECONDS));
    }
}
