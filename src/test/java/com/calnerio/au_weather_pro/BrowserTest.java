/*
 * Runs Robolectric tests of Browser and Common.openBrowser against the ServerTest server. The
 * first test opens a page with POST data through openBrowser, checks the intent it starts, then
 * builds Browser from that intent and drives its page load. The second test calls the
 * WebViewClient's error and link callbacks directly.
 */
package com.calnerio.au_weather_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends ServerTest {

    @Test
    public void pageWithPostDataOpensInBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        String post = "{loc_id:\"66037\", hours : 24, offset: 10.0}";
        Common.openBrowser("https://weather-service.example/auweather/chart.aspx", "station:66037", post, app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The expected URL keeps the path /auweather/chart.aspx and swaps only the scheme and host
        // for the test server's base.
        assertEquals(server.baseUrl() + "/auweather/chart.aspx", intent.getStringExtra("url"));

        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        // The second argument of openBrowser becomes the activity title.
        assertEquals("station:66037", browser.getTitle().toString());
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        assertEquals(post, intent.getStringExtra("postData"));
        // the WebView reports the page loaded
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, intent.getStringExtra("url"));
        // Once onPageFinished runs, the progress bar hides, and the WebView is the first child of
        // the content root.
        assertEquals(View.INVISIBLE, browser.progressBar.getVisibility());
        assertSame(browser.webView, ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void pageClientShowsErrorsAndFollowsLinksInPlace() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Browser.class).putExtra("url", server.baseUrl() + "/help/faq.html");
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        // This simulates a failed host lookup: the description, prefixed with "Error: ", appears
        // as a toast, and the progress bar hides.
        client.onReceivedError(browser.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "x");
        assertEquals("Error: net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, browser.progressBar.getVisibility());

        // Returning true means the client loads the link itself in the same WebView, with the
        // progress bar shown again.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, server.baseUrl() + "/help/tips.html"));
        assertEquals(server.baseUrl() + "/help/tips.html", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
    }
}
