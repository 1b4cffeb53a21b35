/*
 * Wraps one android.media.MediaPlayer and the SurfaceView it draws into, and turns the player's
 * callbacks into TencentLivePlayListener events. play resets the player and prepares it
 * asynchronously. onPrepared then starts it, reports onPlay and fires the TencentLiveCallback's
 * onSuccess; for recorded streams only, it also starts a one-second progress loop on the main
 * thread. The prepared flag gates the player queries in isPlaying, info and seekTo, and the
 * stopped flag lets resume tell a paused stream from a stopped one. A static field keeps the
 * engine made last for get.
 */
package com.zenbefen.android.factory.tencentlive7;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayListener;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayer;
import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;
import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;
import com.zenbefen.android.util.LogUtil;

/**
 * Plays a spot's stream on android.media.MediaPlayer in a SurfaceView, reporting play, pause,
 * stop, buffering, progress (every second, for recorded streams), completion, size and errors
 * to its TencentLivePlayListener.
 */
public class SpotTencentLiveEngine implements TencentLivePlayer {
    /**
     * Milliseconds between progress ticks; the first tick comes this long after preparation.
     */
    private static final int PROGRESS_PERIOD = 1000;
    /**
     * The engine getTencentLivePlayer made last; release clears it only while it still points at
     * the engine being released.
     */
    private static SpotTencentLiveEngine engine;
    private final MediaPlayer player;
    private final SurfaceView playerView;
    /**
     * Main-looper handler, so the progress loop and the listener calls it makes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fixed at construction; when true, onPrepared starts no progress loop.
     */
    private final boolean live;
    private TencentLivePlayListener listener;
    private TencentLiveCallback callback;
    private String url;
    private int playType;
    /**
     * True from onPrepared until the next play, vodStop, vodEnd, error or release; isPlaying,
     * info, seekTo and the stop calls check it first.
     */
    private boolean prepared;
    /**
     * Set only by vodStop and cleared only by play, so resume after a stop replays from the start
     * instead of calling start.
     */
    private boolean stopped;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Reports only while actually playing, but reschedules itself either way, so the loop
            // keeps ticking through pauses until a removeCallbacks ends it.
            if (isPlaying() && listener != null) {
                listener.onUpdateProgress(info());
            }
            handler.postDelayed(this, PROGRESS_PERIOD);
        }
    };

    private SpotTencentLiveEngine(Context context, boolean live) {
        this.live = live;
        player = new MediaPlayer();
        playerView = new SurfaceView(context);
        playerView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Binds the player to the surface as soon as the surface exists.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Unbinds on destroy so the player is not left holding a surface that is gone.
                player.setDisplay(null);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before start so the notifyPlay and isPlaying calls that follow see a
                // prepared player and report its real duration and position.
                prepared = true;
                mp.start();
                notifyPlay();
                if (!live) {
                    handler.postDelayed(progress, PROGRESS_PERIOD);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start is reported as onBuffer; buffering end is reported as onPlay
                // again, through notifyPlay.
                if (listener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBuffer(info());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyPlay();
                }
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                if (listener != null) {
                    listener.onCompletion(info());
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Cleared first so info() reports zeros instead of querying a player in its error
                // state.
                prepared = false;
                handler.removeCallbacks(progress);
                if (listener != null) {
                    listener.onError(info());
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChange(info());
                }
            }
        });
    }

    /**
     * A new player for a live or a recorded stream, or null when the device gives none.
     */
    public static TencentLivePlayer getTencentLivePlayer(Context context, boolean isLive) {
        // Any RuntimeException while creating the MediaPlayer or SurfaceView leaves the static
        // engine null, so get returns null as well.
        try {
            engine = new SpotTencentLiveEngine(context, isLive);
        } catch (RuntimeException e) {
            engine = null;
        }
        return engine;
    }

    /**
     * The engine of the player getTencentLivePlayer made last.
     */
    public static SpotTencentLiveEngine get(Context context) {
        // Returns the static engine as it is, possibly null; context is not read.
        return engine;
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setLivePlayListener(TencentLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * The stream's kind: 2 flv, 3 m3u8, 4 mp4.
     */
    public void playtype(int type) {
        // Only logged by play; it does not change how the stream is opened.
        playType = type;
    }

    public void play(String url, TencentLiveCallback callback) {
        this.url = url;
        this.callback = callback;
        // Cleared before reset so isPlaying and info stop querying the player while it is idle or
        // preparing; the old progress loop is removed so two loops never run at once.
        prepared = false;
        stopped = false;
        handler.removeCallbacks(progress);
        LogUtil.d("play type " + playType + ": " + url);
        try {
            // reset returns the player to its idle state, which setDataSource needs; prepareAsync
            // returns at once, and onPrepared or onError follows later. Exceptions thrown here go
            // to callback.onError, not to the listener.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void vodPause() {
        if (isPlaying()) {
            // No onPause event is sent when nothing is playing.
            player.pause();
            if (listener != null) {
                listener.onPause(info());
            }
        }
    }

    /**
     * Plays on from the pause, or again from the start after a stop.
     */
    public void resume() {
        // After vodStop the player must be prepared again, so the whole play runs; after vodPause,
        // start simply continues. After vodEnd neither branch runs, since prepared is false and
        // stopped is unchanged.
        if (stopped) {
            tryPaly();
        } else if (prepared && !player.isPlaying()) {
            player.start();
            notifyPlay();
        }
    }

    public void vodStop() {
        // stop is called only on a prepared player; the flags and the onStop event are updated
        // either way.
        if (prepared) {
            player.stop();
        }
        prepared = false;
        stopped = true;
        handler.removeCallbacks(progress);
        if (listener != null) {
            listener.onStop(info());
        }
    }

    /**
     * Starts the last stream again.
     */
    public void tryPaly() {
        play(url, callback);
    }

    /**
     * Like vodStop but silent: no onStop event, and stopped is left as it was.
     */
    public void vodEnd() {
        handler.removeCallbacks(progress);
        if (prepared) {
            player.stop();
        }
        prepared = false;
    }

    public void release() {
        handler.removeCallbacks(progress);
        prepared = false;
        // After release this MediaPlayer cannot be used again; a later play throws from reset into
        // callback.onError.
        player.release();
        // A newer engine made by getTencentLivePlayer stays reachable through get.
        if (engine == this) {
            engine = null;
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            // position is in milliseconds, as MediaPlayer.seekTo takes it; the call is ignored
            // until prepared.
            player.seekTo(position);
        }
    }

    private void notifyPlay() {
        if (listener != null) {
            listener.onPlay(info());
        }
    }

    private TencentLivePlayInfo info() {
        // Duration and position in milliseconds, or (0, 0) whenever the player is not prepared.
        return prepared ? new TencentLivePlayInfo(player.getDuration(), player.getCurrentPosition()) : new TencentLivePlayInfo(0, 0);
    }
}
