/*
 * Fragment that loads the page named by its "url" argument into a WebView. onCreateView only finds
 * the progress bar and status text. onStart reads the argument, shows the loading state, replaces
 * the WebView, and attaches a BrowserWebViewClient built from this fragment and the activity. It
 * then turns on zoom controls and JavaScript and starts loading.
 */
package com.calnerio.au_weather_pro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnerio.au_weather_retro.R;

public class fragBrowser extends Fragment {

	WebView webView;

	ProgressBar progressBar;
	TextView statusText;

	String pageTitle = "";
	String url = "";
	int progress = 0;
	boolean pageLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	Common.logDebug("fragBrowser: onCreateView");

    	View rootView = inflater.inflate(R.layout.browser, container, false);

		progressBar = (ProgressBar) rootView.findViewById(R.id.pgBrowser);
		statusText = (TextView) rootView.findViewById(R.id.txtBrowser);

    	return rootView;
    }
    
    @Override
    public void onStart() {   	
    	super.onStart();

    	// The fragment must be created with an arguments bundle; without one, args is null and the
    	// next line throws.
    	Bundle args = getArguments();
    	url = args.getString("url");

    	// onStart runs after onCreateView, so both views found there exist by now.
    	progressBar.setVisibility(View.VISIBLE);
		statusText.setText("   loading, please wait...   ");

		FragmentActivity activity = getActivity();
		// A new WebView is made on every start and is not added to the layout here; the one of
		// the last start is destroyed.
		if (this.webView != null) this.webView.destroy();
		this.webView = new WebView(activity);

		this.webView.setWebViewClient(new BrowserWebViewClient(this, activity));

		WebSettings webSettings = this.webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		webView.loadUrl(url);
    }
}
