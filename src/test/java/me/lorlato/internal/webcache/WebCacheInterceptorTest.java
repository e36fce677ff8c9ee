/*
 * Tests WebCacheInterceptor.shouldInterceptRequest against a local HTTP server. With no connector
 * set, or when the fetched copy has no Content-Type, it returns null so that WebView loads the
 * page itself. Otherwise it returns the copy with the mime type and charset split from the header,
 * and utf-8 when the header names no charset. The connector is static, so tearDown clears it for
 * the next test.
 */
package me.lorlato.internal.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import me.lorlato.internal.http.CacheConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebCacheInterceptorTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port and backlog 0 means the system default; tests read the actual
        // port from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only .html names a charset; .txt gets text/plain without one, to show the utf-8
            // default.
            String type = path.endsWith(".html") ? "text/html; charset=iso-8859-1" : "text/plain";
            byte[] body = "cached".getBytes(StandardCharsets.ISO_8859_1);
            // .bin responses get no Content-Type header at all.
            if (!path.endsWith(".bin"))
                exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        WebCacheInterceptor.setConnector(null);
        server.stop(0);
    }

    @Test
    public void servesTheConnectorsCopyWithItsMimeTypeAndCharsetElseLetsWebViewLoad() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebCacheInterceptor interceptor = new WebCacheInterceptor();
        // No connector is set yet, so the interceptor declines and WebView would load it; the view
        // argument is null in these calls.
        assertNull(interceptor.shouldInterceptRequest(null, base + "/page.html"));

        WebCacheInterceptor.setConnector(new CacheConnector());
        WebResourceResponse page = interceptor.shouldInterceptRequest(null, base + "/page.html");
        assertEquals("text/html", page.getMimeType());
        // "text/html; charset=iso-8859-1" gives mime type "text/html" and encoding "iso-8859-1".
        assertEquals("iso-8859-1", page.getEncoding());
        assertEquals("cached", new String(page.getData().readAllBytes(), StandardCharsets.ISO_8859_1));
        WebResourceResponse text = interceptor.shouldInterceptRequest(null, base + "/notes.txt");
        assertEquals("text/plain", text.getMimeType());
        // No charset in the header, so the encoding defaults to "utf-8".
        assertEquals("utf-8", text.getEncoding());
    }

    @Test
    public void aCopyWithoutContentTypeLetsWebViewLoad() throws Exception {
        WebCacheInterceptor.setConnector(new CacheConnector());
        // The .bin copy has no Content-Type, so null is expected even with a connector set.
        assertNull(new WebCacheInterceptor().shouldInterceptRequest(null,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin"));
    }
}
