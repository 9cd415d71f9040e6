package com.dornelio.tv;

import android.view.View;
import android.widget.TextView;

import com.dornelio.tv.activity.MainActivity;
import com.dornelio.tv.base.util.ChannelManager;
import com.dorvivia.live.pie.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1 and 2: the start through the splash to the main screen, and the channel data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class StartupTest {
    private final AppHarness app = new AppHarness();

    @BeforeClass
    public static void serve() throws Exception {
        AppHarness.serve(new File("src/test/data"));
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @After
    public void end() {
        app.end();
    }

    @Test
    public void startsFromTheLauncherOnTheDefaultChannel() {
        app.launch(3000);

        assertTrue(app.top() instanceof MainActivity);
        assertEquals("http://live.tvstream.example/live/one", app.playingUrl());
        assertEquals("1", ((TextView) app.top().findViewById(R.id.tv_promote_channel_num)).getText().toString());
        ChannelManager channels = ChannelManager.getInstance();
        channels.setCategoryIndex(0);
        assertEquals("我的收藏", channels.getCurrentCategory().getChineseName());
        assertEquals("空", channels.getCurrentChannel().getName());
    }
}
