/*
 * Holds one channel's fields as plain getters and setters, plus isOffline, which checks the id
 * against the off-air list kept by ListenerRegistry. Lists are returned as stored, not copied, and
 * every field is null, 0 or false until set.
 */
package com.dornelio.tv.model;

import com.dornelio.tv.startup.ListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * A live channel with its play streams, time-shift streams and optional bottom ad banner.
 */
public class Channel {
    private String id;
    private String name;
    /**
     * A negative value makes the channel list show the row's 1-based position instead, e.g. -1 at
     * position 4 shows 5.
     */
    private int channelNum;
    private int chnType;
    private ArrayList<Stream> streams;
    private ArrayList<TimeShiftStream> timeshifts;
    private String adImg;
    /**
     * Ad width and height are strings; callers must parse them before using them as sizes.
     */
    private String adImgWidth;
    private String adImgHeight;
    /**
     * Set from the favourite store on the client, not sent by the server.
     */
    private boolean favorite;

    public Channel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getChnType() {
        return chnType;
    }

    public void setChnType(int chnType) {
        this.chnType = chnType;
    }

    /**
     * Returns the stored list itself, or null if never set.
     */
    public ArrayList<Stream> getStreams() {
        return streams;
    }

    public void setStreams(ArrayList<Stream> streams) {
        this.streams = streams;
    }

    public ArrayList<TimeShiftStream> getTimeshifts() {
        return timeshifts;
    }

    public void setTimeshifts(ArrayList<TimeShiftStream> timeshifts) {
        this.timeshifts = timeshifts;
    }

    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public String getAdImgWidth() {
        return adImgWidth;
    }

    public void setAdImgWidth(String adImgWidth) {
        this.adImgWidth = adImgWidth;
    }

    public String getAdImgHeight() {
        return adImgHeight;
    }

    public void setAdImgHeight(String adImgHeight) {
        this.adImgHeight = adImgHeight;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * True when this channel's id is in the off-air list loaded at startup; false while that list
     * is null or empty.
     */
    public boolean isOffline() {
        // Read on every call, so the answer follows the registry's current list; nothing is
        // cached.
        List<OffProgramEntity> programs = ListenerRegistry.getPrograms();
        // A null id is never offline, even when an entry also has a null id.
        if (id == null || programs == null || programs.isEmpty()) {
            return false;
        }
        // Linear scan over the list; null entries are skipped and the first match returns.
        for (OffProgramEntity program : programs) {
            // Calling equals on id, not on the entry's id, keeps a null entry id from throwing.
            if (program != null && id.equals(program.getId())) {
                return true;
            }
        }
        return false;
    }
}
