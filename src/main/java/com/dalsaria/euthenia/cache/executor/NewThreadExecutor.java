/*
 * Starts a new, unpooled thread for every task, so execute returns before the task runs.
 */
package com.dalsaria.euthenia.cache.executor;

public final class NewThreadExecutor implements TaskExecutor {
    static final NewThreadExecutor INSTANCE = new NewThreadExecutor();

    private NewThreadExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
