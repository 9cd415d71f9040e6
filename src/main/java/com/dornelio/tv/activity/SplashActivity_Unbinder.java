package com.dornelio.tv.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fills the bound view fields of a SplashActivity from the layout and clears them again on unbind.
 */
public class SplashActivity_Unbinder<T extends SplashActivity> implements Unbinder {
  protected T target;

  /**
   * Binding throws at once if sdv_image is missing or is not a SimpleDraweeView.
   */
  public SplashActivity_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or has the wrong view type, naming the field in the
    // message.
    target.mImage = finder.findRequiredViewAsType(source, R.id.sdv_image, "field 'mImage'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImage = null;

    // Dropping the target makes a second unbind throw.
    this.target = null;
  }
}
