package com.calnerio.au_weather_pro;

/**
 * One cell of the station details grid: its text, its icon (which also picks the action a tap
 * takes), the station's loc_id as the icon's tag, and the message shown for items without an
 * action.
 */
public class SummaryItem {
    String text;
    int iconId;
    int tag;
    String message;

    public SummaryItem(String text, int iconId, int locId, String message) {
        this.text = text;
        this.iconId = iconId;
        // The loc_id is stored under the name tag, and that is where readers find it.
        this.tag = locId;
        this.message = message;
    }
}
