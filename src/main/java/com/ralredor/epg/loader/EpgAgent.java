/*
 * Runs guide requests on a two-thread pool and posts each answer to the main looper. requestEpg
 * builds the url from the channel id and optional date, fetch reads a 200 body as UTF-8 text, and
 * any exception leaves the body null. On the main thread a blank body goes to onEmpty and any
 * other to onResult, so a failed, non-200 or empty answer all reach the caller as onEmpty.
 */
package com.ralredor.epg.loader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralredor.util.IoUtils;
import com.ralredor.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the day's programme guide of a channel in the background and answers on the main
 * thread.
 */
public class EpgAgent {
    private static final String TAG = "EpgAgent";
    private static final String EPG_URL = "http://api.tvservice.example/api/v1/programList/";
    /**
     * Timeouts in milliseconds: 5 s to connect and 10 s for each read wait.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Lazily created single instance; getInstance is synchronized so two threads cannot create two
     * pools.
     */
    private static EpgAgent instance;

    private final ExecutorService executor;
    private final Handler mainHandler;

    private EpgAgent() {
        // Two workers, so at most two guides load at once and further requests queue.
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized EpgAgent getInstance() {
        if (instance == null) {
            instance = new EpgAgent();
        }
        return instance;
    }

    /**
     * @param channelId the channel id
     * @param date      the day as yyyyMMdd
     */
    public void requestEpg(final String channelId, final String date, final EpgCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null if building the url or fetching throws.
                String body = null;
                try {
                    body = fetch(buildUrl(channelId, date));
                } catch (Exception e) {
                    Log.e(TAG, "load epg failed: " + channelId, e);
                }
                // Copied to a final local so the inner Runnable can capture it.
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is checked only here, after the request has already run.
                        if (callback == null) {
                            return;
                        }
                        if (StringUtils.isBlank(result)) {
                            callback.onEmpty();
                        } else {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    private static String buildUrl(String channelId, String date) throws IOException {
        // A null channel id is treated as empty; encoding keeps a space or slash in the id from
        // changing the path, e.g. "a b" becomes "a+b".
        String url = EPG_URL + URLEncoder.encode(channelId == null ? "" : channelId, "UTF-8");
        // Without a date, no query is added.
        if (date != null) {
            url = url + "?date=" + URLEncoder.encode(date, "UTF-8");
        }
        return url;
    }

    /**
     * The body of a 200 answer, or null for any other status.
     */
    private static String fetch(String url) throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            // Any status but 200, including other 2xx codes, yields null and so reaches the caller
            // as onEmpty.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + code + " for " + url);
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Reads until end of stream in 4 KB chunks.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // The finally block runs on every return and exception, releasing the stream and then
            // the connection.
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
