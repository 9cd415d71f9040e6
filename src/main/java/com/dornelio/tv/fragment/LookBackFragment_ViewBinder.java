/*
 * ButterKnife entry point for LookBackFragment: bind casts the untyped target and hands it to
 * createUnbinder, which builds the unbinder that fills both list fields.
 */
package com.dornelio.tv.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LookBackFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (LookBackFragment) target, source);
  }

  public Unbinder createUnbinder(Finder finder, LookBackFragment target, Object source) {
    return new LookBackFragmentUnbinder<>(target, finder, source);
  }
}
