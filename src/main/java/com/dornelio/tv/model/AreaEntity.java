/*
 * Wraps the IP lookup answer in a data object carrying one region id; both stay null until set.
 */
package com.dornelio.tv.model;

/**
 * The IP lookup answer; only the region id is used.
 */
public class AreaEntity {
    private DataBean data;

    public AreaEntity() {
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * region_id is kept as a string and never parsed to a number here.
     */
    public static class DataBean {
        private String region_id;

        public DataBean() {
        }

        public String getRegion_id() {
            return region_id;
        }

        public void setRegion_id(String region_id) {
            this.region_id = region_id;
        }
    }
}
