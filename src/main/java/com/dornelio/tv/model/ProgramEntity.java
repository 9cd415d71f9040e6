/*
 * Pairs a channel's id with that day's guide entries; content is returned as stored and is null
 * until set.
 */
package com.dornelio.tv.model;

import java.util.List;

/**
 * A channel's programme guide for one day.
 */
public class ProgramEntity {
    private String id;
    private List<ContentEntity> content;

    public ProgramEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ContentEntity> getContent() {
        return content;
    }

    public void setContent(List<ContentEntity> content) {
        this.content = content;
    }
}
