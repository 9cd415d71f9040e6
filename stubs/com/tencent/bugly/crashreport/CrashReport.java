/*
 * Stand-in for com.tencent.bugly.crashreport.CrashReport (Bugly's crash report), because the
 * Bugly SDK is not served. Only the user strategy the application fills in is kept.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static class UserStrategy {
        private Context context;
        private boolean uploadProcess = true;
        private String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }
}
