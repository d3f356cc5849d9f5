/*
 * Displays a web page inside the app. It reads the url, title and optional post body from the
 * starting intent, and shows the progress bar and status text. It then creates a WebView whose
 * client is given this activity as both of its arguments, and loads the page.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

import java.nio.charset.StandardCharsets;

/**
 * Shows the page in the "url" extra (from Common.openBrowser). With "postData" the page is
 * requested with that body as a POST. BrowserPageClient shows the page once it has loaded.
 */
public class Browser extends Activity {

    WebView webView;
    ProgressBar progressBar;
    TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        progressBar = (ProgressBar) findViewById(R.id.pgBrowser);
        statusText = (TextView) findViewById(R.id.txtBrowser);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String postData = getIntent().getStringExtra("postData");
        Common.logDebug("Browser: url=" + url + " title=" + title);
        // Without a title extra, the activity keeps its default title.
        if (title != null) setTitle(title);

        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("   loading, please wait...   ");

        webView = new WebView(this);
        webView.setWebViewClient(new BrowserPageClient(this, this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // The post body is encoded as UTF-8 bytes, so a body such as "a=1&b=2" is sent as those
        // seven bytes.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url);
        }
    }
}
