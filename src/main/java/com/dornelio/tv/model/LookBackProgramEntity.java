/*
 * Wraps a channel's list of past programmes; data is null until set and is returned as stored, not
 * copied.
 */
package com.dornelio.tv.model;

import java.util.List;

/**
 * Past programmes of a channel that can be played back.
 */
public class LookBackProgramEntity {
    private List<DataBean> data;

    public LookBackProgramEntity() {
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One programme; times are epoch milliseconds. titleMain and titleExtra are filled on the
     * client by splitting title.
     */
    public static class DataBean {
        private String title;
        /**
         * Times are 0 until set; passing startTime to TimeUtil.toTimeShiftOffset gives the seconds
         * back from now that play it, e.g. a start ten minutes ago gives 600.
         */
        private long startTime;
        private long endTime;
        /**
         * Derived fields: they are null until the client splits title and calls the setters, so
         * read them only after that step.
         */
        private String titleMain;
        private String titleExtra;

        public DataBean() {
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

        public String getTitleMain() {
            return titleMain;
        }

        public void setTitleMain(String titleMain) {
            this.titleMain = titleMain;
        }

        public String getTitleExtra() {
            return titleExtra;
        }

        public void setTitleExtra(String titleExtra) {
            this.titleExtra = titleExtra;
        }
    }
}
