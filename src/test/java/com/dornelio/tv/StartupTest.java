/*
 * Checks the app's start against the data folder served by the inherited harness app, reading back
 * both the screen and the ChannelManager singleton. Most tests launch, move with keys, sometimes
 * restart, and then compare channel ids, the channel number text and the playing URL.
 * ChannelManager only reads the current category, so categoryNames and the direct setCategoryIndex
 * calls change which category is current.
 */
package com.dornelio.tv;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;
import com.dorvivia.live.pie.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start through the splash to the main screen, and the channel data.
 */
public class StartupTest extends AppTestBase {
    @Test
    public void startsFromTheLauncherOnTheDefaultChannel() {
        app.launch(3000);

        assertTrue(app.top() instanceof MainActivity);
        assertEquals("http://live.tvstream.example/live/one", app.playingUrl());
        assertEquals("1", ((TextView) app.top().findViewById(R.id.tv_promote_channel_num)).getText().toString());
        ChannelManager channels = ChannelManager.getInstance();
        // The current category has to be chosen first; index 0 is the category that
        // favouritesSavedBeforeARestartComeFirst expects in first place.
        channels.setCategoryIndex(0);
        assertEquals("我的收藏", channels.getCurrentCategory().getChineseName());
        assertEquals("空", channels.getCurrentChannel().getName());
    }

    @Test
    public void aRestartPlaysTheLastChannelAgain() {
        // One DPAD_DOWN from channel 1 makes news2, number 2, current before the restart, and the
        // restart must then resume it.
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_DOWN).run(1500);

        app.restart(4000);

        assertEquals("2", text(R.id.tv_promote_channel_num));
        assertEquals("news2", ChannelManager.getInstance().getCurrentChannel().getId());
        assertEquals("http://live.tvstream.example/live/two", app.playingUrl());
    }

    @Test
    public void favouritesSavedBeforeARestartComeFirst() {
        // DPAD_CENTER opens the channel list; the long press on its row 1 is what adds news2 to
        // the favourites, as checked after the restart.
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_CENTER).run(1000);
        app.longPressRow("lv_channel", 1);

        app.restart(4000);

        assertEquals("我的收藏", categoryNames().get(0));
        List<Channel> favourites = ChannelManager.getInstance().getFirstCategoryChannels();
        assertEquals(1, favourites.size());
        assertEquals("news2", favourites.get(0).getId());
    }

    @Test
    public void anOffAirChannelShowsItsPictureInsteadOfPlaying() {
        app.launch(4000).key(KeyEvent.KEYCODE_DPAD_DOWN).run(1500);
        // A second DPAD_DOWN steps from news2 to news3, the channel held as off air.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN).run(1500);

        assertEquals("news3", ChannelManager.getInstance().getCurrentChannel().getId());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.iv_offProgram).getVisibility());
        assertNull(app.playingUrl());
    }

    @Test
    public void withoutAChannelListTheMainScreenStillOpens() throws Exception {
        // A temp data folder holds only the off-program list copied from DATA, so the server has
        // no channel list to give.
        Path data = Files.createTempDirectory("nolist");
        Path offAir = data.resolve("api.tvapp.example/api/offProgram/list");
        Files.createDirectories(offAir.getParent());
        Files.copy(new File(DATA, "api.tvapp.example/api/offProgram/list").toPath(), offAir);
        try {
            AppHarness.serve(data.toFile());
            app.launch(4000);

            assertTrue(app.top() instanceof MainActivity);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_DOWN).run(1500);
            // CENTER and DOWN, which would otherwise open and move the channel list, leave the
            // list panel gone when there are no channels.
            assertEquals(View.GONE, app.top().findViewById(R.id.linear_channel_list).getVisibility());
            assertNull(app.playingUrl());
        } finally {
            // The full data is restored in finally, so later tests see it even when an assertion
            // fails.
            AppHarness.serve(DATA);
        }
    }

    @Test
    public void emptyCategoriesAndChannelsWithoutStreamsAreDropped() {
        app.launch(4000);

        List<String> names = categoryNames();
        // Only three categories are left of the served data; the test expects empty ones to be
        // dropped.
        assertEquals("[我的收藏, 新闻, 体育]", names.toString());
        ChannelManager channels = ChannelManager.getInstance();
        channels.setCategoryIndex(1);
        List<String> ids = new ArrayList<>();
        for (Channel channel : channels.getChannels()) {
            ids.add(channel.getId());
        }
        // Index 1 selects the second category; its channels without a stream are expected to be
        // missing from this list.
        assertEquals("[cctv1, news2, news3]", ids.toString());
    }

    /**
     * Visits every index in order, and so leaves the manager on the last category.
     */
    private List<String> categoryNames() {
        ChannelManager channels = ChannelManager.getInstance();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getCategoryCount(); i++) {
            channels.setCategoryIndex(i);
            Category category = channels.getCurrentCategory();
            names.add(category.getChineseName());
        }
        return names;
    }

}
