package com.dornelio.tv;

import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the stand-in server on the test data, a TV screen, and the end of
 * the app's process after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public abstract class AppTestBase {
    protected static final File DATA = new File("src/test/data");
    protected final AppHarness app = new AppHarness();

    /**
     * Serves once per class. A test that serves other data must serve DATA again before it ends,
     * or the later tests of the class see its data.
     */
    @BeforeClass
    public static void serve() throws Exception {
        AppHarness.serve(DATA);
    }

    @AfterClass
    public static void stopServer() {
        AppHarness.stopServer();
    }

    @After
    public void end() {
        app.end();
    }

    /** Starts the app from the launcher and waits until the first channel plays (a cold start is slow). */
    protected void start() {
        app.launch(2000);
        runUntil(() -> app.playingUrl() != null);
    }

    /** Runs the app until done holds, 15 s at most. */
    protected void runUntil(BooleanSupplier done) {
        // 60 rounds of 250 ms make the 15 s. Running out of time is not an error here; the
        // caller's next assertion reports it.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            app.run(250);
        }
    }

    protected String text(int id) {
        // Looks only in the top activity, and the view must be a TextView.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }
}
