/*
 * Singleton that appends timestamped text lines to a file in the app's log directory. Each write
 * queues a task on one background thread, so lines land in submission order and the date formatter
 * is used by that thread alone. The file is resolved lazily and cached, and resolved again when it
 * goes missing; a file above the size cap is deleted and recreated at that point. Any failure is
 * printed and dropped, so callers never see errors.
 */
package com.dalsaria.euthenia.logging;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dalsaria.euthenia.config.AppConfig;
import com.dalsaria.euthenia.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogWriter {
    private static final String TAG = LogWriter.class.getSimpleName();
    private static final String FILE_NAME = ".euthenia.txt";
    /**
     * 9 × 1024 × 1024 = 9437184 bytes, checked only when the file is resolved, not on each write.
     */
    private static final int MAX_FILE_SIZE = 9 * 1024 * 1024; // 9MB

    private static class InstanceHolder {
        private static LogWriter instance = new LogWriter();
    }

    public static LogWriter getInstance() {
        return InstanceHolder.instance;
    }

    private LogWriter() {
    }

    /**
     * One worker thread keeps writes ordered and confines the formatter, which is not safe for
     * shared use, to that thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    public void write(final String content) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each line reads "yyyy/MM/dd HH:mm:ss  :" then the content, a space and CRLF.
                String msg = dateFormat.format(new Date()) + "  :" + content + " \r\n";
                FileOutputStream fileOutputStream = null;
                try {
                    // Append mode, with a new stream per message; a null file from createLogFile
                    // makes this constructor throw, and the catch absorbs it.
                    fileOutputStream = new FileOutputStream(getLogFile(), true);
                    fileOutputStream.write(msg.getBytes("UTF-8"));
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.close(fileOutputStream);
                }
            }
        });
    }

    @Nullable
    private File logFile;

    private File getLogFile() {
        // Resolving again when the file was deleted externally is also the only point where the
        // size cap is applied.
        if (logFile == null || !logFile.exists()) {
            logFile = createLogFile(AppConfig.getLogDir().getAbsolutePath(), FILE_NAME);
        }
        return logFile;
    }

    @Nullable
    private File createLogFile(String targetDir, String fileName) {
        File file = null;
        File logDir = new File(targetDir);
        // If the directory is neither present nor creatable, the result is null.
        if (logDir.exists() || logDir.mkdirs()) {
            boolean exists = false;
            File targetFile = new File(logDir, fileName);
            // length() is 0 for a missing file, so no delete is tried then; if deletion fails, the
            // oversized file is kept and appended to.
            if (targetFile.length() > MAX_FILE_SIZE) {
                if (!targetFile.delete()) {
                    Log.e(TAG, "targetFile.delete 失败！");
                }
            }

            if (!targetFile.exists()) {
                try {
                    exists = targetFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                exists = true;
            }

            // Only a file that already existed or was just created is returned; otherwise the
            // result is null.
            if (exists) {
                file = targetFile;
            }
        }
        return file;
    }
}
