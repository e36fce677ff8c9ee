// Stand-in for the Kiip SDK's internal BaseWebViewClient (ad service): a plain WebViewClient.
package me.lorlato.internal.webcache;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
