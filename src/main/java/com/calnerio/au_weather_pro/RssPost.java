package com.calnerio.au_weather_pro;

/**
 * One entry of a warnings feed. The handlers fill title from <title>, details from <pubDate>,
 * link from <thumbnail> and date from <link>.
 */
public class RssPost {
    private String title;
    /**
     * details carries the publication time and is the second line RssAdapter shows. Each field is
     * null until its setter is called.
     */
    private String details;
    private String link;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
