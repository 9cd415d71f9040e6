/*
 * Plays one stream at a time by keeping one media player tied to one render child that draws its
 * video. setVideoURI builds a player of the current type, wires its events through listeners that
 * drop anything from a player that is no longer current, attaches whatever surface already exists
 * and prepares asynchronously. The surface callbacks attach the current player when a surface
 * appears and detach it when the surface goes, so the two steps may come in either order. Video
 * sizes from prepare and size-change events feed the measurer, which sets this view's size, and
 * the children are then measured to exactly that size.
 */
package com.ralredor.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralredor.player.ijkwidget.AspectRatioMeasurer;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The view LivePlayer drives: one media player at a time over one render child.
 * Player type 1 is the software decoder (IjkMediaPlayer), type 2 (and any other value) the
 * hardware one (AndroidMediaPlayer). Render 2 is a TextureView, any other value a SurfaceView.
 * The view sizes itself to the video with AspectRatioMeasurer.
 */
public class LiveVideoView extends FrameLayout {
    private static final String TAG = "LiveVideoView";

    public static final int PLAYER_SOFTWARE = 1;
    public static final int PLAYER_HARDWARE = 2;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /**
     * Read reflectively by the run script to print what plays; keep the names.
     */
    private int playerType = PLAYER_HARDWARE;
    /**
     * Last source given to setVideoURI, kept when the player is released so switchPlayer can open
     * it again; null when no source is set.
     */
    private Uri uri;

    /**
     * Stays -1 until setRender runs, then is always 1 or 2; attachSurface and detachSurface use it
     * to choose between setSurface and setDisplay.
     */
    private int render = -1;
    private View renderView;
    /**
     * Set only by the SurfaceView callback while its surface exists, and cleared when that surface
     * is destroyed or the render child is replaced.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Wraps the TextureView's SurfaceTexture and is owned here: it is released before it is
     * replaced, when the texture is destroyed and when the render child changes.
     */
    private Surface textureSurface;

    /**
     * The current player or null; every player listener compares against it, so events from a
     * released player are ignored.
     */
    private IMediaPlayer player;
    private final AspectRatioMeasurer measurer;
    private final Handler mainHandler;

    /**
     * Client listeners are read only when an event arrives, so setting them after setVideoURI
     * still takes effect.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    /**
     * No render child exists yet; until initVideoView or setRender adds one, setVideoURI prepares
     * without a surface, and the player is attached once the surface appears.
     */
    public LiveVideoView(Context context) {
        super(context);
        measurer = new AspectRatioMeasurer(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The type only matters at the next setVideoURI; unlike switchPlayer, this does not replace a
     * player that is already running.
     */
    public void initVideoView(Context context, int playerType, int render) {
        this.playerType = playerType;
        setRender(render);
    }

    /**
     * Replaces the render child: 2 gives a TextureView, anything else a SurfaceView. A player that
     * is running is moved onto the new surface once that surface is ready.
     */
    public void setRender(int render) {
        // For example, render 0 or 5 becomes 1 (SurfaceView), and only 2 becomes a TextureView.
        int normalized = render == RENDER_TEXTURE_VIEW ? RENDER_TEXTURE_VIEW : RENDER_SURFACE_VIEW;
        // A child of the same kind is kept as it is, so the player stays on its current surface.
        if (renderView != null && this.render == normalized) {
            return;
        }
        if (renderView != null) {
            // Detaches before render is changed, so the call that matches the old child
            // (setSurface or setDisplay) is the one used.
            detachSurface();
            removeView(renderView);
            renderView = null;
        }
        this.render = normalized;
        // The old holder and texture surface belong to the old child; they are cleared so that
        // attachSurface cannot hand them to a player before the new child's callback provides
        // fresh ones.
        surfaceHolder = null;
        releaseTextureSurface();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (normalized == RENDER_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureListener());
            renderView = textureView;
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceCallback());
            renderView = surfaceView;
        }
        // The new child creates its surface only after it is added, and its callback then attaches
        // the running player.
        addView(renderView, lp);
    }

    /**
     * Releases the previous player and prepares a new one of the current type for uri.
     */
    public void setVideoURI(Uri uri) {
        // Releasing first means each call starts with no player; a null uri leaves the view
        // stopped with no source.
        releasePlayer();
        this.uri = uri;
        if (uri == null) {
            return;
        }
        final IMediaPlayer mp = createPlayer(playerType);
        // Stored before the listeners and prepareAsync, so callbacks from mp pass their p ==
        // player check.
        player = mp;
        setPlayerListeners(mp);
        try {
            mp.setDataSource(getContext(), uri);
            // Attaches only if a surface already exists; otherwise the surface callbacks attach
            // this player later.
            attachSurface(mp);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + uri, e);
            // Reported after this call returns, as a player would report it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A newer setVideoURI or stopPlayer before this runs replaces player, so the
                    // error of a player that is already gone is not reported.
                    if (player == mp && onErrorListener != null) {
                        onErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
        requestLayout();
    }

    public void start() {
        // Does nothing without a player; a player that refuses to start in its current state only
        // logs.
        if (player != null) {
            try {
                player.start();
            } catch (IllegalStateException e) {
                Log.e(TAG, "start failed", e);
            }
        }
    }

    /**
     * Stops and releases the player; the uri is kept.
     */
    public void stopPlayer() {
        releasePlayer();
    }

    /**
     * A different type replaces the current player: what it was playing is opened again with a
     * player of the new type.
     */
    public void switchPlayer(int type) {
        // With the same type, nothing happens. For example, with a hardware player running uri X,
        // switchPlayer(1) releases it and opens X in an IjkMediaPlayer; with no player, only the
        // type changes and the next setVideoURI uses it.
        if (type != playerType) {
            boolean playing = player != null;
            releasePlayer();
            playerType = type;
            if (playing) {
                setVideoURI(uri);
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's own measuring is not called: the measurer decides this view's size from
        // the specs and the video size, and each visible child is then forced to it, for example
        // EXACTLY 1280 by 720 for both.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        int width = measurer.getMeasuredWidth();
        int height = measurer.getMeasuredHeight();
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    private IMediaPlayer createPlayer(int type) {
        if (type == PLAYER_SOFTWARE) {
            return new IjkMediaPlayer();
        }
        return new AndroidMediaPlayer();
    }

    private void setPlayerListeners(final IMediaPlayer mp) {
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer p) {
                if (p != player) {
                    return;
                }
                // The size goes to the measurer, and requestLayout runs onMeasure again so the
                // view takes the video's shape.
                measurer.setVideoSize(p.getVideoWidth(), p.getVideoHeight());
                requestLayout();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(p);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer p, int width, int height) {
                if (p != player) {
                    return;
                }
                measurer.setVideoSize(width, height);
                requestLayout();
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer p) {
                if (p == player && onCompletionListener != null) {
                    onCompletionListener.onCompletion(p);
                }
            }
        });
        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer p, int what, int extra) {
                if (p != player) {
                    // A stale player's error is marked as handled and does not reach the client
                    // listener.
                    return true;
                }
                // Returns false when no client listener is set, so the player handles the error
                // itself.
                return onErrorListener != null && onErrorListener.onError(p, what, extra);
            }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer p, int what, int extra) {
                if (p != player) {
                    return false;
                }
                return onInfoListener != null && onInfoListener.onInfo(p, what, extra);
            }
        });
    }

    /**
     * Called with the current player from the surface callbacks, so it accepts null; if the
     * surface of the current render kind is not ready, it does nothing.
     */
    private void attachSurface(IMediaPlayer mp) {
        if (mp == null) {
            return;
        }
        if (render == RENDER_TEXTURE_VIEW) {
            if (textureSurface != null) {
                mp.setSurface(textureSurface);
            }
        } else if (surfaceHolder != null) {
            mp.setDisplay(surfaceHolder);
        }
    }

    private void detachSurface() {
        if (player == null) {
            return;
        }
        // A player in a state that rejects a surface change only logs, so that replacing or
        // destroying a render child always completes.
        try {
            if (render == RENDER_TEXTURE_VIEW) {
                player.setSurface(null);
            } else {
                player.setDisplay(null);
            }
        } catch (Exception e) {
            Log.w(TAG, "detach surface failed", e);
        }
    }

    private void releaseTextureSurface() {
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }

    private void releasePlayer() {
        IMediaPlayer old = player;
        // Cleared before stop and release, so any callback the old player makes meanwhile fails
        // the p == player check.
        player = null;
        if (old == null) {
            return;
        }
        try {
            old.stop();
        } catch (Exception e) {
            // A player that never prepared may refuse to stop; it is released anyway.
            Log.w(TAG, "stop failed", e);
        }
        // Release runs even when stop threw.
        try {
            old.release();
        } catch (Exception e) {
            Log.w(TAG, "release failed", e);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // Connects the player that was prepared before the surface existed, if any.
            attachSurface(player);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Only the holder is updated; the player stays attached as it is.
            surfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // A destroy from a holder that is no longer current, such as a replaced SurfaceView's,
            // must not detach the player from the new surface.
            if (surfaceHolder == holder) {
                detachSurface();
                surfaceHolder = null;
            }
        }
    }

    private class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Drops any earlier wrapper before wrapping the new texture, so only one Surface is
            // held.
            releaseTextureSurface();
            textureSurface = new Surface(texture);
            attachSurface(player);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            detachSurface();
            releaseTextureSurface();
            // Returning true lets TextureView release the SurfaceTexture itself once the player
            // has been detached.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
