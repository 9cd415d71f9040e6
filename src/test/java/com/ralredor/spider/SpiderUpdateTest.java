/*
 * Tests the SpiderPresenter singleton as it puts the spider jar in the app's dex folder and
 * updates it. prepareSpider and checkUpdate answer through callbacks; prepare() and checkUpdate()
 * here wait for them on the test thread with a CountDownLatch and a timeout, then return the code
 * or status. The update URL is a presenter parameter, set before each check. The class serves
 * src/test/data through AppHarness before its tests; afterwards it clears that parameter and stops
 * the server. Most tests call prepare first, so the jar starts as the copy from the assets.
 */
package com.ralredor.spider;

import android.content.Context;
import android.os.Looper;

import com.dornelio.tv.AppHarness;
import com.ralredor.spider.UpdateResult.UpdateStatus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The spider jar is prepared from the assets, and updated from the update server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpiderUpdateTest {
    private static final String UPDATES = "http://updates.example/";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * prepare writes this file and updates replace it; its bytes are compared with either the
     * asset jar or the server jar.
     */
    private final File jar = new File(context.getDir("dex", 0), "spider.jar");

    @BeforeClass
    public static void serve() throws Exception {
        // Serves the test data, which includes the jar at updates.example/spider/spider-2.jar that
        // serverJar reads.
        AppHarness.serve(new File("src/test/data"));
    }

    @AfterClass
    public static void stopServer() {
        // Clears the URL so the singleton keeps no update server for other test classes.
        SpiderPresenter.getInstance().putParam("updateURL", null);
        AppHarness.stopServer();
    }

    @Test
    public void prepareCopiesTheJarFromTheAssetsAndStartsTheService() throws Exception {
        // No jar exists yet, so the one checked below can only come from the assets.
        assertFalse(jar.exists());

        // Here prepareSpider answers 0, with the jar copied and the version code at 1.
        assertEquals(0, prepare());

        assertArrayEquals(assetJar(), Files.readAllBytes(jar.toPath()));
        assertEquals(1, SpiderPresenter.getInstance().getVersionCode(context));
        assertTrue(ShadowLog.getLogsForTag("SpiderAgent").toString().contains("spider service started"));
    }

    @Test
    public void updateReplacesTheJarWithTheDownload() throws Exception {
        prepare();

        assertEquals(UpdateStatus.Success, checkUpdate("good.json?v=%d&encryption=off"));

        assertArrayEquals(serverJar(), Files.readAllBytes(jar.toPath()));
        assertFalse(new File(context.getCacheDir(), "spider.tmp").exists());
    }

    @Test
    public void statusAnswerIsAnUpdateToo() throws Exception {
        prepare();

        // A status answer from the server is handled as an update and installs the same server
        // jar.
        assertEquals(UpdateStatus.Success, checkUpdate("status.json?v=%d&encryption=off"));

        assertArrayEquals(serverJar(), Files.readAllBytes(jar.toPath()));
    }

    @Test
    public void jarStaysWhenTheMd5IsWrongOrTheDownloadIsEncrypted() throws Exception {
        prepare();

        // A wrong md5 fails the download and leaves the asset jar as it was.
        assertEquals(UpdateStatus.DownloadFailed, checkUpdate("bad.json?v=%d&encryption=off"));
        assertArrayEquals(assetJar(), Files.readAllBytes(jar.toPath()));

        // Encrypted jars go through ToolBox, whose stand-in writes nothing; the md5 matched.
        assertEquals(UpdateStatus.Success, checkUpdate("good.json?v=%d&encryption=on"));
        assertArrayEquals(assetJar(), Files.readAllBytes(jar.toPath()));
    }

    @Test
    public void checkFailsWhenTheServerHasNoAnswer() throws Exception {
        prepare();

        // missing.json is not in the test data, so the check fails and the jar stays.
        assertEquals(UpdateStatus.CheckFailed, checkUpdate("missing.json?v=%d&encryption=off"));

        assertArrayEquals(assetJar(), Files.readAllBytes(jar.toPath()));
    }

    @Test
    public void aResultPostedAfterTheCallbackIsClearedIsDropped() throws Exception {
        prepare();
        // With a callback set, the parse result is posted to the main looper.
        SpiderPresenter.getInstance().setParseCallback(new ParseCallback() {
            @Override
            public void onSuccess(String url, HashMap<String, Object> tagMap) {
            }

            @Override
            public void onFailure() {
            }
        });
        SpiderPresenter.getInstance().parseUrl("http://live.tvstream.example/live/one");
        // Waits up to 100 times 50 ms, about 5 s, for the parse to post its result; the parse runs
        // off the main thread.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the result was posted", shadowOf(Looper.getMainLooper()).isIdle());

        // The callback is cleared before the posted result runs; idle() then runs it, and the test
        // passes only if that finishes without throwing.
        SpiderPresenter.getInstance().setParseCallback(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs prepareSpider and answers its result code. */
    private int prepare() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // MIN_VALUE marks that no answer has come yet, until the callback sets the code.
        final AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        SpiderPresenter.getInstance().prepareSpider(context, new DownloadCallback() {
            @Override
            public void onDownloaded(int errorCode) {
                code.set(errorCode);
                done.countDown();
            }
        });
        // Fails after 5 seconds without an answer, rather than reading the unset code.
        assertTrue("prepareSpider answered", done.await(5, TimeUnit.SECONDS));
        return code.get();
    }

    /** Runs checkUpdate against the update server's path and answers the status. */
    private UpdateStatus checkUpdate(String path) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<UpdateResult> result = new AtomicReference<>();
        // Each call sets the URL anew, appending the path to UPDATES unchanged, with %d included.
        SpiderPresenter.getInstance().putParam("updateURL", UPDATES + path);
        SpiderPresenter.getInstance().checkUpdate(context, new UpdateCallback() {
            @Override
            public void onResult(UpdateResult r) {
                result.set(r);
                done.countDown();
            }
        });
        // The update check gets 10 seconds, twice the wait for prepare, since it may also
        // download.
        assertTrue("checkUpdate answered", done.await(10, TimeUnit.SECONDS));
        return result.get().getStatus();
    }

    private byte[] assetJar() throws IOException {
        // Reads the asset in 4096-byte chunks until read returns -1, and closes the stream even on
        // failure.
        InputStream in = context.getAssets().open("spider/spider.jar");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] serverJar() throws IOException {
        // The path is relative to the working directory, like the folder served in serve().
        return Files.readAllBytes(new File("src/test/data/updates.example/spider/spider-2.jar").toPath());
    }
}
