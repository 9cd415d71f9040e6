/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the native software
 * decoder), because ijkplayer and its native library are not available. It decodes nothing:
 * prepareAsync only checks on a background thread that the data source answers (an HTTP GET with
 * a 2xx status; non-http schemes count as answering), then reports onPrepared, or onError(1, 0),
 * on the main looper. start, stop and release only track the state; the video size is 0.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Nothing is drawn to the stored holder or surface, and the completion, info and video-size
 * listeners are kept but never called, whereas ijkplayer's IjkMediaPlayer renders decoded frames
 * there and raises those events during playback.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_RELEASED = 6;

    private final Handler mainHandler;
    private volatile int state = STATE_IDLE;
    private Uri dataSource;
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    /**
     * No native library is loaded here, unlike ijkplayer's IjkMediaPlayer, which loads its native
     * libraries before it can play.
     */
    public IjkMediaPlayer() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("null data source");
        }
        this.dataSource = uri;
        state = STATE_INITIALIZED;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final Uri uri = dataSource;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = checkSource(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state != STATE_PREPARING) {
                            // Stopped or released while checking: nothing is reported.
                            return;
                        }
                        if (ok) {
                            state = STATE_PREPARED;
                            if (onPreparedListener != null) {
                                onPreparedListener.onPrepared(IjkMediaPlayer.this);
                            }
                        } else {
                            state = STATE_IDLE;
                            if (onErrorListener != null) {
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * True when an http(s) source answers a GET with a 2xx status, or the scheme is not http.
     */
    private static boolean checkSource(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The real player opens the source in its native code instead of this separate GET, so
        // there an rtmp, rtsp or udp source can still fail, while here it always passes.
        String scheme = uri.getScheme();
        if (scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return true;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.w(TAG, "data source does not answer: " + uri, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("start after release");
        }
        state = STATE_STARTED;
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("stop after release");
        }
        state = STATE_STOPPED;
    }

    @Override
    public void release() {
        state = STATE_RELEASED;
        surfaceHolder = null;
        surface = null;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }
}
