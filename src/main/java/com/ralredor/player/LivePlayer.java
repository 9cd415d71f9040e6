/*
 * Wraps a LiveVideoView built from a PlayerConfig and forwards its playback events to optional
 * caller callbacks. init must run before any other method, because it creates the view that every
 * other method uses. A player type of 0 is treated as automatic: it starts on PLAYER_HARDWARE, and
 * on any error it stops and switches to PLAYER_SOFTWARE. The config object is shared with the
 * caller, and switchPlayer rewrites its player type, which the error listener reads again on each
 * error.
 */
package com.ralredor.player;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LivePlayer {
    /**
     * Read when init runs and again on every error, so a switchPlayer call changes how later
     * errors are handled.
     */
    private PlayerConfig config;
    private Context appContext;
    /**
     * Null until init runs.
     */
    private LiveVideoView videoView;

    /**
     * The callback fields may be null, and the listeners read them at event time, so callbacks can
     * be set or replaced at any point.
     */
    private InfoCallback infoCallback;
    private PreparedCallback preparedCallback;
    private CompletionCallback completionCallback;
    private ErrorCallback errorCallback;

    /**
     * Must be called before attachTo, setVideoPath, start, stop, switchPlayer or getView, or those
     * calls dereference a null view.
     */
    public void init(Context context, PlayerConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        initPlayer();
    }

    public void attachTo(ViewGroup container) {
        if (container != null) {
            // Clears any existing children so the video view fills the container alone; a null
            // container skips attaching but still keeps the screen on.
            container.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(getView(), layoutParams);
        }
        getView().setKeepScreenOn(true);
    }

    public void setInfoCallback(InfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    public void setPreparedCallback(PreparedCallback preparedCallback) {
        this.preparedCallback = preparedCallback;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setVideoPath(String videoPath) {
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    public void start() {
        videoView.start();
    }

    public void stop() {
        videoView.stopPlayer();
    }

    public void switchPlayer(int playerType) {
        // 类型0切换到播放器2，类型1同时切换渲染方式
        if (playerType == 0) {
            videoView.switchPlayer(LiveVideoView.PLAYER_HARDWARE);
        } else if (playerType == LiveVideoView.PLAYER_SOFTWARE) {
            // The render is changed before the player switch, so the new player comes up on a
            // SurfaceView.
            videoView.setRender(LiveVideoView.RENDER_SURFACE_VIEW);
            videoView.switchPlayer(playerType);
        } else if (playerType == LiveVideoView.PLAYER_HARDWARE) {
            videoView.switchPlayer(playerType);
        }
        // Storing 0 here keeps the software fallback active on later errors.
        config.setPlayerType(playerType);
    }

    public View getView() {
        return videoView;
    }

    private void initPlayer() {
        // 类型0使用播放器2
        int type = config.getPlayerType() == 0 ? LiveVideoView.PLAYER_HARDWARE : config.getPlayerType();
        this.videoView = new LiveVideoView(appContext);
        videoView.initVideoView(appContext, type, config.getRender());
        setListeners();
    }

    private void setListeners() {
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionCallback != null) {
                    completionCallback.onCompletion(mp);
                }
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback begins automatically once the source is prepared, so callers only need
                // setVideoPath after init.
                videoView.start();
                if (preparedCallback != null) {
                    preparedCallback.onPrepared(mp);
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Reports the event as unhandled when no info callback is set.
                return infoCallback == null ? false : infoCallback.onInfo(mp, what, extra);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The player is stopped before the caller is told, and in automatic mode it moves
                // to the software player; this listener does not restart playback itself.
                videoView.stopPlayer();
                if (config.getPlayerType() == 0) {
                    videoView.switchPlayer(LiveVideoView.PLAYER_SOFTWARE);
                }
                return errorCallback == null ? false : errorCallback.onError(mp, what, extra);
            }
        });
    }

    /**
     * 播放完成，反射IMediaPlayer callback接口
     */
    public interface CompletionCallback {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * 媒体准备完成，反射IMediaPlayer callback接口
     */
    public interface PreparedCallback {
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * 媒体信息回调，反射IMediaPlayer callback接口
     */
    public interface InfoCallback {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * 媒体错误回调，反射IMediaPlayer callback接口
     */
    public interface ErrorCallback {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
