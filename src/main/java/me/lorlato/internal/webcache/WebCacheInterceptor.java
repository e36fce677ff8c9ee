/*
 * Lets a WebView serve responses from an HTTP cache. Each request is reopened through a shared
 * connector that asks for a cached copy only, and the cached body becomes the WebView's response.
 * A missing connector, a failure or a missing content type all return null, so the WebView fetches
 * the URL itself.
 */
package me.lorlato.internal.webcache;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import me.lorlato.internal.http.CacheConnector;

public class WebCacheInterceptor extends BaseWebViewClient {
    /**
     * Static, so one call to setConnector affects every instance; until it is called, nothing is
     * intercepted.
     */
    private static CacheConnector connector;

    public static void setConnector(CacheConnector connector) {
        WebCacheInterceptor.connector = connector;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if(connector != null) {
            try {
                HttpURLConnection urlConnection = connector.open(new URL(url));
                // only-if-cached asks for a stored response and forbids going to the network for
                // it.
                urlConnection.addRequestProperty("Cache-Control", "only-if-cached");
                urlConnection.connect();

                InputStream data = urlConnection.getInputStream();
                if(urlConnection.getContentType() == null) {
                    // A copy with no content type is not served: WebView loads the URL itself.
                    data.close();
                    return null;
                }
                // For "text/html; charset=ISO-8859-1" this gives mime type "text/html" and charset
                // "ISO-8859-1". For "image/png" the array has one entry, so the charset stays
                // utf-8.
                String contentType[] = urlConnection.getContentType().split("; charset=");
                String charset = "utf-8";
                if(contentType.length >=2)
                    charset = contentType[1];
                String mimeType = contentType[0];

                response = new WebResourceResponse(mimeType, charset, data);
            } catch(MalformedURLException e) {
                /* Do nothing */
            } catch(IOException ignore) {
            }
        }
        return response;
    }
}
