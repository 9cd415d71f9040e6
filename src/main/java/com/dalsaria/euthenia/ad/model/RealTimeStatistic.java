/*
 * Process-wide singleton that records wall-clock millisecond timestamps for the stages of opening
 * an ad and downloading its image. Each mark method stamps one field with the current time, reset
 * returns all fields to null, and toString dumps them for logging. The instance is built lazily by
 * the holder class on the first getInstance call, and every caller shares the same fields until
 * reset.
 */
package com.dalsaria.euthenia.ad.model;

import android.annotation.SuppressLint;

public class RealTimeStatistic {
    /**
     * Boxed Long so that null means the stage has not been marked since creation or the last
     * reset.
     */
    private Long openAdTime, startRealTime, overRealTime, downloadImageStart, downloadImageOpenConnectioned, downloadImageOverTime, downloadImageSucceed, errorInDownload, onConvertedTime;

    /**
     * Class initialization of the holder runs only on the first getInstance call, creating the
     * single instance then.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static RealTimeStatistic instance = new RealTimeStatistic();
    }

    public static RealTimeStatistic getInstance() {
        return InstanceHolder.instance;
    }

        /**
         * Every mark overwrites any earlier value, so the latest call for a stage wins;
         * differences between stages use wall-clock time and shift if the system clock changes.
         */
        public void markOpenAdTime() {
            this.openAdTime = System.currentTimeMillis();
        }

        public void markStartRealTime() {
            this.startRealTime = System.currentTimeMillis();
        }

        public void markOverRealTime() {
            this.overRealTime = System.currentTimeMillis();
        }

        public void markDownloadImageStart() {
            this.downloadImageStart = System.currentTimeMillis();
        }

        public void markDownloadImageOpenConnectioned() {
            this.downloadImageOpenConnectioned = System.currentTimeMillis();
        }

        public void markDownloadImageOverTime() {
            this.downloadImageOverTime = System.currentTimeMillis();
        }

        public void markDownloadImageSucceed() {
            this.downloadImageSucceed = System.currentTimeMillis();
        }

        public void markErrorInDownload() {
            this.errorInDownload = System.currentTimeMillis();
        }

    public void markOnConvertedTime() {
        this.onConvertedTime = System.currentTimeMillis();
    }

    /**
     * 置空
     */
    public void reset() {
        // Clears every stage so the next measurement does not mix with stamps left from an earlier
        // one.
        this.openAdTime = null;
        this.startRealTime = null;
        this.overRealTime = null;
        this.downloadImageStart = null;
        this.downloadImageOpenConnectioned = null;
        this.downloadImageOverTime = null;
        this.downloadImageSucceed = null;
        this.errorInDownload = null;
        this.onConvertedTime = null;
    }

    @Override
    public String toString() {
        // Unmarked stages print as null, e.g. "openAdTime = null", making missing stages visible
        // in the output.
        return "RealTimeStatistic{" +
                "openAdTime = " + openAdTime +
                ", startRealTime = " + startRealTime +
                ", overRealTime = " + overRealTime +
                ", downloadImageStart = " + downloadImageStart +
                ", downloadImageOpenConnectioned = " + downloadImageOpenConnectioned +
                ", downloadImageOverTime = " + downloadImageOverTime +
                ", downloadImageSucceed = " + downloadImageSucceed +
                ", errorInDownload = " + errorInDownload +
                ", onConvertedTime = " + onConvertedTime +
                '}';
    }
}
