/*
 * Wires the exit dialog's views into its fields and sends both button clicks to its onClick, then
 * undoes all of it on unbind. The constructor looks up four required views through the Finder. It
 * stores the two buttons, the image view and the status text view on the target, and keeps the two
 * button views so unbind can later detach their listeners. unbind clears the target's fields,
 * removes the listeners and drops the target, so a second unbind call throws.
 */
package com.dornelio.tv.exit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExitDialogUnbinder<T extends ExitFragmentDialog> implements Unbinder {
  protected T target;

  private View positiveView;

  private View negativeView;

  public ExitDialogUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.btn_exit_positive, "field 'mExitPositiveButton' and method 'onClick'");
    target.mExitPositiveButton = finder.castView(view, R.id.btn_exit_positive, "field 'mExitPositiveButton'", Button.class);
    positiveView = view;
    // The debouncing listener forwards to the dialog's single onClick, which tells the two buttons
    // apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_exit_negative, "field 'mExitNegativeButton' and method 'onClick'");
    target.mExitNegativeButton = finder.castView(view, R.id.btn_exit_negative, "field 'mExitNegativeButton'", Button.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mExitAdDraweeView = finder.findRequiredViewAsType(source, R.id.iv_exit_ad, "field 'mExitAdDraweeView'", SimpleDraweeView.class);
    target.mDownloadStateTextView = finder.findRequiredViewAsType(source, R.id.tv_download_state, "field 'mDownloadStateTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks a binder that has already been unbound, which makes unbind a one-time
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mExitPositiveButton = null;
    target.mExitNegativeButton = null;
    target.mExitAdDraweeView = null;
    target.mDownloadStateTextView = null;

    positiveView.setOnClickListener(null);
    positiveView = null;
    negativeView.setOnClickListener(null);
    negativeView = null;

    this.target = null;
  }
}
