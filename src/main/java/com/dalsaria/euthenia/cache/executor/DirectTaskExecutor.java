/*
 * Runs each task synchronously on the calling thread; execute returns once the task has finished.
 */
package com.dalsaria.euthenia.cache.executor;

public final class DirectTaskExecutor implements TaskExecutor {
    static final DirectTaskExecutor INSTANCE = new DirectTaskExecutor();

    private DirectTaskExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        r.run();
    }
}
