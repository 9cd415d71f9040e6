/*
 * ButterKnife entry point for the dialog. bind forwards to bindDialog, which builds the unbinder
 * that does the view lookups and click wiring, and returns it so the caller can undo them later.
 */
package com.dornelio.tv.streamProvide;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StreamProvideFragmentDialog_ViewBinder
    implements ViewBinder<StreamProvideFragmentDialog> {
  @Override
  public Unbinder bind(Finder finder, StreamProvideFragmentDialog target, Object source) {
    return bindDialog(finder, target, source);
  }

  public Unbinder bindDialog(Finder finder, StreamProvideFragmentDialog target, Object source) {
    return new StreamProvideFragmentDialogUnbinder<>(target, finder, source);
  }
}
