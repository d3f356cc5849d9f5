package com.calnerio.au_weather_pro;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP access for the app's services. The WWS update sites host UpdateService.svc; postWws tries
 * the current one first and moves on to the next when it fails.
 *
 * The preference "server_base" (scheme and host[:port], e.g. http://127.0.0.1:8080) sends every
 * service URL to that server instead: serviceUrl swaps the scheme and host of a URL for it and
 * keeps the path and query.
 */
public class Network {

    static final String SERVER_BASE_KEY = "server_base";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * This is empty until initialiseWwsUpdateSites runs. postWws fills it on first use.
     */
    static String[] wwsUpdateSites = new String[0];
    /**
     * This is shared static state, so a site that answered becomes the first one tried by every
     * later call.
     */
    static int currentWwsSite = 0;

    /**
     * Sets the update site list, primary first, and makes the primary the current site.
     */
    public static void initialiseWwsUpdateSites(Context context) {
        wwsUpdateSites = new String[]{
                "https://updates.example/auweather",
                "https://updates-alt.example/auw"
        };
        currentWwsSite = 0;
        Common.logDebug("initialiseWwsUpdateSites: " + wwsUpdateSites.length + " sites");
    }

    /**
     * The URL to request for url: unchanged when no server base is set, otherwise the base
     * followed by url's path and query.
     */
    public static String serviceUrl(String url, Context context) {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_BASE_KEY, "");
        // An empty or missing preference leaves url as it is.
        if (base == null || base.equals("")) {
            return url;
        }
        try {
            URL u = new URL(url);
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return base + u.getFile();
        } catch (MalformedURLException e) {
            Common.logHandledError("serviceUrl: " + url, e);
            return url;
        }
    }

    /**
     * POSTs jsonData to path on the current WWS update site. When that fails the other sites are
     * tried in turn, and the first that answers 200 becomes the current site. Returns the last
     * result when every site failed.
     */
    public static NetworkRequestResult postWws(String path, String jsonData, Context context) {
        // Without this set-up, an empty list would skip the loop and return null.
        if (wwsUpdateSites.length == 0) {
            initialiseWwsUpdateSites(context);
        }
        // Local copies keep a re-initialisation during the loop from changing which sites this
        // call walks.
        String[] sites = wwsUpdateSites;
        int first = currentWwsSite;
        NetworkRequestResult result = null;
        for (int tried = 0; tried < sites.length; tried++) {
            // With two sites and current site 1, the order is 1, then 0.
            int site = (first + tried) % sites.length;
            result = request(sites[site] + path, jsonData, context);
            if (result.statusCode == HttpURLConnection.HTTP_OK) {
                // Only a 200 moves the current site. Failures leave it, so the next call starts
                // from the same site.
                currentWwsSite = site;
                break;
            }
            Common.logWarning("postWws: " + sites[site] + path + " failed with status " + result.statusCode);
        }
        return result;
    }

    /**
     * GETs url.
     */
    public static NetworkRequestResult getHttpResult(String url, Context context) {
        return request(url, null, context);
    }

    /**
     * GET when jsonData is null, otherwise POST of jsonData as JSON. The body is read only for a
     * 200 answer; a request that gets no answer gives status -1.
     */
    private static NetworkRequestResult request(String url, String jsonData, Context context) {
        int statusCode;
        String body = "";
        String target = serviceUrl(url, context);
        HttpURLConnection connection = null;
        try {
            Common.logDebug("Network: " + (jsonData == null ? "GET " : "POST ") + target);
            connection = (HttpURLConnection) new URL(target).openConnection();
            // Without timeouts a stalled server would block the calling thread indefinitely.
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (jsonData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // The bytes are encoded as UTF-8 to match the charset named in Content-Type.
                out.write(jsonData.getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    text.append(buffer, 0, read);
                }
                reader.close();
                body = text.toString();
            }
        } catch (Exception e) {
            Common.logHandledError("Network: request to " + target, e);
            statusCode = -1;
            body = "";
        } finally {
            // connection is null when building or opening the URL failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new NetworkRequestResult(statusCode, body);
    }
}
