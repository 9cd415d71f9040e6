/*
 * Holds one guide entry's title, channel id and start and end times. With an exclusive end, an
 * entry from 20:00 to 21:00 does not cover 21:00 itself.
 */
package com.dornelio.tv.model;

/**
 * One guide entry; times are epoch milliseconds, the end exclusive.
 */
public class ContentEntity {
    private String title;
    /**
     * Both times are 0 until set; endTime minus startTime gives the length, e.g. 3,600,000 for one
     * hour.
     */
    private long startTime;
    private long endTime;
    private String channelId;

    public ContentEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
