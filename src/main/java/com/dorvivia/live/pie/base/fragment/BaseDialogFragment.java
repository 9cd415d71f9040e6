package com.dorvivia.live.pie.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.l;
import android.support.v4.app.o;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Context appContext;
    protected DismissListener dismissListener;
    private boolean isShowing = false;
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void r() {
        super.r();
    }

    @Override
    public void f() {
        super.f();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void showDialog(l fragmentManager, String tag) {
        if (!isShowing) {
            o ft = fragmentManager.a();
            ft.a(this, tag);
            ft.b();
            isShowing = true;
        }
    }
}
