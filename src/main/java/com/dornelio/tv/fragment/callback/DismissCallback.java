package com.dornelio.tv.fragment.callback;

/**
 * Dialog dismissal callback.
 */
public interface DismissCallback {
    /**
     * Called after the dialog is dismissed and its shown flag reset.
     */
    void onDismissed();
}
