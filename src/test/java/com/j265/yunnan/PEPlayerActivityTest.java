/*
 * Drives PEPlayerActivity under Robolectric with a SurfaceView shadow whose holder calls
 * surfaceCreated when the view is attached. setUp starts the shared stub server or gives it a new
 * request queue. The first test steps the main looper's clock to check the seek buttons, the
 * landscape floating panels with their seek bar, track and subtitle dialogs, and the 5 s
 * auto-hide. The second test covers resuming from a break point, a completion that finishes the
 * activity, and the error status for a missing local file. The helpers build the intent, feed a
 * seek bar a user drag, rotate and tap the picture, and find views in attached windows.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.idle;
import static com.j265.yunnan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * PEPlayerActivity through the PEPlayer stand-in: controls, floating panels and their dialogs,
 * break points, completion and errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PEPlayerActivityTest.HostSurfaceView.class)
public class PEPlayerActivityTest {

    /**
     * The stream both tests play; intent puts it in the url extra.
     */
    static final String URL = "http://media.movie.example/media/live-3001_04.m3u8";

    /** As on the host, the surface is created once the view is attached to its window. */
    @Implements(SurfaceView.class)
    public static class HostSurfaceView extends ShadowView {
        /**
         * The frame is read from the real view on each call, so code sizing the picture gets the
         * view's current laid-out width and height.
         */
        private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, realView.getWidth(), realView.getHeight());
            }
        };

        /**
         * Every call returns this one holder, so the callbacks the activity adds are the same ones
         * onAttachedToWindow later calls.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Replaces the attach handling and calls surfaceCreated on each callback registered so
         * far; a callback added after attaching gets no call.
         */
        @Implementation
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the stub server on first use and gives the test a new shared request queue.
        TestSupport.server();
    }

    @Test
    public void controlsPanelsAndDialogs() throws Exception {
        // setup() creates, starts and resumes the activity; the controller is kept for the
        // rotation later.
        ActivityController<PEPlayerActivity> controller = Robolectric.buildActivity(PEPlayerActivity.class, intent(URL)).setup();
        PEPlayerActivity player = controller.get();
        // The clock moves only through idle, so the shown times depend on these steps and the
        // jumps of the forward and backward buttons.
        idle(10);
        player.findViewById(R.id.forward).performClick();
        player.findViewById(R.id.forward).performClick();
        idle(10);
        assertEquals("00:30", text(player, R.id.playerView_currentTime));
        player.findViewById(R.id.backward).performClick();
        idle(5);
        assertEquals("00:25", text(player, R.id.playerView_currentTime));

        // Rotates and taps the picture, which shows the floating top and bottom panels; the bottom
        // panel's root is reached through its seek bar.
        View top = landscapePanels(controller);
        View bottom = window(R.id.float_seekBar).getRootView();
        // Here each progress unit is six seconds: 25 gives 150 s, shown as 02:30.
        seek((SeekBar) bottom.findViewById(R.id.float_seekBar), 25);
        assertEquals("02:30", ((TextView) bottom.findViewById(R.id.float_currentTime)).getText().toString());
        idle(1);
        // One second later the activity's own seek bar has followed the floating one to 25.
        assertEquals(25, ((SeekBar) player.findViewById(R.id.playerView_seekBar)).getProgress());
        // The panel buttons open AlertDialogs; getLatestDialog picks up the one just shown.
        top.findViewById(R.id.top_window_track).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("音轨", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        top.findViewById(R.id.top_window_subtitle).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("字幕", shadowOf(dialog).getTitle().toString());
        // A source without several subtitle streams lists a single entry saying so.
        assertEquals("不是多字幕片源", dialog.getListView().getAdapter().getItem(0));
        dialog.dismiss();
        // Five idle seconds after the last tap the panels are detached, so window finds no
        // attached view and returns null.
        idle(5);
        assertNull("the panels hide after 5 s", window(R.id.top_window_bps));
    }

    @Test
    public void breakPointCompletionAndErrors() throws Exception {
        ((MovieApplication) RuntimeEnvironment.getApplication()).setBreakPointFlg(1);
        // with subtitles shown, a seek clears them and keeps the screen
        ((MovieApplication) RuntimeEnvironment.getApplication()).setSubtlDisplayMode(1);
        // With break points on, the first run plays for 20 s and a full back-key press, down then
        // up, finishes it.
        PEPlayerActivity player = start(URL);
        idle(20);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());

        player = start(URL);
        idle(1);
        // The second run resumed near where the first was left: about 20 s, plus the one idled
        // second, reads 00:21.
        assertEquals("00:21", text(player, R.id.playerView_currentTime));
        // A seek to 99 does not finish the activity at once; playback must reach the end within
        // the next ten seconds.
        seek((SeekBar) player.findViewById(R.id.playerView_seekBar), 99);
        assertFalse(player.isFinishing());
        idle(10);
        assertEquals("播放完成", text(player, R.id.play_status));
        // At completion the bar stands at its maximum of 100 and the activity is finishing.
        assertEquals(100, ((SeekBar) player.findViewById(R.id.playerView_seekBar)).getProgress());
        assertTrue(player.isFinishing());
        // the finished player and its pollers are gone
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A path to a missing file leads to the IO failure status after one second.
        player = start("/sdcard/none.mp4");
        idle(1);
        assertEquals("IO失败", text(player, R.id.play_status));
    }

    /**
     * Each start carries a channel name and the url extra.
     */
    static Intent intent(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PEPlayerActivity.class);
        intent.putExtra("name", "云南卫视");
        intent.putExtra("url", url);
        return intent;
    }

    static PEPlayerActivity start(String url) {
        return Robolectric.buildActivity(PEPlayerActivity.class, intent(url)).setup().get();
    }

    /**
     * Calls the listener directly as a user drag would, with fromUser true and then tracking
     * stopped; setProgress alone would report fromUser false and never stop tracking.
     */
    static void seek(SeekBar bar, int progress) {
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Turns to landscape and taps the picture: returns the floating top window. */
    static View landscapePanels(ActivityController<PEPlayerActivity> controller) {
        // The land qualifier followed by configurationChange lets the activity handle a rotation
        // with landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The first child of the player container is the picture surface that takes the tap.
        View surface = ((ViewGroup) controller.get().findViewById(R.id.player)).getChildAt(0);
        // A single ACTION_DOWN at (1, 1) serves as the tap; idling then runs what it posts, so the
        // panel windows get attached.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return window(R.id.top_window_bps).getRootView();
    }

    /** The view with this id in a window that is showing. */
    static View window(int id) {
        // The floating panels are windows of their own, so every root the WindowManagerGlobal
        // tracks is searched, not the activity's tree.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name).findViewById(id);
            // Views still registered but detached are skipped, which is how a hidden panel reads
            // as null.
            if (view != null && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }
}
