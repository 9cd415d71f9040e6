package com.dornelio.tv.model;

/**
 * An entry of the off-air list; id is the id of the channel that is off air.
 */
public class OffProgramEntity {
    /**
     * Compared with Channel.getId by exact string equality.
     */
    private String id;

    public OffProgramEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
