/*
 * Stand-in for the easy-video-player library's EasyVideoPlayer, written for this project: a
 * SurfaceView played by the platform MediaPlayer. The source is prepared on the main thread's
 * next turn (so the callback set after setSource hears of it), drawn once the surface exists,
 * and started when prepared if autoplay is on. start and pause report only a real change.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The surface holder and the MediaPlayer can arrive in either order, so whichever comes second
 * attaches the display. prepare() releases any earlier player first, so each setSource replaces
 * the playback, and detaching from the window releases it as well. The prepared flag, cleared on
 * release and on a player error, gates start and pause. Every event goes straight to the callback,
 * so setCallback must be called before the posted prepare runs.
 */
public class EasyVideoPlayer extends FrameLayout {

    private EasyVideoCallback callback;
    private MediaPlayer player;
    private SurfaceHolder surface;
    private Uri source;
    private boolean autoPlay, autoFullscreen, prepared;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSource(Uri source) {
        this.source = source;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                prepare();
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }

    public void start() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        player.start();
        if (autoFullscreen) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        callback.onStarted(this);
    }

    public void pause() {
        if (!prepared || !player.isPlaying()) {
            return;
        }
        player.pause();
        if (autoFullscreen) {
            setSystemUiVisibility(0);
        }
        callback.onPaused(this);
    }

    private void prepare() {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                callback.onPrepared(EasyVideoPlayer.this);
                if (autoPlay) {
                    start();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callback.onBuffering(percent);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.onCompletion(EasyVideoPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                callback.onError(EasyVideoPlayer.this, new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        callback.onPreparing(this);
        try {
            player.setDataSource(getContext(), source);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
