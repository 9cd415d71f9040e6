/*
 * Static helpers for the video cache under the app's cache directory: the directory is prepared
 * once when the class loads, downloads are handed to TaskExecutors.executor unless a task with the
 * same key is already registered, and file paths are derived from the video URL. signUrl appends a
 * time-stamped, hashed auth_key parameter to a URL.
 */
package com.dalsaria.euthenia.cache.video;

import com.dalsaria.euthenia.core.cache.task.registry.TaskRegistry;
import com.dalsaria.euthenia.core.cache.db.model.VideoTask;
import com.dalsaria.euthenia.core.cache.download.worker.task.DownloadTask;
import com.dalsaria.euthenia.cache.executor.TaskExecutors;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.HashHelper;
import com.dalsaria.euthenia.util.io.file.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class VideoCacheHelper {
    public static final String KEY_PRIMARY = "PRIMARY_KEY_PLACEHOLDER";
    public static final String KEY_SECONDARY = "SECONDARY_KEY_PLACEHOLDER";

    private static String videoDir;

    private static final String TAG = VideoCacheHelper.class.getSimpleName();

    static {
        try {
            videoDir = DalsariaAdManager.getInstance().getApplicationContext().getCacheDir().getPath() + File.separator + "video";
            FileUtils.createDirectory(videoDir);

            File file = new File(videoDir);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Throwable e) {

        }
    }

    private VideoCacheHelper() {
    }

    //加入下载队列
    public static void enqueueDownload(final boolean isApk, final VideoTask videoTask) {
        // Skips the enqueue when the registry already holds this key, so repeated calls for the
        // same task start no second download.
        if (!TaskRegistry.getTasks().containsKey(videoTask.getKey()))
            TaskExecutors.executor.execute(new DownloadTask(isApk, videoTask));
    }

    //获取视频文件路径
    public static String getVideoPath(String videoUrl) {
        // The file name is the hash of the whole URL, so one URL always maps to one file and URL
        // characters never reach the path.
        return videoDir + File.separator + HashHelper.getInstance().hash(videoUrl) + ".mp4";
    }

    public static String getRawVideoPath(String videoUrl) {
        // Unlike getVideoPath, the argument is used verbatim as the file name.
        return videoDir + File.separator + videoUrl + ".mp4";
    }

    //删除视频文件
    public static void deleteVideo(final String videoUrl) {
        try {
            //删除本地文件
            TaskExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    String videoPath = getVideoPath(videoUrl);
                    new File(videoPath).delete();
                }
            });
        } catch (Throwable e) {

        }

    }

    /**
     * Returns url plus "?auth_key=time-0-0-hash" ("&auth_key=..." after a query), where hash is
     * taken over "path-time-0-0-sign"; a URL that fails to parse gives an empty string.
     */
    public static String signUrl(String url, String sign) {
        String signedUrl = "";
        try {
            //用时间戳和密钥对URL路径签名，生成auth_key
            String time = System.currentTimeMillis() + "";
            // Holds only the URL path at first, without host or query, before being replaced by
            // its hash.
            String md5hash = new URL(url).getPath();

            String toSign = md5hash + "-" + time + "-0-0-" + sign;
            md5hash = HashHelper.getInstance().hash(toSign);
            String auth_key = time + "-0-0-" + md5hash;

            // Appended with "?", or with "&" to a URL that already has a query string.
            signedUrl = url + (url.contains("?") ? "&" : "?") + "auth_key=" + auth_key;
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        return signedUrl;
    }
}
