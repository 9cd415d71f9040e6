/*
 * Fills BottomFragment's five view fields by id from the inflated root, and clears them on unbind.
 * The constructor looks up each view as a required view of the stated type. unbind nulls every
 * field and drops the target, so a second unbind throws IllegalStateException.
 */
package com.dornelio.tv.fragment;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;

public class BottomFragmentUnbinder<T extends BottomFragment> implements Unbinder {
  protected T target;

  public BottomFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // A missing or mistyped view fails here, and the quoted field name goes into the error.
    target.mTimeShiftTextView = finder.findRequiredViewAsType(source, R.id.tv_time_shift, "field 'mTimeShiftTextView'", TextView.class);
    target.mTimeShiftSeekBar = finder.findRequiredViewAsType(source, R.id.seekbar_time_shift, "field 'mTimeShiftSeekBar'", SeekBar.class);
    target.mLookBackButton = finder.findRequiredViewAsType(source, R.id.btn_look_back, "field 'mLookBackButton'", Button.class);
    target.mCollectButton = finder.findRequiredViewAsType(source, R.id.btn_collect, "field 'mCollectButton'", Button.class);
    target.mMoveTextView = finder.findRequiredViewAsType(source, R.id.tv_move_text, "field 'mMoveTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTimeShiftTextView = null;
    target.mTimeShiftSeekBar = null;
    target.mLookBackButton = null;
    target.mCollectButton = null;
    target.mMoveTextView = null;

    this.target = null;
  }
}
