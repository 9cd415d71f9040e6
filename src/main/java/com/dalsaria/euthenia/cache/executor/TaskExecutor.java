package com.dalsaria.euthenia.cache.executor;

/**
 * Runs a task on the thread its implementation chooses.
 */
public interface TaskExecutor {
    /**
     * The caller gets no result and no completion signal back from this call.
     */
    void execute(Runnable r);
}
