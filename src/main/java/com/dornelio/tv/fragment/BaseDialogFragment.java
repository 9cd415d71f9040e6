/*
 * Base for dialog fragments that tracks whether the dialog is showing, so showSafely adds it at
 * most once until it is dismissed. show and showSafely set the flag, and onDismiss clears it and
 * then calls the optional dismissCallback. onAttach caches the application context for subclasses,
 * and each subclass builds its views in setupViews.
 */
package com.dornelio.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dornelio.tv.fragment.callback.DismissCallback;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;
    protected DismissCallback dismissCallback;

    private boolean shown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept rather than the activity, so holding it does not keep
        // the activity alive.
        context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Clearing the flag before the callback runs lets the callback show this dialog again
        // through showSafely.
        shown = false;
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        shown = true;
    }

    /**
     * Adds the dialog through a plain transaction rather than show(); a null manager or an already
     * showing dialog makes this a no-op.
     */
    public void showSafely(FragmentManager manager, String tag) {
        // 防止重复显示
        if (!shown && manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // commitAllowingStateLoss lets the add go through after the activity has saved its
            // state, where commit would throw.
            transaction.commitAllowingStateLoss();
            shown = true;
        }
    }

    protected abstract void setupViews(View rootView);

}
