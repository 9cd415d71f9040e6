/*
 * Holds the download URL, expected MD5 and version name of an offered spider jar, plus whether one
 * was offered; hasUpdate defaults to false and is set only when parseUpdateJson accepts a reply.
 */
package com.ralredor.spider;

/**
 * Information that describe the content for spider.jar updating should have.
 */
public class UpdateInfo {
    private String url;
    private String md5;
    private String versionName;
    private boolean hasUpdate;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setMd5(String md5) {
        this.md5 = md5;
    }

    void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    boolean isUpdateAvailable() {
        return hasUpdate;
    }

    void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}//UpdateInfo
