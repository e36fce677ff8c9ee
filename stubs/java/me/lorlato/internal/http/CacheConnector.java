// Stand-in for the Kiip SDK's internal CacheConnector (ad service): opens plain URL connections.
package me.lorlato.internal.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheConnector {

    public HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
