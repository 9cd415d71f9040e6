/*
 * Process-wide entry point that runs spider work on a shared thread pool and reports back through
 * callbacks. prepareSpider puts spider.jar in the app's private dex directory, copying it from
 * assets when missing or older, then has the proxy load it and start its service with the shared
 * parameter bundle. parseUrl crawls through that same proxy, so before prepareSpider has run a
 * crawl yields an empty result and is reported as a failure. checkUpdate runs the remote update
 * check off the caller's thread. parseUrl cancels any earlier parse, so only the newest URL's
 * result reaches the ParseCallback, which is invoked on the main thread.
 */
package com.ralredor.spider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralredor.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * SpiderPresenter
 */
public class SpiderPresenter {

    /**
     * Handed to the spider service when it starts; begins with cdeSwitch set to on and also holds
     * keys read back through getParam, such as updateURL and appChannel.
     */
    private Bundle params;

    private final static SpiderPresenter instance = new SpiderPresenter();

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Core thread count clamped to 2..4: with 8 CPUs min(7, 4) gives 4; with 2 CPUs min(1, 4)
     * gives 1, which max raises to 2.
     */
    private static final int poolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    /**
     * With an unbounded queue the pool never grows past poolSize threads; further tasks wait in
     * the queue.
     */
    private static volatile ExecutorService executor = new ThreadPoolExecutor(
            poolSize, Integer.MAX_VALUE, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    private boolean paused = false;
    private ParseTask parseTask;
    private ParseCallback parseCallback;
    /**
     * Created lazily by getMainHandler on first use.
     */
    private Handler mainHandler;
    private SpiderProxy proxy;

    private SpiderPresenter() {
        params = new Bundle();
        params.putString("cdeSwitch", "on");
        proxy = new SpiderProxy();
    }

    public static SpiderPresenter getInstance() {
        return instance;
    }//getInstance()

    public void putParam(String key, String value) {
        params.putString(key, value);
    }

    String getParam(String key) {
        return params.getString(key);
    }

    public int getVersionCode(Context context) {
        return UpdateAgent.getJarVersionCode(context);
    }

    /**
     * Check if there is an available spider jar to update.
     */
    public void checkUpdate(final Context context, final UpdateCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UpdateResult result = null;
                try {
                    // When updateURL was never put this is null, and UpdateAgent falls back to its
                    // built-in address.
                    String apiUrl = getInstance().getParam("updateURL");
                    UpdateAgent agent = new UpdateAgent();
                    result = agent.checkUpdate(context, apiUrl);
                } catch (Throwable e) {
                }

                // Any exception from the check is swallowed above; a null result is replaced by
                // UnKnownError, so the callback always gets a non-null result.
                if (callback != null) {
                    if (result == null) {
                        result = new UpdateResult(UpdateResult.UpdateStatus.UnKnownError);
                    }
                    callback.onResult(result);
                }
            }//run
        });
    }//checkUpdate(2)

    /**
     * Prepare spider jar copy from assets if spider jar doesn't exist, and then initialize spider
     * service.
     */
    public void prepareSpider(final Context context, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int resultCode = 0;
                final int localVersionCode = UpdateAgent.getJarVersionCode(context);
                int assetsVersionCode = SpiderAssets.getVersionCode(context);
                File spiderFile = new File(context.getDir("dex", Context.MODE_PRIVATE), "spider.jar");
                // Copy when no jar is installed or the bundled one is newer: local 3 vs assets 5
                // copies, local 5 vs assets 3 keeps the downloaded jar, and an installed jar with
                // an unreadable manifest reports -1 and is overwritten.
                boolean needCopyJarFromAssets =
                        (!spiderFile.exists() || localVersionCode < assetsVersionCode);
                if (needCopyJarFromAssets) {
                    try {
                        SpiderAssets.copyJarFromAssets(context, spiderFile);
                    } catch (IOException e) {
                        Log.e("SpiderPresenter", "", e);
                        // A failed copy still goes on to load and start whatever jar exists; only
                        // the callback sees -1.
                        resultCode = -1;
                    }
                }
                // init loads classes from spider.jar, so it must come after the copy step.
                proxy.init(context);
                proxy.startService(params);
                if (callback != null) {
                    callback.onDownloaded(resultCode);
                }
            }
        });
    }

    public void stop(){
        proxy.stopService();
    }

    /**
     * Set spider callback that is used to notify client about what spider have parsed or error
     * encountered.
     *
     * @param callback a instance of ParseCallback
     * @see ParseCallback
     */
    public void setParseCallback(ParseCallback callback) {
        this.parseCallback = callback;
    }//setParseCallback()

    /**
     * Synchronized so that cancelling the old task and storing the new one happen together for
     * concurrent callers.
     */
    public synchronized void parseUrl(String url) {
        cancelParse();
        parseTask = new ParseTask(url);
        executor.execute(parseTask);
    }

    /**
     * Get the decode type for the provided url.
     *
     * @param url the URL
     * @return decode type identifier
     */
    public int getDecoderType(String url) {
        // Returns 0 when the playback strategy class was not loaded or the reflective call fails.
        return proxy.decoderType(url);
    }

    /**
     * Only flags the task; a crawl already running is not interrupted, but its result is dropped
     * by the task's canceled checks.
     */
    private void cancelParse() {
        if (parseTask != null) {
            parseTask.cancel();
            parseTask = null;
        }
    }//cancelParse()

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }//getMainHandler()

    private class ParseTask implements Runnable {
        private final String url;
        /**
         * Volatile because it is set on the caller's thread and read on pool and main threads.
         */
        private volatile boolean canceled = false;

        ParseTask(String url) {
            this.url = url;
        }

        void cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            if (canceled) {
                Log.i("SpiderPresenter", "Parse url task is canceled 1");
                return;
            }

            String result = proxy.crawl(url);

            // Checked again after the crawl, which can take long, so a URL replaced meanwhile
            // produces no callback.
            if (canceled) {
                Log.i("SpiderPresenter", "Parse url task is canceled 2");
                return;
            }

            // A result starting with "{" is read as JSON: {"url":"u","seekTo":30} gives
            // onSuccess("u", {seekTo=30, duration=0, header=null}), as missing ints become 0 and a
            // missing header null; any other non-blank result is passed on as the URL itself.
            if (!StringUtils.isBlank(result) && result.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(result);
                    HashMap<String, Object> extras = new HashMap<String, Object>();
                    int seekTo = json.optInt("seekTo");
                    int duration = json.optInt("duration");
                    Object headers = json.opt("header");
                    extras.put("seekTo", seekTo);
                    extras.put("duration", duration);
                    extras.put("header", headers);
                    notifyResult(json.optString("url"), extras);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON turns into a blank result, which notifyResult reports as a
                    // failure.
                    notifyResult("", null);
                }
            } else {
                notifyResult(result, null);
            }
        }//run

        /**
         * A blank result maps to onFailure and anything else to onSuccess; when no callback is set
         * at the time, nothing is posted at all.
         */
        private void notifyResult(final String result, final HashMap<String, Object> extras) {
            if (SpiderPresenter.this.parseCallback != null) {
                if (StringUtils.isBlank(result)) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked on the main thread because a newer parseUrl or a cleared
                            // callback may arrive between posting and running.
                            if (!canceled && parseCallback != null) {
                                parseCallback.onFailure();
                            } else {
                                Log.i("SpiderPresenter", "Parse url task is canceled 3");
                            }
                        }
                    });
                } else {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled && parseCallback != null) {
                                parseCallback.onSuccess(result, extras);
                            } else {
                                Log.i("SpiderPresenter", "Parse url task is canceled 4");
                            }
                        }
                    });
                }
            }
        }
    }//ParseTask
}//SpiderPresenter
