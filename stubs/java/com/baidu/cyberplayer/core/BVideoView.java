package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Stand-in for the video view of the Baidu cyber player SDK (the SDK and its native decoder can't
 * be had). It decodes and draws nothing. It keeps a play state and a position, in seconds as the
 * SDK reports them, that runs with SystemClock.uptimeMillis() while playing, and reports to the
 * listeners on the main thread: prepared after start(), buffering (701, then 702) after a seek while
 * prepared, and completion at the end of the media or on stopPlayback(), which callers wait for
 * before they open the next source. A local file that does not exist reports an error instead.
 * With no decoder the media length can't be read, so every source lasts DEFAULT_DURATION seconds.
 */
public class BVideoView extends View {

    /** Length of every source in seconds: nothing here reads the media. */
    public static final int DEFAULT_DURATION = 600;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    public interface OnPlayingBufferCacheListener {
        void onPlayingBufferCache(int percent);
    }

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    private String path;
    private int state = IDLE;
    private boolean playing;
    // position in ms at baseTime; while playing it grows with the clock from there
    private long basePos;
    private long baseTime;

    public BVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The keys are for the vendor's service, which nothing here contacts. */
    public static void setAKSK(String ak, String sk) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    /** 0 hardware, 1 software; nothing is decoded here. */
    public void setDecodeMode(int mode) {
    }

    /** Nothing is drawn, so there is nothing to scale. */
    public void setVideoScalingMode(int mode) {
    }

    /** Nothing is drawn, so there is no cache display. */
    public void showCacheInfo(boolean show) {
    }

    public synchronized void setVideoPath(String path) {
        this.path = path;
        basePos = 0;
    }

    public synchronized void start() {
        if (!path.contains("://") && !new File(path).exists()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(1, 0);
                    }
                }
            });
            return;
        }
        state = PREPARING;
        mainHandler.post(prepare);
    }

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            synchronized (BVideoView.this) {
                state = PREPARED;
                playing = true;
                baseTime = SystemClock.uptimeMillis();
                scheduleCompletion();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            synchronized (BVideoView.this) {
                state = IDLE;
                playing = false;
                basePos = DEFAULT_DURATION * 1000L;
            }
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    private long position() {
        long pos = basePos;
        if (playing) {
            pos += SystemClock.uptimeMillis() - baseTime;
        }
        return Math.min(pos, DEFAULT_DURATION * 1000L);
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(complete);
        mainHandler.postDelayed(complete, DEFAULT_DURATION * 1000L - basePos);
    }

    public synchronized void pause() {
        if (playing) {
            basePos = position();
            playing = false;
            mainHandler.removeCallbacks(complete);
        }
    }

    public synchronized void resume() {
        if (state == PREPARED && !playing) {
            playing = true;
            baseTime = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public synchronized void seekTo(int seconds) {
        basePos = Math.max(0, Math.min(seconds * 1000L, DEFAULT_DURATION * 1000L));
        baseTime = SystemClock.uptimeMillis();
        if (state == PREPARED) {
            if (playing) {
                scheduleCompletion();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(701, 0);
                        infoListener.onInfo(702, 0);
                    }
                }
            });
        }
    }

    public synchronized void stopPlayback() {
        if (state != IDLE) {
            state = IDLE;
            playing = false;
            basePos = 0;
            mainHandler.removeCallbacks(prepare);
            mainHandler.removeCallbacks(complete);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                }
            });
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Seconds from the start. */
    public synchronized int getCurrentPosition() {
        return (int) (position() / 1000);
    }

    /** Seconds; 0 while no source is prepared (before onPrepared and after completion). */
    public synchronized int getDuration() {
        return state == PREPARED ? DEFAULT_DURATION : 0;
    }
}
