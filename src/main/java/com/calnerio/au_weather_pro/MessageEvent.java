/*
 * Carries an event type string plus an optional payload (an int value, a code, a Station and a
 * Forecast); each constructor sets the type and one combination of these, and the rest stay 0 or
 * null.
 */
package com.calnerio.au_weather_pro;

public class MessageEvent {

    public final String type;
    public int value = 0;
    public int code = 0;
    public Station station = null;
    public Forecast forecast = null;

    public MessageEvent(String type) {
        this.type = type;
    }

    public MessageEvent(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public MessageEvent(String type, Station station) {
        this.type = type;
        this.station = station;
    }

    public MessageEvent(String type, Station station, Forecast forecast) {
        this.type = type;
        this.forecast = forecast;
        this.station = station;
    }

}
