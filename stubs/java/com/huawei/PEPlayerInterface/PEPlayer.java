package com.huawei.PEPlayerInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Stand-in for the player engine of the PEPlayer SDK (the SDK and its native libraries can't be
 * had). It fetches, decodes and draws nothing. It keeps a play state and a position in ms that runs
 * with SystemClock.uptimeMillis() while playing (faster, or backwards, in fast-forward and rewind),
 * and reports to the event listener on the main thread: prepared, buffering done and buffer finished
 * after PEPlayer_Start and after a seek, the position every half second while playing, and finished
 * at the end. A local file (file://) that does not exist gives an IO error instead.
 * With no decoder the media length can't be read, so every source lasts DEFAULT_DURATION ms.
 * States (PEPlayer_GetState): 0 idle, 1 playing, 2 paused, 3 failed, 4 stopped, 5 finished.
 * Nothing here raises the SDK's CC-detected (221570014) or SKIA-render (477451467) events.
 */
public class PEPlayer {

    /** Length of every source in ms: nothing here reads the media. */
    public static final int DEFAULT_DURATION = 600000;

    private static final int EVENT_PREPARED = 443610766;
    private static final int EVENT_POSITION = 443864209;
    private static final int EVENT_FINISHED = 442041560;
    private static final int EVENT_BUFFERING = 205649550;
    private static final int EVENT_BUFFER_FINISHED = 205587672;
    private static final int EVENT_ERROR = 259114588;

    private static final int ERROR_IO = 325386966;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_FAILED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_FINISHED = 5;

    private static final int TICK = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPEPlayerEventListener listener;
    private String url;
    private int startTime;
    private int state = STATE_IDLE;
    private PEError lastError;
    private int duration;
    // buffered share in 0..1000
    private int buffering;
    // position in ms at baseTime; while playing it moves by rate ms per ms of clock from there
    private long basePos;
    private long baseTime;
    private float rate = 1;

    public int PEPlayer_Init(Context context, OnPEPlayerEventListener listener) {
        this.listener = listener;
        return 0;
    }

    public int PEPlayer_SetUrl(String url) {
        this.url = url;
        return 0;
    }

    /** Only the start time (208754334, ms) acts here; the rest set up decoding and drawing. */
    public int PEPlayer_SetParam(int key, Object value) {
        if (key == 208754334) {
            startTime = (Integer) value;
        }
        return 0;
    }

    public int PEPlayer_Start() {
        mainHandler.removeCallbacksAndMessages(null);
        if (url.startsWith("file://") && !new File(url.substring("file://".length())).exists()) {
            lastError = new PEError();
            lastError.code = ERROR_IO;
            lastError.spec = "cannot open " + url;
            state = STATE_FAILED;
            post(EVENT_ERROR);
            return 0;
        }
        duration = DEFAULT_DURATION;
        buffering = 1000;
        basePos = Math.min(startTime, duration);
        baseTime = SystemClock.uptimeMillis();
        rate = 1;
        state = STATE_PLAYING;
        post(EVENT_PREPARED);
        post(EVENT_BUFFERING);
        post(EVENT_BUFFER_FINISHED);
        mainHandler.postDelayed(tick, TICK);
        return 0;
    }

    public int PEPlayer_Play() {
        if (state != STATE_PLAYING && state != STATE_PAUSED) {
            return -1;
        }
        rebase();
        rate = 1;
        state = STATE_PLAYING;
        mainHandler.removeCallbacks(tick);
        mainHandler.postDelayed(tick, TICK);
        return 0;
    }

    public int PEPlayer_Pause() {
        if (state != STATE_PLAYING && state != STATE_PAUSED) {
            return -1;
        }
        rebase();
        state = STATE_PAUSED;
        mainHandler.removeCallbacks(tick);
        return 0;
    }

    public int PEPlayer_SeekTo(int ms) {
        if (state != STATE_PLAYING && state != STATE_PAUSED) {
            return -1;
        }
        basePos = Math.max(0, Math.min(ms, duration));
        baseTime = SystemClock.uptimeMillis();
        post(EVENT_BUFFERING);
        post(EVENT_BUFFER_FINISHED);
        return 0;
    }

    /**
     * 510751772 fast-forward and 510752545 rewind at the given speed; there are no other bandwidths,
     * audio tracks or subtitles to switch to.
     */
    public int PEPlayer_Switch(int key, Object value) {
        if (key == 510751772 || key == 510752545) {
            rebase();
            float speed = ((Number) value).floatValue();
            rate = key == 510751772 ? speed : -speed;
        }
        return 0;
    }

    public int PEPlayer_Stop() {
        mainHandler.removeCallbacksAndMessages(null);
        rebase();
        state = STATE_STOPPED;
        return 0;
    }

    public int PEPlayer_Release() {
        PEPlayer_Stop();
        listener = null;
        return 0;
    }

    public int PEPlayer_GetState() {
        return state;
    }

    public Object PEPlayer_GetLastError() {
        return lastError;
    }

    public Object PEPlayer_GetInfo(int key) {
        switch (key) {
            case 243122910: // duration, ms
                return duration;
            case 442120087: // position, ms; -1 with nothing open
                return duration == 0 ? -1 : (int) position();
            case 209520535: // buffered share, 0..1000
                return buffering;
            case 323012696: // fast-forward and rewind supported
                return 1;
            case 442118926: // bitrate
            case 540346013: // decoded frames per second
            case 541918877: // stream frames per second
            case 540608279: // frames left to show
            case 240768228: // bytes used
            case 210077655: // number of bandwidths
            case 192514007: // number of audio tracks
            case 494716439: // number of subtitles
                // nothing is fetched or decoded, so there is nothing to count
                return 0;
            case 210069342: // bandwidth list
                return new int[0];
            case 192505694: // audio track list
            case 494716318: // subtitle list
                return new String[0];
            default: // 292942622, the current subtitle, among others: none here
                return null;
        }
    }

    /** Nothing is drawn. */
    public int PEPlayer_RedrawFrame() {
        return 0;
    }

    /** Picks an audio visualization; nothing is drawn. */
    public int PEPlayer_Select(String name) {
        return 0;
    }

    /** Drawing commands; nothing is drawn. */
    public int PEPlayer_Do(int key, Object value) {
        return 0;
    }

    /** Nothing is downloaded, so the monitors below have nothing to report. */
    public void SetPEPlayerSetHttpMonitorListener(OnPEPlayerHttpMonitorListener l) {
    }

    public void SetPEPlayerSetSegMonitorListener(OnPEPlayerSegMonitorListener l) {
    }

    public void SetPEPlayerSetBWSwitchMonitorListener(OnPEPlayerBWSwitchMonitorListener l) {
    }

    private long position() {
        long pos = basePos;
        if (state == STATE_PLAYING) {
            pos += (long) ((SystemClock.uptimeMillis() - baseTime) * rate);
        }
        return Math.max(0, Math.min(pos, duration));
    }

    private void rebase() {
        basePos = position();
        baseTime = SystemClock.uptimeMillis();
    }

    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                send(event);
            }
        });
    }

    private void send(int event) {
        if (listener != null) {
            listener.onPEPlayerEvent(event);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long pos = position();
            if (pos >= duration) {
                rebase();
                state = STATE_FINISHED;
                send(EVENT_POSITION);
                send(EVENT_FINISHED);
                return;
            }
            if (pos == 0 && rate < 0) {
                // rewound to the start: play on from there
                rebase();
                rate = 1;
            }
            send(EVENT_POSITION);
            mainHandler.postDelayed(this, TICK);
        }
    };
}
