package com.calnerio.au_weather_pro;

/**
 * Outcome of one HTTP request: the status code (0 or less when no response was received) and the
 * response text ("" unless the status was 200).
 */
public class NetworkRequestResult {
    /**
     * postWws treats anything but 200 as a failure and moves to the next site.
     */
    public int statusCode;
    public String body;

    public NetworkRequestResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
