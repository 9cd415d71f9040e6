/*
 * Posts each task to the main looper's queue, so it runs later on the main thread and execute
 * returns immediately.
 */
package com.dalsaria.euthenia.cache.executor;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor implements TaskExecutor {
    static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        mainHandler.post(r);
    }
}
