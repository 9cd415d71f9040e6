/*
 * Butter Knife view binder for ExitFragmentDialog. bind delegates to bindExitFragmentDialog, which
 * returns an ExitFragmentDialog_Unbinder built from the target, finder and source; the caller
 * keeps it to release the bindings later.
 */
package com.dorvivia.live.pie.exit;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ExitFragmentDialog_ViewBinder implements ViewBinder<ExitFragmentDialog> {
  @Override
  public Unbinder bind(Finder finder, ExitFragmentDialog target, Object source) {
    return bindExitFragmentDialog(finder, target, source);
  }

  public Unbinder bindExitFragmentDialog(Finder finder, ExitFragmentDialog target, Object source) {
    return new ExitFragmentDialog_Unbinder<>(target, finder, source);
  }
}
