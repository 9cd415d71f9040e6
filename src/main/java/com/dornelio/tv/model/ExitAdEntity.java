/*
 * Wraps the exit dialog ad in a data object holding three strings: the picture url, the download
 * url of the promoted app and that app's package name. All are null until set.
 */
package com.dornelio.tv.model;

/**
 * The exit dialog's ad: a picture and the app it promotes.
 */
public class ExitAdEntity {
    private DataBean data;

    public ExitAdEntity() {
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String picUrl;
        private String apkUrl;
        /**
         * The package name identifies the promoted app and is held separately from its download
         * url.
         */
        private String packageName;

        public DataBean() {
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
