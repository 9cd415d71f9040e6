/*
 * Wires the dialog's two buttons. For each one it looks up the required view in the source, casts
 * it into the matching field and sends clicks through a debouncing listener to the dialog's
 * onClick. unbind undoes this by clearing both fields, both listeners and the target. A second
 * unbind throws IllegalStateException, because the target is then null.
 */
package com.dornelio.tv.streamProvide;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;

public class StreamProvideFragmentDialogUnbinder<T extends StreamProvideFragmentDialog> implements Unbinder {
  protected T target;

  private View positiveView;

  private View negativeView;

  public StreamProvideFragmentDialogUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Fails with this description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.btn_stream_provide_positive, "field 'mStreamProvidePositiveButton' and method 'onClick'");
    target.mStreamProvidePositiveButton = finder.castView(view, R.id.btn_stream_provide_positive, "field 'mStreamProvidePositiveButton'", Button.class);
    positiveView = view;
    // The debouncing listener drops clicks that come in quick succession, so a double tap on the
    // positive button runs one update.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_stream_provide_negative, "field 'mStreamProvideNegativeButton' and method 'onClick'");
    target.mStreamProvideNegativeButton = finder.castView(view, R.id.btn_stream_provide_negative, "field 'mStreamProvideNegativeButton'", Button.class);
    negativeView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mStreamProvidePositiveButton = null;
    target.mStreamProvideNegativeButton = null;

    // The views are kept apart from the fields so their listeners can still be cleared here.
    positiveView.setOnClickListener(null);
    positiveView = null;
    negativeView.setOnClickListener(null);
    negativeView = null;

    this.target = null;
  }
}
