/*
 * Callback run by BaseDialogFragment each time its dialog is dismissed.
 */
package com.dornelio.tv.base.fragment;

/**
 * Dialog消失监听
 * 
 */
public interface DismissListener {
    public void onDismissed();
}
