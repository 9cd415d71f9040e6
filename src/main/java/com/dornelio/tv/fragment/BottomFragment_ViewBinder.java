/*
 * ButterKnife entry point for BottomFragment: bind casts the untyped target and hands it to
 * createUnbinder, which builds the unbinder that fills the view fields.
 */
package com.dornelio.tv.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BottomFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createUnbinder(finder, (BottomFragment) target, source);
  }

  public Unbinder createUnbinder(Finder finder, BottomFragment target, Object source) {
    return new BottomFragmentUnbinder<>(target, finder, source);
  }
}
