package com.belmelio.datarewards.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmelio.datarewards.R;

import galbeza.framework.activity.BaseActivity;

/**
 * Shows the page of the "supportUrl" extra, titled with the "ToolBarTitle" extra when given.
 */
public class SupportWeb extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_web);
        String title = getIntent().getStringExtra("ToolBarTitle");
        // Without a ToolBarTitle extra the screen uses the generic support title.
        setTitle(title != null ? title : getString(R.string.title_support));

        WebView webView = findViewById(R.id.webview);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The address comes only from the supportUrl extra. Callers such as RedeemedFragment pass
        // it only when it is non-empty.
        webView.loadUrl(getIntent().getStringExtra("supportUrl"));
    }
}
