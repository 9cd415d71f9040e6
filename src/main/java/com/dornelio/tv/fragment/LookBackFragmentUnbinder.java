/*
 * Fills LookBackFragment's two list fields from the inflated root as required ListView views.
 * unbind nulls both and drops the target, so a second unbind throws IllegalStateException.
 */
package com.dornelio.tv.fragment;

import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;

public class LookBackFragmentUnbinder<T extends LookBackFragment> implements Unbinder {
  protected T target;

  public LookBackFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // A missing or mistyped view fails here, with the quoted field name in the error.
    target.mProgramNameListView = finder.findRequiredViewAsType(source, R.id.lv_program_name, "field 'mProgramNameListView'", ListView.class);
    target.mProgramTimeListView = finder.findRequiredViewAsType(source, R.id.lv_program_time, "field 'mProgramTimeListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mProgramNameListView = null;
    target.mProgramTimeListView = null;

    this.target = null;
  }
}
