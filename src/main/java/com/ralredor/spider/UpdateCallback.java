package com.ralredor.spider;

/**
 * Update callback if available version making use to update local spider jar.
 */
public interface UpdateCallback {

    /**
     * Notify application developer that whether there is an available spider jar to update
     *
     * @param result UpdateResult
     * @see UpdateResult
     */
    void onResult(UpdateResult result);
}//UpdateCallback
