/*
 * Pairs a display name with its channel list; both are null until set, and the getter returns the
 * stored list itself, so changes made through it change the category.
 */
package com.dornelio.tv.model;

import java.util.ArrayList;

/**
 * A named group of channels, such as "我的收藏".
 */
public class Category {
    private String chineseName;
    private ArrayList<Channel> channels;

    public Category() {
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }
}
