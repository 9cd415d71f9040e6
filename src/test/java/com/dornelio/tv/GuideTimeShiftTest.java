/*
 * Drives the app from the launcher through the harness and checks the programme guide titles, time
 * shift on the bottom bar's seek bar and the look-back dialog against the served test data. Most
 * tests call start(), send keys or clicks, run the app's clock for a fixed number of milliseconds
 * and then assert on views, toasts or the playing URL. ProgramManager, BottomFragment and
 * LookBackFragment are read through their getInstance singletons, so each assertion sees the state
 * the running app left. A test that needs a different server answer serves a temporary copy from
 * copyWith and serves DATA again in a finally block, so later tests get the usual answers even
 * when an assertion fails.
 */
package com.dornelio.tv;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.SeekBar;

import com.dornelio.tv.base.util.ProgramManager;
import com.dornelio.tv.fragment.BottomFragment;
import com.dornelio.tv.fragment.LookBackFragment;
import com.dornelio.tv.model.ContentEntity;
import com.dorvivia.live.pie.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import standin.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The programme guide, time shift on the bottom bar, and look-back.
 */
public class GuideTimeShiftTest extends AppTestBase {
    /**
     * The offset in seconds behind live is appended to this prefix; tests compare the whole URL or
     * parse the number after it.
     */
    private static final String TIME_SHIFT_URL = "http://live.tvstream.example/timeshift/one?ch=cctv1&timeshift=";

    @Test
    public void guideShowsTheProgrammeOnNowAndNext() {
        start();
        // The guide and the first play are fetched at the same time; a play after the guide has
        // come shows it (see the report: nothing refreshes the titles when the guide comes later).
        runUntil(() -> ProgramManager.getInstance().getProgram("cctv1") != null);
        // Centre opens the channel list, and clicking its first row starts that later play once
        // the guide is in.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);
        app.clickRow("lv_channel", 0).run(1500);

        // Today's guide of cctv1: 早间新闻 0-12 h, 午间新闻 12-18 h, 晚间新闻 18-24 h.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: at 13 h, hour < 12 fails and hour < 18 holds, so now is 午间新闻 and next is 晚间新闻.
        // From 18 h on, next wraps to the first entry of the day.
        String now = hour < 12 ? "早间新闻" : hour < 18 ? "午间新闻" : "晚间新闻";
        String next = hour < 12 ? "午间新闻" : hour < 18 ? "晚间新闻" : "早间新闻";
        // The expected texts are built from the same format strings the app uses, so only the
        // titles are under test.
        assertEquals(app.top().getString(R.string.program_play_now, now), text(R.id.tv_playbill_now));
        assertEquals(app.top().getString(R.string.program_play_next, next), text(R.id.tv_playbill_next));
    }

    @Test
    public void aGuideAnswerWithoutProgrammesShowsTheHint() throws Exception {
        // An empty JSON object replaces cctv1's guide answer for this test only.
        AppHarness.serve(copyWith("api.tvservice.example/api/v1/programList/cctv1", "{}"));
        try {
            start();
            app.run(2000);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);
            app.clickRow("lv_channel", 0).run(1500);

            assertEquals(app.top().getString(R.string.program_hint), text(R.id.tv_playbill_now));
        } finally {
            AppHarness.serve(DATA);
        }
    }

    @Test
    public void nowIsTheEntryStartedLastAndNextWrapsToTheFirst() {
        start();
        runUntil(() -> ProgramManager.getInstance().getProgram("cctv1") != null);
        ProgramManager programs = ProgramManager.getInstance();
        List<ContentEntity> day = programs.getProgram("cctv1").getContent();

        // getCurrentProgramTitles gives [now, next] for a time in milliseconds; at the exact start
        // of entry 1, entry 1 is now.
        assertEquals(Arrays.asList("午间新闻", "晚间新闻"),
                programs.getCurrentProgramTitles("cctv1", day.get(1).getStartTime()));
        // One millisecond before the last entry ends, next wraps to entry 0.
        assertEquals(Arrays.asList("晚间新闻", "早间新闻"),
                programs.getCurrentProgramTitles("cctv1", day.get(2).getEndTime() - 1));
        // At the last entry's end time itself the result is null, so an entry's end time does not
        // belong to it.
        assertNull(programs.getCurrentProgramTitles("cctv1", day.get(2).getEndTime()));
    }

    @Test
    public void leftOpensTheBarAndSeekingBackReplaysTheTimeShiftStream() {
        start();

        // The first Left only opens the bar, still on live.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);
        assertTrue(BottomFragment.getInstance().getDialog().isShowing());
        assertTrue(app.texts().contains("直播中"));

        // The second Left moves the bar back from live.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1500);
        SeekBar bar = BottomFragment.getInstance().getSeekBar();
        // The bar spans one hour in 200 steps; 200 is live.
        assertTrue(bar.getProgress() < 200);
        // Example: progress 190 gives (1 - 0.95) * 3600 = 180 s behind live, so the URL ends in
        // timeshift=180.
        int offset = (int) ((1 - bar.getProgress() / 200f) * 3600);
        assertEquals(TIME_SHIFT_URL + offset, app.playingUrl());
    }

    @Test
    public void aDragReleasedAtOnceSeeksOnce() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);
        SeekBar bar = BottomFragment.getInstance().getSeekBar();
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        // A press and release at the same point 100 ms apart, with no move between.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));

        // An identity set counts distinct player objects even if their class overrides equals.
        Set<Object> players = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (int i = 0; i < 10; i++) {
            app.run(200);
            // The playing view's private player field is read by reflection every 200 ms for 2 s.
            Object player = AppHarness.field(app.player(), "player");
            if (player != null) {
                players.add(player);
            }
        }
        assertTrue(app.playingUrl(), app.playingUrl().startsWith(TIME_SHIFT_URL));
        // Only one player object is seen over the whole window, so the press and release did not
        // start a second stream.
        assertEquals(1, players.size());
    }

    @Test
    public void aChannelWithoutTimeShiftHintsOnceAndOpensNoBar() {
        start();
        // Digit 2 picks channel number 2; the wait covers the digit entry delay and the new stream
        // starting.
        app.key(KeyEvent.KEYCODE_2).run(3500);
        assertEquals("http://live.tvstream.example/live/two", app.playingUrl());
        // Toasts shown during start are counted here so only the ones that follow are checked.
        int toasts = ShadowToast.shownToastCount();

        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.top().getString(R.string.time_shift_error_hint), app.toast());

        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);
        // The second Left adds no toast and opens no dialog.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(app.dialogs().isEmpty());
    }

    @Test
    public void lookBackGroupsTheHistoryAndPlaysThePickedProgramme() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);

        // The look-back button on the bar opens the look-back dialog.
        app.clickText("回看").run(1500);
        assertTrue(LookBackFragment.getInstance().getDialog().isShowing());
        AbsListView names = app.list("lv_program_name");
        // History entries are grouped by programme name, one row each, with the times of the
        // picked name listed apart.
        assertEquals(2, names.getCount());
        assertEquals("新闻联播", names.getItemAtPosition(0));
        assertEquals("天气预报", names.getItemAtPosition(1));
        assertEquals(2, app.list("lv_program_time").getCount());

        // 天气预报 starts 570 minutes before today's midnight.
        app.clickRow("lv_program_name", 1).clickRow("lv_program_time", 0);
        // Taken before run(1500), so the app builds its URL a little later; with the start 570 min
        // before midnight, the expected offset is the seconds from midnight plus 34200.
        long expected = (System.currentTimeMillis() - (DataServer.todayMidnight() - 570 * 60000L)) / 1000;
        app.run(1500);
        String url = app.playingUrl();
        assertTrue(url, url.startsWith(TIME_SHIFT_URL));
        long offset = Long.parseLong(url.substring(TIME_SHIFT_URL.length()));
        // Three seconds of tolerance cover the time passing between the expected value and the app
        // reading the clock.
        assertTrue(url, Math.abs(offset - expected) <= 3);
    }

    @Test
    public void lookBackProgressGainsAMinuteEachMinute() {
        start();
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);
        app.clickText("回看").run(1500);

        // 新闻联播-1 lasts 30 minutes, 9 s a step of the bar's 200.
        app.clickRow("lv_program_name", 0).clickRow("lv_program_time", 0).run(500);
        BottomFragment bottom = BottomFragment.getInstance();
        for (int minute = 0; minute < 4; minute++) {
            // Four messages of type 5 go to the bar's handler, and run(200) lets it handle them
            // before the progress is read.
            bottom.getHandler().sendEmptyMessage(5);
        }
        app.run(200);

        // 240 s of 1800 is 26.7 steps.
        assertEquals(26, bottom.getSeekBar().getProgress());
    }

    @Test
    public void aFailedHistoryLoadDisablesLookBack() throws Exception {
        // A null text leaves the history file out of the copy, so the history request fails.
        AppHarness.serve(copyWith("api.tvservice.example/api/v1/programListHistory/cctv1", null));
        try {
            start();
            app.key(KeyEvent.KEYCODE_DPAD_LEFT).run(1000);

            app.clickText("回看").run(1500);
            // The bar stays, with the no-time-shift text and the look-back button not clickable;
            // the single dialog is the bar itself.
            assertTrue(app.texts().contains(app.top().getString(R.string.text_no_time_shift)));
            assertFalse(app.viewWithText("回看").isClickable());
            assertEquals(1, app.dialogs().size());
        } finally {
            AppHarness.serve(DATA);
        }
    }

    /** A copy of the test data with one file changed to the given text, or left out for null. */
    private static File copyWith(String changed, String text) throws IOException {
        // Every file is copied except changed, which gets the given text or is left out.
        Path from = DATA.toPath();
        Path to = Files.createTempDirectory("data");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator<Path> it = paths.iterator(); it.hasNext(); ) {
                Path path = it.next();
                Path target = to.resolve(from.relativize(path).toString());
                // Files.walk yields a directory before its contents, so each directory exists
                // before files are copied into it.
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else if (!from.relativize(path).equals(Paths.get(changed))) {
                    Files.copy(path, target);
                } else if (text != null) {
                    // The new text is written as UTF-8 bytes.
                    Files.write(target, text.getBytes("UTF-8"));
                }
            }
        }
        return to.toFile();
    }
}
