/*
 * Tests parts of the player and UI-compat libraries on a landscape 1280x720 mdpi screen, building
 * each object from the application context. ScreenScale's static instance is cleared by reflection
 * so that it reads this screen. AspectRatioMeasurer is checked through assertSize with chosen
 * modes and specs. LiveVideoView gets its video size when the test calls the listener that
 * MediaPlayer holds. The media controller is tested against the support action bar of an activity
 * that Robolectric builds.
 */
package com.ralredor;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralredor.player.LiveVideoView;
import com.ralredor.player.R;
import com.ralredor.player.ijkwidget.AndroidMediaController;
import com.ralredor.player.ijkwidget.AspectRatioMeasurer;
import com.ralredor.player.ijkwidget.MediaInfoTable;
import com.ralredor.uicompat.scale.ScreenScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The libraries' screen scaling, video sizing, media info table and media controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LibrariesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void screenScaleMapsTheDesignSizeToTheScreen() throws Exception {
        // ScreenScale keeps its screen in static state for the whole process, and an earlier test
        // class may have read another screen: forget it, so this test's 1280x720 is read.
        Field instance = ScreenScale.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScreenScale scale = ScreenScale.getInstance(context);

        assertEquals(1280f, scale.getScreenWidth(), 0f);
        assertEquals(720f, scale.getScreenHeight(), 0f);
        // On this screen 30 pixels scale to 20, a factor of two thirds, and a negative size such
        // as -5 gives 0.
        assertEquals(20, scale.scalePixels(30));
        assertEquals(0, scale.scalePixels(-5));

        TextView view = new TextView(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(30, 60, -30, 0);
        view.setLayoutParams(params);
        view.setPadding(15, 30, 45, 0);
        view.setMinWidth(90);
        // Every dimension is scaled by two thirds: the width goes from 300 to 200; the margins 30,
        // 60 and -30 become 20, 40 and -20; the padding 15, 30 and 45 becomes 10, 20 and 30; the
        // minimum width goes from 90 to 60. Unlike scalePixels, this keeps the sign of negative
        // margins, and it leaves MATCH_PARENT as it is.
        scale.scaleView(view);

        assertEquals(200, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(-20, params.rightMargin);
        assertEquals(0, params.bottomMargin);
        assertEquals(10, view.getPaddingLeft());
        assertEquals(20, view.getPaddingTop());
        assertEquals(30, view.getPaddingRight());
        assertEquals(0, view.getPaddingBottom());
        assertEquals(60, view.getMinWidth());
    }

    @Test
    public void aspectRatioMeasurerSizesTheVideoByResizeMode() {
        // Both specs are AT_MOST, so the video may be sized smaller than the 1920x1080 box.
        int boxWidth = MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST);
        int boxHeight = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST);
        AspectRatioMeasurer measurer = new AspectRatioMeasurer(new View(context));
        // The video is 2:1. Fit limits the width to 1920, which gives a height of 960. Fill fills
        // the height of 1080, which gives a width of 2160. Mode 2 keeps 1280x640 because it fits.
        // Modes 4 and 5 force 16:9 and 4:3 at the height of 1080, giving widths of 1920 and 1440.
        // Mode 3 returns the raw spec values.
        measurer.setVideoSize(1280, 640);

        assertSize(1920, 960, measurer, 0, boxWidth, boxHeight);   // fit inside the box
        assertSize(2160, 1080, measurer, 1, boxWidth, boxHeight);  // fill, one axis overflows
        assertSize(1280, 640, measurer, 2, boxWidth, boxHeight);   // fit, no larger than the video
        assertSize(boxWidth, boxHeight, measurer, 3, boxWidth, boxHeight); // specs pass through
        assertSize(1920, 1080, measurer, 4, boxWidth, boxHeight);  // 16:9
        assertSize(1440, 1080, measurer, 5, boxWidth, boxHeight);  // 4:3

        // The sample aspect ratio widens the pixels: 720x576 at 16:15 shows as 4:3.
        measurer.setVideoSize(720, 576);
        measurer.setSampleAspectRatio(16, 15);
        // 720 times 16/15 is 768, and 768x576 is 4:3, which fits the box as 1440x1080.
        assertSize(1440, 1080, measurer, 0, boxWidth, boxHeight);

        // An exact box keeps the video's own aspect, whatever the mode.
        measurer.setVideoSize(640, 480);
        // 640x480 is 4:3; under EXACTLY specs, mode 1 does not overflow as above but gives
        // 1440x1080.
        assertSize(1440, 1080, measurer, 1, MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY));
    }

    /**
     * Sets the mode before measuring, because measure uses the current mode and one measurer is
     * shared between the calls.
     */
    private static void assertSize(int width, int height, AspectRatioMeasurer measurer, int mode,
                                   int widthSpec, int heightSpec) {
        measurer.setResizeMode(mode);
        measurer.measure(widthSpec, heightSpec);
        assertEquals("width in mode " + mode, width, measurer.getMeasuredWidth());
        assertEquals("height in mode " + mode, height, measurer.getMeasuredHeight());
    }

    @Test
    public void liveVideoViewFollowsTheVideoAspect() throws Exception {
        // A one-element array lets the anonymous listener pass back the player that LiveVideoView
        // creates.
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created[0] = player;
            }
        });
        Uri uri = Uri.parse("http://live.tvstream.example/live/one");
        // Registers the URI with ShadowMediaPlayer, with a duration of 1000 ms and no preparation
        // delay, so the shadow player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LiveVideoView view = new LiveVideoView(context);
        view.initVideoView(context, LiveVideoView.PLAYER_HARDWARE, LiveVideoView.RENDER_SURFACE_VIEW);
        view.setVideoURI(uri);
        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);

        // Before any video size is known, the view takes the whole 1000x1000 box.
        view.measure(spec, spec);
        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(1000, view.getMeasuredHeight());

        // The host's MediaPlayer reports the video size as its native player would.
        Field listener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        listener.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) listener.get(created[0])).onVideoSizeChanged(created[0], 1280, 720);
        view.measure(spec, spec);

        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(562, view.getMeasuredHeight());
        // The render view, the first child, is measured to the same height.
        assertEquals(562, view.getChildAt(0).getMeasuredHeight());
    }

    @Test
    public void mediaInfoTableAppendsNameValueRows() {
        TableLayout table = new TableLayout(context);
        MediaInfoTable info = new MediaInfoTable(context, table);

        info.addRow("Resolution", "1920x1080");
        View row = info.addRow("Codec", "h264");

        assertEquals(2, table.getChildCount());
        // addRow returns the row it appended, here the second child, at index 1.
        assertSame(row, table.getChildAt(1));
        assertEquals("Codec", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("h264", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void mediaControllerHidesTheActionBar() {
        ActionBar bar = actionBar();
        // The bar's themed context is used, and null is passed for the attributes.
        AndroidMediaController mediaController = new AndroidMediaController(bar.getThemedContext(), null);

        // Attaching the bar hides it at once.
        mediaController.setSupportActionBar(bar);
        assertFalse(bar.isShowing());

        // After the bar is shown again, hide() on the controller hides the bar as well.
        bar.show();
        mediaController.hide();
        assertFalse(bar.isShowing());
    }

    /**
     * Fault: the only constructor is MediaController's XML one, which makes no floating window;
     * from API 33, MediaController.show() then dereferences its null decor view
     * (registerOnBackInvokedCallback) and throws NullPointerException.
     */
    private static ActionBar actionBar() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // An AppCompat theme is set before setup, because AppCompatActivity needs one when it is
        // created; setup then creates and resumes the activity, so getSupportActionBar returns a
        // bar.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        return controller.setup().get().getSupportActionBar();
    }
}
