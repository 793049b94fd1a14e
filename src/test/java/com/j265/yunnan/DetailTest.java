/*
 * Walks movie detail, the player, history and favourites, and downloads from the screens that open
 * them under Robolectric, on WiFi unless a test switches. next asserts the class of the next
 * recorded activity start and builds that screen; find and waitFor locate views by their tag's
 * type or a list's first data row; loaded waits until detail has bound its answer. DownloadService
 * is built by hand and deliver passes it the start Intents the app has made, as Robolectric only
 * records them. Download states are read back through DBToolsDownload, and deleteAll drives the
 * action mode's menu through reflection.
 */
package com.j265.yunnan;

import static com.j265.yunnan.TestSupport.confirm;
import static com.j265.yunnan.TestSupport.finished;
import static com.j265.yunnan.TestSupport.idle;
import static com.j265.yunnan.TestSupport.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.j265.yunnan.download.util.DBToolsDownload;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.model.MainPageItem;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.model.wangda.TVNode;
import com.j265.yunnan.services.DownloadService;
import com.j265.yunnan.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Movie detail, the player, history and favourites, and downloads, reached as the program reaches
 * them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // WiFi by default keeps the mobile data warning out of the way;
        // liveRowPlaysFromPlayUrlWithControls switches to mobile data itself.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    /** The first shown view under root tagged with a type, or list whose first row is of it. */
    static View find(View root, Class<?> type) {
        // Position getHeaderViewsCount is the first data row, so a list matches by its content
        // past any headers; && binds tighter than ||, so that test runs only for a ListView.
        if (root.isShown() && (type.isInstance(root.getTag()) || root instanceof ListView
                && type.isInstance(((ListView) root).getItemAtPosition(((ListView) root).getHeaderViewsCount())))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View waitFor(final Activity activity, final Class<?> type) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Searches the whole decor view, so the match can be anywhere in the window; the
                // view is looked up once more after the wait to return it.
                return find(activity.getWindow().getDecorView(), type) != null;
            }
        });
        return find(activity.getWindow().getDecorView(), type);
    }

    /** The player's video once it plays. */
    static BVideoView playing(Activity player) throws Exception {
        final BVideoView video = (BVideoView) player.findViewById(R.id.video_view);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        });
        return video;
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next recorded activity start, asserts it targets type, and builds that screen
        // through setup, so callers get a created, started and resumed activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void homeTileOpensDetailAndPlays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first shown view tagged with a MainPageItem is a home tile; its title is what detail
        // and history must show.
        View tile = waitFor(main, MainPageItem.class);
        String title = ((MainPageItem) tile.getTag()).getTitle();
        tile.performClick();
        DetailActivity detail = loaded(next(main, DetailActivity.class).get());
        assertEquals(title, ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.related_text)).getText().toString().contains("剧情简介："));

        detail.findViewById(R.id.detail_play).performClick();
        ActivityController<MediaPlayerActivity> pc = next(detail, MediaPlayerActivity.class);
        MediaPlayerActivity player = pc.get();
        // full screen, under no title bar of the app's
        assertNull(player.getActionBar());
        BVideoView video = playing(player);
        // play_btn toggles between pause and play.
        player.findViewById(R.id.play_btn).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());
        // After idle(30) the position read on resume is 30, so pausing keeps the place and
        // resuming plays on from it; the wake lock is let go on pause and taken again on resume.
        idle(30);
        pc.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        pc.resume();
        assertEquals(30, playing(player).getCurrentPosition());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // history, through the user tab's button
        tab(main, 7);
        main.findViewById(R.id.imageButton_history).performClick();
        LocalListActivity history = next(main, LocalListActivity.class).get();
        ListView list = (ListView) history.findViewById(R.id.main_list);
        // Playing the movie put exactly one entry in history, with the tile's title; tapping it
        // opens detail for the same movie.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(title, ((Recommend) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
        assertEquals(title, ((TextView) loaded(next(history, DetailActivity.class).get())
                .findViewById(R.id.detail_title)).getText().toString());

        // The favourite is added on the detail screen opened from the tile, and the collect button
        // lists it as the only favourite.
        detail.findViewById(R.id.detail_favorite).performClick();
        main.findViewById(R.id.imageButton_collect).performClick();
        LocalListActivity favourites = next(main, LocalListActivity.class).get();
        list = (ListView) favourites.findViewById(R.id.main_list);
        assertEquals(1, list.getAdapter().getCount());
        deleteAll(favourites);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void liveRowPlaysFromPlayUrlWithControls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        // Mobile data with ischecked_wifi on makes the row ask before playing; the device id and
        // READ_PHONE_STATE are set before MainActivity is built.
        new SharedPreferencesHelper(app).setValue("ischecked_wifi", "on");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 5);
        ListView list = (ListView) waitFor(main, TVNode.class);
        // getHeaderViewsCount is the position of the first live row.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        // mobile data with the warning on: the wifi check asks first
        confirm();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MediaPlayerActivity> pc = Robolectric.buildActivity(MediaPlayerActivity.class, intent)
                .create().start().resume();
        // The mobile data toast shows as the player resumes on mobile data.
        assertEquals("当前使用的是2G或3G网络！请注意流量！", ShadowToast.getTextOfLatestToast());
        // play tapped before the play address has come back
        pc.get().findViewById(R.id.play_btn).performClick();
        MediaPlayerActivity player = pc.visible().get();
        BVideoView video = playing(player);

        SeekBar bar = (SeekBar) player.findViewById(R.id.media_progress);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // A seek runs start tracking, the new progress and stop tracking, and the video position
        // follows the bar to 300.
        seek.onStartTrackingTouch(bar);
        bar.setProgress(300);
        seek.onStopTrackingTouch(bar);
        assertEquals(300, video.getCurrentPosition());

        ImageButton resize = (ImageButton) player.findViewById(R.id.resize_btn);
        resize.performClick();
        // One tap on resize switches the button to the zoom-in drawable.
        assertEquals(R.drawable.ic_zoom_in_btn_videoplayer_style, shadowOf(resize.getDrawable()).getCreatedFromResId());

        View touch = player.findViewById(R.id.media_touch_view);
        View controls = player.findViewById(R.id.controlbar);
        int w = touch.getWidth(), h = touch.getHeight();
        // A drag that ends where it started leaves the control bar invisible.
        drag(touch, w / 2, h / 2, w / 2, h / 2);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        // From the left edge to the middle is half the width, which moves the position from 300 to
        // 600.
        drag(touch, 0, h / 2, w / 2, h / 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, video.getCurrentPosition());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // An upward drag at three quarters of the width changes the music volume, the full height
        // taking it to its maximum; at a quarter of the width it sets brightness, half the height
        // giving 0.5.
        drag(touch, w * 3 / 4, h, w * 3 / 4, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(touch, w / 4, h, w / 4, h / 2);
        assertEquals(0.5f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        View overlay = player.findViewById(R.id.operation_volume_brightness);
        // The volume and brightness overlay shows after the drags and is gone one idle(1) later.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(1);
        assertEquals(View.GONE, overlay.getVisibility());
        player.onBackPressed();
        finished(player);
    }

    @Test
    public void downloadRunsPausesResumesAndPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 50000 free and available blocks out of 100000 is room enough for both downloads;
        // detailRefusesWhatItCannotDo uses 2000 for too little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // One movie is added by its content id and one by its m3u8 address; their rows are found
        // by the ids 1001 and 1002.
        click(detail("1001"), R.id.detail_download, "已加入下载列表");
        // as search opens it, by the movie's m3u8 address
        click(detail("http://media.movie.example/media/1002.m3u8"), R.id.detail_download, "已加入下载列表");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.toDownloadList();
        ActivityController<DownloadListActivity> list = next(main, DownloadListActivity.class);
        final DownloadListActivity downloads = list.get();
        // the list loads on a background thread
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) downloads.findViewById(R.id.main_list)).getChildCount() == 2;
            }
        });
        // both wait; pause the second
        rowButton(downloads, 1002).performClick();

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The download thread takes its first item only once all commands are in and the user has
        // left the list.
        synchronized (service) {
            deliver(service);
            shadowOf(Looper.getMainLooper()).idle();
            list.pause();
        }
        // 1001 runs to the end while 1002, paused from the list, stays stopped.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(1001) == Download.FileState.DONE;
            }
        });
        assertEquals(Download.FileState.STOPED, state(1002));
        File file = new File(new DBToolsDownload(app).getDownloadItem(1001).getFilePath());
        // A finished download holds the whole served file, 256 * 1024 bytes.
        assertEquals(256 * 1024, file.length());

        // Back on the list, a tap on the stale waiting row keeps the finished download and shows it.
        list.resume();
        rowButton(downloads, 1001).performClick();
        deliver(service);
        assertEquals(Download.FileState.DONE, state(1001));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the row's Download tag reports DONE too, so the list shows the finished
        // item.
        assertEquals(Download.FileState.DONE, ((Download) rowButton(downloads, 1001).getTag()).getState());

        // The second stopped part-way: the bytes on disk are kept and the rest is fetched.
        Download stopped = new DBToolsDownload(app).getDownloadItem(1002);
        // The full served file is read first to compare against what the resumed download writes.
        byte[] served = new byte[256 * 1024];
        new DataInputStream(new URL(stopped.getUrl()).openStream()).readFully(served);
        // 1000 zero bytes at the head of the file and a recorded size of 1000 make the resume
        // start at byte 1000; the zeros surviving show the head was not fetched again.
        RandomAccessFile part = new RandomAccessFile(stopped.getFilePath(), "rw");
        part.write(new byte[1000]);
        part.close();
        stopped.setSize(1000);
        new DBToolsDownload(app).updateItem(stopped);
        rowButton(downloads, 1002).performClick();
        deliver(service);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state(1002) == Download.FileState.DONE;
            }
        });
        byte[] resumed = Files.readAllBytes(new File(stopped.getFilePath()).toPath());
        assertArrayEquals(new byte[1000], Arrays.copyOfRange(resumed, 0, 1000));
        assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length),
                Arrays.copyOfRange(resumed, 1000, resumed.length));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a finished row opens it in the player.
        rowButton(downloads, 1002).performClick();
        playing(next(downloads, MediaPlayerActivity.class).get());
        // Deleting all rows also removes the finished file from storage.
        deleteAll(downloads);
        assertEquals(0, ((ListView) downloads.findViewById(R.id.main_list)).getCount());
        assertFalse(file.exists());
    }

    /** Opens the detail screen as the lists do. */
    static DetailActivity detail(String contId) throws Exception {
        // nodeId 2001 is fixed, as in the channel list.
        Intent intent = new Intent().putExtra("contId", contId).putExtra("nodeId", "2001");
        return loaded(Robolectric.buildActivity(DetailActivity.class, intent).setup().get());
    }

    static DetailActivity loaded(final DetailActivity detail) throws Exception {
        // A set pager adapter is taken as the sign that the detail answer has been bound.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) detail.findViewById(R.id.detail_pager)).getAdapter() != null;
            }
        });
        return detail;
    }

    /** Clicks and waits for the toast. */
    static void click(Activity activity, int id, final String toast) throws Exception {
        activity.findViewById(id).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(toast);
            }
        });
        // Clearing the toasts keeps the next click's wait from matching a toast an earlier click
        // already showed.
        ShadowToast.reset();
    }

    static Download.FileState state(int id) {
        // Reads the stored state afresh through a new DBToolsDownload each time.
        return new DBToolsDownload(RuntimeEnvironment.getApplication()).getDownloadItem(id).getState();
    }

    /** Hands the service the commands started so far, as the system does. */
    static void deliver(DownloadService service) {
        // Idling first lets the main thread make any pending start requests; each recorded Intent
        // then goes to onStartCommand with start ids 1, 2 and so on, numbered again from 1 on
        // every call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++id);
        }
    }

    /** The state button of the download's row. */
    static View rowButton(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        // Only rows currently laid out as list children are searched; the button's tag is the
        // row's Download, and no match ends in an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.play);
            if (((Download) button.getTag()).getId() == id) {
                return button;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void detailRefusesWhatItCannotDo() throws Exception {
        // An unknown content id makes detail show its load-failure toast, and play then starts
        // nothing.
        final DetailActivity missing = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("contId", "9999").putExtra("nodeId", "2001")).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("影片信息加载失败");
            }
        });
        missing.findViewById(R.id.detail_play).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());

        DetailActivity detail = detail("1003");
        // Each refusal is checked by its toast: removed storage first, then mounted storage with
        // only 2000 free blocks, which adds nothing to the download table.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(detail, R.id.detail_download, "没有SD卡");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 2000, 2000);
        click(detail, R.id.detail_download, "存储空间不足");
        assertEquals(0, new DBToolsDownload(detail).getAll().size());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // With room again the first tap adds the movie and a second reports it is already listed;
        // favouring twice works the same way.
        click(detail, R.id.detail_download, "已加入下载列表");
        click(detail, R.id.detail_download, "已在下载列表中");
        click(detail, R.id.detail_favorite, "收藏成功");
        click(detail, R.id.detail_favorite, "已经收藏过了");
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        // All three events carry time 0, and the single MOVE jumps straight to the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Manage, select all, delete, confirm. */
    static void deleteAll(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_manage);
        // mActionMode on the activity wraps the platform ActionMode in its own mMode field; both
        // are private, so reflection reaches the menu, whose items are then run by id.
        Field field = activity.getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        Object mode = field.get(activity);
        field = mode.getClass().getDeclaredField("mMode");
        field.setAccessible(true);
        Menu menu = ((android.view.ActionMode) field.get(mode)).getMenu();
        menu.performIdentifierAction(R.id.menu_select_all, 0);
        menu.performIdentifierAction(R.id.menu_delete, 0);
        // The delete asks first; confirm accepts it.
        confirm();
    }
}
