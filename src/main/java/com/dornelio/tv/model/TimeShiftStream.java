package com.dornelio.tv.model;

/**
 * A time-shift source of a channel; the player appends "&timeshift=<seconds>" to its url.
 */
public class TimeShiftStream {
    /**
     * Since "&timeshift=" is appended, the url needs to carry a query part already.
     */
    private String url;

    public TimeShiftStream() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
