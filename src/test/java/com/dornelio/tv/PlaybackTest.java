/*
 * Launches the app with fixed waits and checks which channel and stream play after key presses,
 * digit entry, stream failures, pausing and resuming, and saved decoder choices. Results are read
 * from ChannelManager's current channel, the harness's playing URL and player type, and views on
 * the top activity. Some tests write shared preferences before launch so the app starts on a
 * chosen channel or decoder. The private helpers at the end turn a number into key presses, tap
 * the screen and gather the checks that the channel list tests repeat.
 */
package com.dornelio.tv;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dornelio.tv.base.util.ChannelManager;
import com.dorvivia.live.pie.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Live playback with its stream fallback, channel switching by keys and
 * digits, the channel list overlay, the decoder choice, and the version label and device type.
 */
public class PlaybackTest extends AppTestBase {
    private static final String LIVE = "http://live.tvstream.example/live/";

    @Test
    public void aFailedStreamFallsBackToTheChannelsNextStream() {
        // Down moves to channel 2, whose first stream fails, so its next stream is the one that
        // plays.
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_DOWN).run(1500);

        assertEquals("2", text(R.id.tv_promote_channel_num));
        assertEquals(LIVE + "two", app.playingUrl());
    }

    @Test
    public void afterTheLastStreamFailsThePreviousChannelPlays() {
        app.launch(4000);
        // Every stream of channel 12 fails; the app shows the switch toast and falls back to
        // channel 11, sport1.
        digits("12").run(4500);

        assertEquals(app.top().getString(R.string.toast_switch_next_channel), app.toast());
        assertEquals("sport1", currentChannelId());
        assertEquals("11", text(R.id.tv_promote_channel_num));
        assertEquals(LIVE + "sport.flv", app.playingUrl());
    }

    @Test
    public void quickChannelChangesStartOnlyTheLastChannel() {
        // From news3 (off air, so no player yet) up twice: news2 in between, cctv1 last.
        preferences("current_channel_info").edit().putString("current_channel_id", "news3").commit();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player created from here on is recorded, so the test can count them.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        app.launch(4000);

        app.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_UP).run(300);
        // Two quick Up presses within 300 ms create no player yet.
        assertEquals(Collections.emptyList(), players);
        app.run(1500);

        assertEquals("cctv1", currentChannelId());
        // After the keys settle, a single player is created, for cctv1; news2, passed on the way,
        // never got one.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(LIVE + "one"), players.get(0).getDataSource());
    }

    @Test
    public void digitsChooseAChannelByItsNumber() {
        app.launch(4000);
        // The digit is held as pending: 1000 ms later the channel is still cctv1, and only after a
        // further 1500 ms is news2 current.
        digits("2").run(1000);
        assertEquals("cctv1", currentChannelId());

        app.run(1500);

        assertEquals("news2", currentChannelId());
        // One more wait lets the failed first stream give way to the second.
        app.run(1500);
        assertEquals(LIVE + "two", app.playingUrl());

        // news2 plays its second stream; the next number starts its channel on the first.
        digits("1").run(3000);
        assertEquals(LIVE + "one", app.playingUrl());
    }

    @Test
    public void nothingPlaysWhileTheAppIsAwayAndTheChannelPlaysOnReturn() {
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_DOWN);
        ActivityController<?> main = null;
        // The harness keeps its activity controllers in a private controllers list; the one whose
        // activity is on top belongs to the main screen.
        for (Object controller : (List<?>) AppHarness.field(app, "controllers")) {
            if (((ActivityController<?>) controller).get() == app.top()) {
                main = (ActivityController<?>) controller;
            }
        }
        // Pausing and stopping the activity stands for the app going to the background; no stream
        // should play then.
        main.pause().stop();
        app.run(1500);
        assertNull(app.playingUrl());

        // Restarting and resuming brings back news2, the channel chosen before the pause, on its
        // working stream.
        main.restart().resume();
        app.run(1500);
        assertEquals("news2", currentChannelId());
        assertEquals(LIVE + "two", app.playingUrl());
    }

    @Test
    public void anUnknownNumberKeepsTheChannel() {
        app.launch(4000);
        // No channel has number 99, so a toast is shown and the channel and stream stay as they
        // were.
        digits("99").run(2500);

        assertEquals("无此频道", app.toast());
        assertEquals("cctv1", currentChannelId());
        assertEquals(LIVE + "one", app.playingUrl());
    }

    @Test
    public void theChannelListPagesThroughCategoriesToTheAboutPageAndBackRestores() {
        // The categories form a ring: 我的收藏, 新闻, 体育, the about page, then back to 我的收藏. Right from
        // 新闻 takes two steps to About, and Left takes two the other way.
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_CENTER).run(500);
        assertEquals(View.VISIBLE, visibility(R.id.linear_channel_list));
        assertEquals("新闻", text(R.id.tv_category_name));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT).run(300);
        assertEquals("体育", text(R.id.tv_category_name));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT).run(300);
        assertAbout();
        // Back from the about page hides the list and restores the category, channel and stream
        // held before it opened.
        app.key(KeyEvent.KEYCODE_BACK).run(500);
        assertRestored();

        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(500);
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(300);
        assertEquals("我的收藏", text(R.id.tv_category_name));
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(300);
        assertAbout();
        app.key(KeyEvent.KEYCODE_BACK).run(500);
        assertRestored();
    }

    @Test
    public void rightOnTheAboutPageWrapsToTheFirstCategory() {
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_CENTER).run(500);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_RIGHT).run(300);

        // A third Right leaves About and wraps to the first category, hiding the about text.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT).run(300);

        assertEquals(View.GONE, visibility(R.id.tv_about_content));
        assertEquals("我的收藏", text(R.id.tv_category_name));
    }

    @Test
    public void aDecoderSavedForAChannelChoosesItsPlayer() {
        // Decoder choices are saved per channel id. With saved values, sport1's value 0 gives
        // player type 2, where the next test, with nothing saved, gets type 1 for the same stream.
        preferences("DECODE_TYPE").edit().putInt("cctv1", 1).putInt("sport1", 0).commit();
        app.launch(4000);
        assertEquals(LIVE + "one", app.playingUrl());
        assertEquals(1, app.playerType());

        digits("11").run(3500);

        assertEquals(LIVE + "sport.flv", app.playingUrl());
        assertEquals(2, app.playerType());
    }

    @Test
    public void theIntelligentDecoderChoosesByTheStream() {
        // With nothing saved, cctv1's stream gets type 2 and the .flv stream of sport1 gets type
        // 1.
        app.launch(4000);
        assertEquals(2, app.playerType());

        digits("11").run(3500);

        assertEquals(LIVE + "sport.flv", app.playingUrl());
        assertEquals(1, app.playerType());
    }

    @Test
    public void aTelevisionShowsTheVersionAndNoSettingsButton() {
        app.launch(4000);
        // The label is the version_name format filled with the app's version name and code.
        assertEquals(app.top().getString(R.string.version_name, "1.2.1(1)"), text(R.id.tv_version));

        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(500);

        // Under the class's television qualifier, the list has no settings button and shows the TV
        // collect hint.
        assertEquals(View.GONE, visibility(R.id.relative_settings_button));
        assertEquals(app.top().getString(R.string.collect_hint_tv), text(R.id.tv_collect_hint));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void aPhoneShowsTheSettingsButtonWithTheList() {
        app.launch(4000);
        // The middle of the 1280 x 720 dp screen; at mdpi one pixel is one dp.
        tap(640, 360);
        app.run(500);

        assertEquals(View.VISIBLE, visibility(R.id.linear_channel_list));
        assertEquals(View.VISIBLE, visibility(R.id.relative_settings_button));
        assertEquals(app.top().getString(R.string.collect_hint_mobile), text(R.id.tv_collect_hint));
    }

    /**
     * After Back from the about page, the list is hidden and the app is again on 新闻, cctv1 and its
     * first stream.
     */
    private void assertRestored() {
        assertEquals(View.GONE, visibility(R.id.linear_channel_list));
        assertEquals("新闻", ChannelManager.getInstance().getCurrentCategory().getChineseName());
        assertEquals("cctv1", currentChannelId());
        assertEquals(LIVE + "one", app.playingUrl());
    }

    private void assertAbout() {
        assertEquals(View.VISIBLE, visibility(R.id.tv_about_content));
        assertEquals(app.top().getString(R.string.about_title), text(R.id.tv_category_name));
    }

    /**
     * A down and an up 50 ms apart at one point, sent to the top activity.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        app.top().dispatchTouchEvent(down);
        app.top().dispatchTouchEvent(up);
    }

    /**
     * The digit key codes are consecutive, so '7' becomes KEYCODE_0 + 7, which is KEYCODE_7.
     * Returns the harness so a run can follow.
     */
    private AppHarness digits(String number) {
        for (char digit : number.toCharArray()) {
            app.key(KeyEvent.KEYCODE_0 + (digit - '0'));
        }
        return app;
    }

    /**
     * Uses the app's context, so these are the same preference files the app reads.
     */
    private android.content.SharedPreferences preferences(String name) {
        return app.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String currentChannelId() {
        return ChannelManager.getInstance().getCurrentChannel().getId();
    }

    private int visibility(int id) {
        return app.top().findViewById(id).getVisibility();
    }

}
