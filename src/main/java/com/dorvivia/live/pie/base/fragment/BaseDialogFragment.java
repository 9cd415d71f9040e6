/*
 * Base dialog fragment that keeps the application context and tracks whether the dialog is
 * showing. showDialog adds the fragment through a transaction only when it is not already marked
 * showing. onDismiss clears that mark and notifies the optional dismissListener, so a dismissed
 * dialog can be shown again.
 */
package com.dorvivia.live.pie.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Context appContext;
    protected DismissListener dismissListener;
    private boolean isShowing = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context stays valid after the fragment detaches from its activity.
        appContext = activity.getApplicationContext();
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
        isShowing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        if (!isShowing) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss does not throw when called after the activity has saved its
            // state.
            ft.commitAllowingStateLoss();
            isShowing = true;
        }
    }
}
