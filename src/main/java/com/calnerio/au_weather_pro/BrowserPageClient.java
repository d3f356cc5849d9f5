/*
 * WebView callbacks that drive the browser screen: a link tap shows the progress bar and status
 * line and reloads the same WebView, a finished page hides them and puts the WebView in as the
 * activity's content, and an error shows a toast and leaves the message in the status line.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class BrowserPageClient extends WebViewClient {
	final Browser browser;
	final Activity activity;

	BrowserPageClient(Browser browser, Activity activity) {
		this.browser = browser;
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		this.browser.progressBar.setVisibility(View.INVISIBLE);
		this.browser.statusText.setText("");
		this.activity.setContentView(this.browser.webView);
		// Passing true also drops the disk cache, so each finished page is fetched afresh next
		// time.
		view.clearCache(true);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
		Toast.makeText(this.activity, "Error: " + description, Toast.LENGTH_SHORT).show();	                   
		this.browser.progressBar.setVisibility(View.INVISIBLE);
		this.browser.statusText.setText("Error: " + description);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		this.browser.progressBar.setVisibility(View.VISIBLE);
		this.browser.statusText.setText("   loading, please wait....   ");
		view.loadUrl(url);
		return true;
	}
}
