/*
 * Binds twenty view fields of a MainActivity to the views with matching ids, and clears them
 * again. The constructor looks each view up through the Finder in the given source and writes it
 * straight into the activity's fields, so those fields must be reachable from this package. unbind
 * nulls every field and then drops the target, so it works once per instance; any later call
 * throws.
 */
package com.dornelio.tv.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.ui.FocusScaleTextView;
import com.dornelio.tv.ui.ScaleProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fills the bound view fields of a MainActivity from the layout and clears them again on unbind.
 */
public class MainActivity_Unbinder<T extends MainActivity> implements Unbinder {
  /**
   * The activity being bound; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Each lookup is required: findRequiredViewAsType fails if the id is not in source or the view
   * is not of the given class, and the quoted field name goes into that error.
   */
  public MainActivity_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mAboutContentTextView = finder.findRequiredViewAsType(source, R.id.tv_about_content, "field 'mAboutContentTextView'", TextView.class);
    target.mCategoryNameTextView = finder.findRequiredViewAsType(source, R.id.tv_category_name, "field 'mCategoryNameTextView'", TextView.class);
    target.mChannelListLinear = finder.findRequiredViewAsType(source, R.id.linear_channel_list, "field 'mChannelListLinear'", LinearLayout.class);
    target.mChannelListView = finder.findRequiredViewAsType(source, R.id.lv_channel, "field 'mChannelListView'", ListView.class);
    target.mCollectHintTextView = finder.findRequiredViewAsType(source, R.id.tv_collect_hint, "field 'mCollectHintTextView'", TextView.class);
    target.mDownloadInfoTextView = finder.findRequiredViewAsType(source, R.id.tv_download_info, "field 'mDownloadInfoTextView'", TextView.class);
    target.mListLeftImageView = finder.findRequiredViewAsType(source, R.id.iv_list_left, "field 'mListLeftImageView'", ImageView.class);
    target.mListRightImageView = finder.findRequiredViewAsType(source, R.id.iv_list_right, "field 'mListRightImageView'", ImageView.class);
    // The two guide lines and the promoted channel name are FocusScaleTextViews, so they grow
    // while focused.
    target.mNextPlayBillTextView = finder.findRequiredViewAsType(source, R.id.tv_playbill_next, "field 'mNextPlayBillTextView'", FocusScaleTextView.class);
    target.mNowPlayBillTextView = finder.findRequiredViewAsType(source, R.id.tv_playbill_now, "field 'mNowPlayBillTextView'", FocusScaleTextView.class);
    target.mOffProgramImageView = finder.findRequiredViewAsType(source, R.id.iv_offProgram, "field 'mOffProgramImageView'", ImageView.class);
    target.mPlayerParentLayout = finder.findRequiredViewAsType(source, R.id.layout_letv_player_parent, "field 'mPlayerParentLayout'", RelativeLayout.class);
    // A ScaleProgressBar scales its own size on first attach, so it needs no extra sizing here.
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ScaleProgressBar.class);
    target.mPromoteChannelNameTextView = finder.findRequiredViewAsType(source, R.id.tv_promote_channel_name, "field 'mPromoteChannelNameTextView'", FocusScaleTextView.class);
    target.mPromoteChannelNumTextView = finder.findRequiredViewAsType(source, R.id.tv_promote_channel_num, "field 'mPromoteChannelNumTextView'", TextView.class);
    target.mPromoteRelative = finder.findRequiredViewAsType(source, R.id.relative_promote, "field 'mPromoteRelative'", RelativeLayout.class);
    target.mSdvDownloadImage = finder.findRequiredViewAsType(source, R.id.sdv_download_image, "field 'mSdvDownloadImage'", SimpleDraweeView.class);
    target.mSettingImageButton = finder.findRequiredViewAsType(source, R.id.relative_settings_button, "field 'mSettingImageButton'", ImageButton.class);
    target.mShoppingAdBanner = finder.findRequiredViewAsType(source, R.id.sdv_shopping_ad_banner, "field 'mShoppingAdBanner'", SimpleDraweeView.class);
    target.mVersionTextView = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local so the fields are cleared on it before this.target is nulled
    // last.
    T target = this.target;
    // A second unbind is refused with an exception rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAboutContentTextView = null;
    target.mCategoryNameTextView = null;
    target.mChannelListLinear = null;
    target.mChannelListView = null;
    target.mCollectHintTextView = null;
    target.mDownloadInfoTextView = null;
    target.mListLeftImageView = null;
    target.mListRightImageView = null;
    target.mNextPlayBillTextView = null;
    target.mNowPlayBillTextView = null;
    target.mOffProgramImageView = null;
    target.mPlayerParentLayout = null;
    target.mProgressBar = null;
    target.mPromoteChannelNameTextView = null;
    target.mPromoteChannelNumTextView = null;
    target.mPromoteRelative = null;
    target.mSdvDownloadImage = null;
    target.mSettingImageButton = null;
    target.mShoppingAdBanner = null;
    target.mVersionTextView = null;

    // Dropping the reference lets the activity be collected and arms the check above for any later
    // call.
    this.target = null;
  }
}
