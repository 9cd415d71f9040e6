/*
 * Base dialog fragment that tracks whether it is shown, so showSafely can skip a second add, and
 * tells an optional DismissListener when the dialog goes away. The flag is set by show or
 * showSafely and cleared in onDismiss before the listener runs.
 */
package com.dornelio.tv.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * 对话框基类
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Application context taken in onAttach, so it stays valid after the hosting activity is
     * destroyed; it is null until attach.
     */
    protected Context context;

    private boolean shown = false;

    protected DismissListener dismissListener;

    public BaseDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unchecked cast: the caller's target type decides E, so a mismatched view type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public final  <E extends View> E findView(View contentView , int id){
        return  (E) contentView.findViewById(id);

    }
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
        if(dismissListener != null){
            dismissListener.onDismissed();
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        shown = true;
    }

    /**
     * Commits with state loss allowed, so it also works after the activity has saved its state,
     * and does nothing while the shown flag is still set.
     */
    public void showSafely(FragmentManager manager, String tag) {
        if (!shown) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            shown = true;
        }
    }

}
