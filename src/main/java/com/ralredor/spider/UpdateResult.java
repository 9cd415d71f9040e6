package com.ralredor.spider;

/**
 * Result if available version making use to update local spider jar. And contains update status
 * and spider info, like md5, url and so on.
 *
 * @see UpdateInfo
 */
public class UpdateResult {
    private UpdateStatus status;
    private String errorMessage;
    private UpdateInfo updateInfo;

    UpdateResult(UpdateStatus status) {
        this.status = status;
    }

    public UpdateStatus getStatus() {
        return status;
    }

    void setStatus(UpdateStatus status) {
        this.status = status;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Spider jar update status
     */
    public enum UpdateStatus {
        None,
        Success,
        DownloadFailed,
        CheckFailed,
        UnKnownError;
    }
}
