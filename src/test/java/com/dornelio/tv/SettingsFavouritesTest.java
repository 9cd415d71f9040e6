/*
 * Checks favourites, the settings tabs, boot start, the exit dialog with its ad download and the
 * stream-provide dialog by launching the app and driving it with keys, list clicks and text
 * clicks. A favourite is checked both in the list row's heart icon and in ChannelManager's first
 * category, and some tests restart the app to see that a change persists. The exit tests read the
 * ExitFragmentDialog singleton and the intents the app sent to other apps. The private helpers at
 * the end read icons, checkboxes, pixels, texts and names from views, and build a minimal ad
 * entity.
 */
package com.dornelio.tv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.base.util.CollectionHelper;
import com.dornelio.tv.exit.ExitFragmentDialog;
import com.dornelio.tv.model.Channel;
import com.dornelio.tv.model.ExitAdEntity;
import com.dornelio.tv.streamProvide.StreamProvideFragmentDialog;
import com.dornelio.tv.streamProvide.StreamProviderManager;
import com.dorvivia.live.pie.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites, settings, boot start, exit and the stream-provide dialog.
 */
public class SettingsFavouritesTest extends AppTestBase {
    private static final String LIVE_ONE = "http://live.tvstream.example/live/one";
    private static final String BANNER = "http://api.adserver.example/apk/banner.png";

    // Favourites.

    @Test
    public void longPressInTheListMakesTheChannelAFavourite() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);

        // A long press on the first row marks its channel as a favourite.
        app.longPressRow("lv_channel", 0).run(500);

        assertEquals(R.mipmap.ic_loved, heart(0));
        // The first category holds the favourites, now only this channel.
        assertEquals(Arrays.asList("新闻一台"), names(ChannelManager.getInstance().getFirstCategoryChannels()));
    }

    @Test
    public void removingTheLastFavouriteBringsBackThePlaceholderForGood() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);
        app.longPressRow("lv_channel", 0).run(500);
        // Left from 新闻 moves to the favourites category, whose first row is the channel just
        // added.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(500);
        assertEquals("我的收藏", text(R.id.tv_category_name));

        // A long press on the favourite removes it again.
        app.longPressRow("lv_channel", 0).run(500);

        AbsListView list = app.list("lv_channel");
        assertEquals(1, list.getCount());
        // With no favourites left, the list shows one placeholder row named 空 with the empty
        // heart.
        assertEquals("空", ((Channel) list.getItemAtPosition(0)).getName());
        assertEquals(R.mipmap.ic_love, heart(0));
        // After a restart the favourites category still holds only the placeholder.
        app.restart(2000);
        runUntil(() -> app.playingUrl() != null);
        assertEquals(Arrays.asList("空"), names(ChannelManager.getInstance().getFirstCategoryChannels()));
    }

    @Test
    public void aFavouriteAddedTwiceIsKeptOnce() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);
        app.longPressRow("lv_channel", 0).run(500);
        // A second add goes straight through CollectionHelper, past the list.
        new CollectionHelper(app.app()).addFavorite(ChannelManager.getInstance().getCurrentChannel());

        app.restart(2000);
        runUntil(() -> app.playingUrl() != null);

        List<Channel> favourites = ChannelManager.getInstance().getFirstCategoryChannels();
        // After the restart the channel is listed once, marked as a favourite.
        assertEquals(Arrays.asList("新闻一台"), names(favourites));
        assertTrue(favourites.get(0).isFavorite());
    }

    @Test
    public void theBarsCollectButtonMakesTheChannelAFavourite() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);

        // The collect button on the bar marks the channel as a favourite and its label changes to
        // 已收藏.
        app.clickText("收藏").run(500);

        assertTrue(app.texts().contains("已收藏"));
        assertEquals(Arrays.asList("新闻一台"), names(ChannelManager.getInstance().getFirstCategoryChannels()));
    }

    // Settings.

    @Test
    public void theSourceTabPlaysTheChosenStream() {
        start();
        app.key(KeyEvent.KEYCODE_MENU).run(1000);

        // Row 1 of the first settings tab picks the channel's second source, its -sd stream.
        app.clickRow("lv_setting_detail", 1).run(1500);

        assertEquals("http://live.tvstream.example/live/one-sd", app.playingUrl());
    }

    @Test
    public void theSoftwareDecoderIsKeptForItsChannelOnly() {
        start();
        assertEquals(2, app.playerType());
        app.key(KeyEvent.KEYCODE_MENU).run(1000);
        // Title row 1 is the decoder tab; detail row 1 sets player type 1 for the current channel.
        app.clickRow("lv_setting_title", 1).clickRow("lv_setting_detail", 1).run(1500);
        assertEquals(1, app.playerType());
        app.key(KeyEvent.KEYCODE_BACK).run(500);

        // Another channel keeps the default type 2; the longer wait lets its failed first stream
        // give way to the second.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN).run(3000);
        assertEquals("http://live.tvstream.example/live/two", app.playingUrl());
        assertEquals(2, app.playerType());

        // Back on cctv1, its saved choice gives type 1 again.
        app.key(KeyEvent.KEYCODE_DPAD_UP).run(2000);
        assertEquals(LIVE_ONE, app.playingUrl());
        assertEquals(1, app.playerType());
    }

    @Test
    public void theCheckMarkShowsTheDecoderInForce() {
        start();
        app.key(KeyEvent.KEYCODE_MENU).run(1000);
        app.clickRow("lv_setting_title", 1).run(500);
        // Before any choice, the third row, index 2, is checked.
        assertEquals(2, checkedDecoderRow());

        app.clickRow("lv_setting_detail", 1).run(500);
        app.key(KeyEvent.KEYCODE_BACK).run(500);
        app.key(KeyEvent.KEYCODE_MENU).run(1000);
        app.clickRow("lv_setting_title", 1).run(500);
        // After choosing row 1 and reopening the tab, the check has moved to row 1.
        assertEquals(1, checkedDecoderRow());
    }

    // Boot start.

    @Test
    public void bootStartOnOpensTheAppAtBoot() {
        start();
        Activity first = app.top();
        app.key(KeyEvent.KEYCODE_MENU).run(1000);
        // Title row 2 is the boot tab; detail row 0 turns boot start on.
        app.clickRow("lv_setting_title", 2).clickRow("lv_setting_detail", 0).run(500);

        // At boot, a new MainActivity is started on top of the old one.
        app.boot(3000);

        assertTrue(app.top() instanceof MainActivity);
        assertNotSame(first, app.top());
    }

    @Test
    public void bootStartTurnedOffAgainOpensNothing() {
        start();
        Activity first = app.top();
        app.key(KeyEvent.KEYCODE_MENU).run(1000);
        // Turning boot start on and then off again leaves it off.
        app.clickRow("lv_setting_title", 2).clickRow("lv_setting_detail", 0)
                .clickRow("lv_setting_detail", 1).run(500);

        app.boot(2000);

        // At boot the same activity stays on top and no intent goes to another app.
        assertSame(first, app.top());
        assertTrue(app.otherIntents().isEmpty());
    }

    // Exit.

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backAsksBeforeExiting() {
        start();
        app.key(KeyEvent.KEYCODE_BACK).run(500);
        assertTrue(ExitFragmentDialog.getInstance().getDialog().isShowing());
        // Waits until the banner is in the image pipeline's memory cache, then runs one more
        // second so the view can draw it.
        runUntil(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(BANNER)));
        app.run(1000);
        // The ad view must draw the banner's colour at its middle, so the image has reached the
        // view.
        assertEquals(0xFFC82828, middlePixel(ExitFragmentDialog.getInstance().getDialog().findViewById(R.id.iv_exit_ad)));

        // Cancel closes the dialog and the activity goes on.
        app.clickText("取消").run(500);
        assertTrue(app.dialogs().isEmpty());
        assertFalse(app.top().isFinishing());

        app.key(KeyEvent.KEYCODE_BACK).run(500);
        // Exit finishes the activity.
        app.clickText("退出").run(500);
        assertTrue(app.top().isFinishing());
    }

    @Test
    public void theExitDialogDownloadsTheAdAppAndOpensTheInstaller() throws Exception {
        start();
        app.key(KeyEvent.KEYCODE_BACK).run(500);

        // The click starts the ad app's download; the wait lets it finish.
        app.clickText("tv_download_state").run(3000);

        assertEquals(app.top().getString(R.string.exit_finish_download_state), downloadState());
        // The first intent sent to another app opens the downloaded file in the package installer.
        Intent installer = app.otherIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // A later ad for another package is downloaded, not served from the kept file.
        app.clickText("btn_exit_negative").run(500);
        ExitFragmentDialog.getInstance().setAdEntity(ad("http://api.adserver.example/apk/other.apk", "com.example.other"));
        app.key(KeyEvent.KEYCODE_BACK).run(500);
        app.clickText("tv_download_state").run(3000);

        // The second installer intent's file holds the new ad's content, not the first download.
        assertEquals(Arrays.asList("another ad app"), Files.readAllLines(new File(app.otherIntents().get(1).getData().getPath()).toPath()));
    }

    @Test
    public void anInstalledTvAppIsOpenedByItsLeanbackLauncher() {
        ComponentName tvApp = new ComponentName("com.example.adapp", "com.example.adapp.TvActivity");
        // Registering an activity with a leanback launcher filter makes the ad package count as
        // installed on a TV.
        shadowOf(app.app().getPackageManager()).addActivityIfNotPresent(tvApp);
        IntentFilter leanback = new IntentFilter(Intent.ACTION_MAIN);
        leanback.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(app.app().getPackageManager()).addIntentFilterForActivity(tvApp, leanback);
        start();
        app.key(KeyEvent.KEYCODE_BACK).run(500);

        app.clickText("tv_download_state").run(3000);

        // The app opens the installed app's TV activity instead of downloading it.
        assertEquals(tvApp, app.otherIntents().get(0).getComponent());
    }

    @Test
    public void aFailedDownloadSaysSo() {
        start();
        // An APK URL the server does not serve, so the download fails.
        ExitFragmentDialog.getInstance().setAdEntity(ad("http://api.adserver.example/apk/missing.apk", "com.example.adapp"));
        app.key(KeyEvent.KEYCODE_BACK).run(500);

        app.clickText("tv_download_state").run(3000);

        // The failed text is shown and no installer is opened.
        assertEquals(app.top().getString(R.string.exit_download_failed), downloadState());
        assertTrue(app.otherIntents().isEmpty());
    }

    // The stream-provide dialog.

    @Test
    public void theStreamProvideDialogUpdatesNothingWithoutTheOtherAppAndCloses() {
        start();
        // Without the other app, there is no stream to update.
        assertFalse(StreamProviderManager.getInstance(app.app()).updateProvideStream());
        new StreamProvideFragmentDialog().showSafely(
                ((FragmentActivity) app.top()).getSupportFragmentManager(), "StreamProvideFragmentDialog");
        app.run(500);
        assertEquals(1, app.dialogs().size());

        // The positive button closes the dialog.
        app.clickText("btn_stream_provide_positive").run(500);

        assertTrue(app.dialogs().isEmpty());
    }

    /**
     * The heart is the first child of a row; the shadow of its drawable gives the resource id it
     * was made from.
     */
    private int heart(int row) {
        LinearLayout view = (LinearLayout) app.list("lv_channel").getChildAt(row);
        return shadowOf(((ImageView) view.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks only the rows on screen; -1 if none is checked.
     */
    private int checkedDecoderRow() {
        AbsListView rows = app.list("lv_setting_detail");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CheckBox) rows.getChildAt(i).findViewById(R.id.cb_decode_type)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /** The colour the view draws at its middle. */
    private static int middlePixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Only the APK URL and package name are set; the other fields of the entity stay unset.
     */
    private static ExitAdEntity ad(String apkUrl, String packageName) {
        ExitAdEntity.DataBean data = new ExitAdEntity.DataBean();
        data.setApkUrl(apkUrl);
        data.setPackageName(packageName);
        ExitAdEntity ad = new ExitAdEntity();
        ad.setData(data);
        return ad;
    }

    private static String downloadState() {
        return ((TextView) ExitFragmentDialog.getInstance().getDialog().findViewById(R.id.tv_download_state))
                .getText().toString();
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }
}
