package com.lanrolin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a notification's link (extra "URL") in a WebView, under a toolbar titled with its message.
 */
public class Activity_Url extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the toolbar becomes the action bar, which then shows that title.
        setTitle(getIntent().getStringExtra("message"));
        setContentView(R.layout.activity_url);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Links and redirects stay in this view
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
