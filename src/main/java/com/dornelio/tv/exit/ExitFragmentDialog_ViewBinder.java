/*
 * Builds the unbinder for the exit dialog: bind passes its arguments unchanged to createUnbinder,
 * which returns an ExitDialogUnbinder that binds the views as it is constructed.
 */
package com.dornelio.tv.exit;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ExitFragmentDialog_ViewBinder
    implements ViewBinder<ExitFragmentDialog> {
  @Override
  public Unbinder bind(Finder finder, ExitFragmentDialog target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ExitFragmentDialog target, Object source) {
    return new ExitDialogUnbinder<>(target, finder, source);
  }
}
