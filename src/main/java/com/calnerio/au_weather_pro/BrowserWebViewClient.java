/*
 * Same finish and error handling as the activity browser client, but for fragBrowser: when a page
 * finishes, the progress bar is hidden, the status is cleared and the activity's content is
 * replaced by the WebView; errors go to a toast and the status line. Link taps are not overridden
 * and the cache is kept.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class BrowserWebViewClient extends WebViewClient {
	final fragBrowser browser;
	final Activity activity;

	BrowserWebViewClient(fragBrowser browser, Activity activity) {
		this.browser = browser;
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		this.browser.progressBar.setVisibility(View.INVISIBLE);
		this.browser.statusText.setText("");
		this.activity.setContentView(this.browser.webView);
	  }
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl) {
	      Toast.makeText(this.activity, "Error: " + description, Toast.LENGTH_SHORT).show();	                   
	      this.browser.progressBar.setVisibility(View.INVISIBLE);
	      this.browser.statusText.setText("Error: " + description);
	  }

}
