/*
 * Plays a local file or a network stream through PEPlayer, drawing video into a SurfaceView and
 * showing controls both in the activity layout and in three extra floating windows: bottom
 * controls, top track switches and a frame-rate readout. onCreate builds the views, configures the
 * player from MovieApplication settings and sets the URL, and the first surfaceCreated call hands
 * over the surface and starts playback. Player callbacks arrive in onPEPlayerEvent, which stores
 * values in fields and posts message codes to handler, where the matching UI updates run.
 * Completion, errors and the back key stop the two polling runnables, and completion also closes
 * the screen.
 */
package com.j265.yunnan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.huawei.PEPlayerInterface.OnPEPlayerBWSwitchMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerHttpMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSegMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEAspectRatio;
import com.huawei.PEPlayerInterface.PEBWSwitchInfo;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEFontStyle;
import com.huawei.PEPlayerInterface.PEHttpDownInfo;
import com.huawei.PEPlayerInterface.PELocalCache;
import com.huawei.PEPlayerInterface.PEOscilloscopeConfig;
import com.huawei.PEPlayerInterface.PEPicture;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PERotation;
import com.huawei.PEPlayerInterface.PEScaling;
import com.huawei.PEPlayerInterface.PESegDownInfo;
import com.huawei.PEPlayerInterface.PESpecAnalyzerConfig;
import com.huawei.PEPlayerInterface.PESubtitle;
import com.huawei.PEPlayerInterface.PESubtitleDisplayMode;
import com.huawei.PEPlayerInterface.PETranslation;
import com.huawei.PEPlayerInterface.PEVisualization;
import com.j265.yunnan.subtitle.CharStyle;
import com.j265.yunnan.subtitle.SubtitleController;
import com.j265.yunnan.subtitle.SubtitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to PEPlayer_Init and to the three monitor setters in onCreate, and to the
 * SurfaceHolder as its callback, so player events, subtitle notices, download monitors and surface
 * lifecycle all land in this one object.
 */
public class PEPlayerActivity extends Activity implements SurfaceHolder.Callback, OnPEPlayerEventListener, OnPEPlayerSubtitleListener,
		OnPEPlayerHttpMonitorListener, OnPEPlayerSegMonitorListener, OnPEPlayerBWSwitchMonitorListener
{
	private static final String TAG = "my_log_PEPlayerActivity";
	/**
	 * These two small message codes share handler with the much larger player event and error
	 * codes that the on* methods repost, so they must not collide with any of those values.
	 */
	private static final int HIDE_FLOAT_WINDOW = 1000; // 底部框
	private static final int CLEAN_STAT_TEXT = 1001; // 清空屏幕上缓冲的消息

	private static final int VIS_TYPE_NONE = 0; // 可视化效果
	private static final int VIS_TYPE_SPECANALYZER = 1;

	/**
	 * Built once from external storage and ending in a slash; it is the fallback directory for the
	 * player log output, the local cache and the subtitle font file.
	 */
	private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/PE/";
	/**
	 * Divisor and threshold for buffering progress: a buffered value of 500 becomes 500 * 100 /
	 * 1000 = 50 percent in onBufferingUpdate, and a value above 1000 allows updateBufferingHandler
	 * to resume play.
	 */
	private static final int mBufferingTime = 1000;
	private int mBuffering;

	private static final int RETURN_OK = 0;

	private boolean bPlayerInit = false; // 播放器是否初始化
	private boolean bPause = false; // 播放器是否暂停
	/**
	 * Set by surfaceDestroyed when the player was already paused before the app left the
	 * foreground, so the next surfaceCreated redraws the frame but does not resume playback the
	 * user had paused.
	 */
	private boolean bPauseOnBack = false; // 屏幕清空后播放器状态

	/**
	 * True after completion or an error; while set, the play button restarts playback from
	 * scratch, and the seek-speed buttons and switch dialogs ignore input.
	 */
	private boolean mPlayFinished = false; // 视频是否播放完毕

	private boolean isShowFloatWindow = false;
	private boolean isShowFpsWindow = false;

	private boolean isShowLock = false;
	/**
	 * Chosen from the URL scheme in onCreate; when true, onPrepared skips the bandwidth, audio and
	 * subtitle queries and the bitrate handler shows nothing.
	 */
	private boolean isNativePlay; // 本地播放
	/**
	 * Set by the buffer-finish event and cleared at playback end; while set, each buffering update
	 * resumes play unless paused.
	 */
	private boolean isBufferFinish = false;

	/**
	 * 0 for portrait and 1 for landscape, written by configOrientation; touches on the video only
	 * open the floating panels in landscape.
	 */
	private int orientation = 0; // 手机屏幕方向
	/**
	 * Total length in the units parseSec expects, milliseconds divided by 1000 there; it stays 0
	 * until the player reports it, which disables progress updates.
	 */
	private int duration = 0; // 播放总时长

	private ArrayAdapter<String> adapterVideo;// 底部弹出框-分辨率
	private ArrayAdapter<String> adapterAudio;// 底部弹出框-音轨
	private ArrayAdapter<String> adapterSubtitle;// 底部弹出框-字幕
	private List<String> listVideo;// 底部弹出框-分辨率
	private List<String> listAudio;// 底部弹出框-音轨
	private List<String> listSubtitle;// 底部弹出框-字幕

	/**
	 * Counts and lists below are filled by onPrepared from the player; a list is only read when
	 * its count qualifies (more than one bandwidth or audio track, at least one subtitle).
	 */
	private int videoBandWidthNums = 0;
	private int[] videoBandWidthList;
	private int audioTrackNums = 0;
	private String[] audioTarckList;
	private int subtitleNums = 0;
	private String[] subtitleList;

	private PEPlayer player = null;
	private String videoRenderType = null;
	private File xmlFile = null;

	/**
	 * Transform values are reset to identity by dynamicSetParam before each start, so flip,
	 * rotation, scale and translation never carry over between runs.
	 */
	private int flip = 0;
	private PERotation rot = new PERotation();
	private PEScaling scale = new PEScaling();
	private PETranslation trans = new PETranslation();
	private PELocalCache cacheParam = new PELocalCache();
	private PEPicture background = new PEPicture();

	private PEVisualization visualization = new PEVisualization(); // 可视化配置参数
	private PESpecAnalyzerConfig specConfig = new PESpecAnalyzerConfig(); // 频谱
	private PEOscilloscopeConfig osciConfig = new PEOscilloscopeConfig(); // 波形图
	private PEFontStyle fontStyle = new PEFontStyle();

	private WindowManager wmLock = null; // 锁屏
	private WindowManager.LayoutParams wmParamLock = null;
	private ImageView viewLock = null;// 锁屏
	/**
	 * 0 when unlocked and 1 when locked; hideFloatWindow does nothing while it is 1, which is what
	 * keeps the floating controls on screen during a lock.
	 */
	private int lockStatus = 0;
	private PESubtitleDisplayMode subtitleDisplayMode = null;
	private RelativeLayout rl = null;
	private int widthRL = 0; // rl的宽
	private int heightRL = 0; // rl的高

	private SubtitleController sc = null;
	private PESubtitle subtitleInfo = null;

	private boolean hasSubtitle = false;
	private boolean hasFinish = false;

	private MovieApplication playerApp;
	/**
	 * Static, so the value is shared by every instance in the process; 0 means normal speed,
	 * otherwise PLAY_FORWARD or PLAY_REWIND. lastPlayModeFlg remembers the previous direction so a
	 * change of direction can reset the speed, and completion resets both to 0.
	 */
	private static int playModeFlg = 0;
	private static int lastPlayModeFlg = 0;

	private String playUrl;
	private String playName;

	private int lastError;

	private static final int OUTLOG_FILE = 1;

	private SurfaceHolder mHolder;

	private AlertDialog.Builder multiRateDlg;// 底部弹出框-分辨率
	private AlertDialog.Builder multiAudioTarckDlg;// 底部弹出框-音轨
	private AlertDialog.Builder multiSubtitleDlg;// 底部弹出框-字幕
	private TextView nameText;
	private ImageButton playPauseButton;
	private ImageButton forwardButton;
	private ImageButton rewindButton;
	private SeekBar seekBar;
	private TextView statusText;
	private TextView durationText;
	private TextView currentTimeText;
	private SurfaceView mSurfaceView;
	private RelativeLayout topLayout;
	private RelativeLayout centerLayout;
	private RelativeLayout bottomLayout;
	private Window mBotWindow;
	private WindowManager mBotWindowManager;
	private View mBotDecor;
	private View mBotRoot;

	private Window mFpsWindow;
	private WindowManager mFpsWindowManager;
	private View mFpsDecor;
	private View mFpsRoot;
	private TextView curFPSText;

	private Window mTopWindow;
	private WindowManager mTopWindowManager;
	private View mTopDecor;
	private View mTopRoot;
	private TextView curRate;

	private static final int LOGLEVEL_DIALOG = 3;
	private AlertDialog.Builder logLevelDlg;// 日志输出级别

	private static final int CC_DIALOG = 4;
	private AlertDialog.Builder ccDlg;// 隐藏字幕

	private TextView mcurrentTimeText;// 底部框
	private TextView mdurationText;
	private SeekBar mseekBar;
	private ImageButton mplayPauseButton;
	private ImageButton mforwardButton;
	private ImageButton mrewindButton;

	private Button mSwitchRate;
	private Button mSwitchAudioTrack;
	private Button mSwitchSubtitle;
	private TextView mDecodeSetting;

	private static final int PLAY_FORWARD = 2000;
	private static final int PLAY_REWIND = 2001;

	private static final int MULRATE_DIALOG = 0;
	private static final int MULAUDIOTRACK_DIALOG = 1;
	private static final int MULSUBTITLE_DIALOG = 2;

	/**
	 * seekProgress is the last position dragged by the user as a percentage 0 to 100; currentTime
	 * is the last position reported by the player, used for the progress bars, subtitles and the
	 * saved break point.
	 */
	private int seekProgress;
	private int currentTime;

	/**
	 * Attached to the decor views of the top and bottom floating windows; a touch-down there hides
	 * both panels unless the lock is on.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (isShowFloatWindow && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				hideFloatWindow();
			}
			return true;
		}
	};

	/**
	 * Returning true consumes touches on the panel content, so they stay within the panels instead
	 * of reaching the decor listener that hides them.
	 */
	private View.OnTouchListener mRootTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if (isShowFloatWindow && orientation == 1)
			{
				showFloatWindow(5000);
			}
			return true;
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// 视频seek到拖动的位置
			double curTime = seekProgress / 100.0 * duration;
			// The seek target is the dragged percentage of duration: seekProgress 25 with duration
			// 200000 gives 50000, shown as "00:50". The bars, time labels and subtitles are
			// updated only when the seek returns RETURN_OK or there is no player.
			if (player == null || player.PEPlayer_SeekTo((int) curTime) == RETURN_OK)
			{
				if (seekBar == PEPlayerActivity.this.seekBar)
				{
					PEPlayerActivity.this.seekBar.setProgress(seekProgress);
				}
				if (seekBar == mseekBar)
				{
					mseekBar.setProgress(seekProgress);
				}
				currentTimeText.setText(parseSec((int) curTime));
				mcurrentTimeText.setText(parseSec((int) curTime));
				CleanSubtitle();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags are recorded, so the setProgress calls made by position updates
			// never overwrite the pending seek target.
			if (fromUser)
			{
				// 记录拖动到的位置
				seekProgress = progress;
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.play_pause || view.getId() == R.id.float_play_pause)
			{
				// While playback has not finished, the button toggles pause and play; after
				// completion or an error it starts a new run instead.
				if (!mPlayFinished)
				{
					if (!bPause)
					{
						// If the player refuses to pause, the state flag and icons stay as they
						// were, so the UI keeps matching the player.
						if ((player != null) && player.PEPlayer_Pause() != RETURN_OK)
						{
							return;
						}
						bPause = true;
						statusText.setText("播放暂停");
						playPauseButton.setBackgroundResource(R.drawable.play);
						mplayPauseButton.setBackgroundResource(R.drawable.play);
					}
					else
					{
						if ((player != null) && player.PEPlayer_Play() != RETURN_OK)
						{
							return;
						}
						Log.d(TAG, "btn to call play click");

						bPause = false;
						statusText.setText("");
						playPauseButton.setBackgroundResource(R.drawable.pause);
						mplayPauseButton.setBackgroundResource(R.drawable.pause);
					}
				}
				else
				{
					// Restart path: re-applies the per-run settings and calls PEPlayer_Start; when
					// the player has already been released this only resets the flags and icons.
					mPlayFinished = false;
					bPause = false;
					if (null != player)
					{
						dynamicSetParam();
						player.PEPlayer_Start();
					}
					playPauseButton.setBackgroundResource(R.drawable.pause);
					mplayPauseButton.setBackgroundResource(R.drawable.pause);
				}
			}

			if (!mPlayFinished && (view.getId() == R.id.float_forward || view.getId() == R.id.forward
					|| view.getId() == R.id.float_backward || view.getId() == R.id.backward))
			{
				// Each further press in a trick mode raises the speed by one: with speed 2 already
				// forward, pressing forward sets 3. The first press from normal play leaves the
				// speed alone, and a stored speed of 0 is never raised.
				float curSpeed = 0;
				if (playModeFlg != 0)
				{
					curSpeed = playerApp.getPlaySpeed();
					if (curSpeed != 0)
					{
						playerApp.setPlaySpeed(curSpeed + 1);
					}
				}

				if (view.getId() == R.id.float_forward || view.getId() == R.id.forward)
				{
					// Changing direction resets the speed to 1 after the increment above, so
					// rewinding after forward at speed 3 starts again at speed 1.
					if (lastPlayModeFlg == PLAY_REWIND)
					{
						playerApp.setPlaySpeed(1);
					}
					playModeFlg = PLAY_FORWARD;
					lastPlayModeFlg = PLAY_FORWARD;
				}
				else
				{
					if (lastPlayModeFlg == PLAY_FORWARD)
					{
						playerApp.setPlaySpeed(1);
					}
					playModeFlg = PLAY_REWIND;
					lastPlayModeFlg = PLAY_REWIND;
				}
				// Pushes the stored speed to the player for the current direction; setPEPlaySpeed
				// does nothing unless the player reports a positive value for its speed query.
				setPEPlaySpeed();

			}

			if (view.getId() == R.id.top_window_bps)
			{
				// showDialog goes through onCreateDialog, which builds the list from the counts
				// onPrepared stored.
				showDialog(MULRATE_DIALOG);
			}
			else if (view.getId() == R.id.top_window_track)
			{
				showDialog(MULAUDIOTRACK_DIALOG);
			}
			else if (view.getId() == R.id.top_window_subtitle)
			{
				showDialog(MULSUBTITLE_DIALOG);
			}
		}

	};
	/**
	 * add for touch screen to show bottom menu
	 */
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// A touch on the video opens the panels for five seconds in landscape and closes them
			// if they are open; returning false lets the SurfaceView handle the event as well.
			if (!isShowFloatWindow && orientation == 1)
			{
				showFloatWindow(5000);
			}
			else if (isShowFloatWindow)
			{
				hideFloatWindow();
			}
			return false;
		}
	};

	private DialogInterface.OnClickListener multRateDlgListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialoginterface, int id)
		{
			// Switching needs more than one bandwidth, a running playback and a player; otherwise
			// the choice is ignored.
			if (videoBandWidthNums > 1 && !mPlayFinished && player != null)
			{
				// Row 0 is the "auto" entry, so row i maps to videoBandWidthList[i - 1]: with list
				// [auto, 800000, 1500000], row 2 switches to 1500000 and sets the label to that
				// number.
				if (id == 0)
				{
					player.PEPlayer_SetParam(210073166, 0);
					mSwitchRate.setText("auto");
				}
				else
				{
					player.PEPlayer_SetParam(210073166, 1);
					player.PEPlayer_Switch(204309409, videoBandWidthList[id - 1]);
					mSwitchRate.setText(String.valueOf(videoBandWidthList[id - 1]));
				}
			}
		}
	};

	private DialogInterface.OnClickListener multiAudioTrackDlgListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialoginterface, int id)
		{
			if (audioTrackNums > 1 && !mPlayFinished && player != null)
			{
				// Audio rows map one-to-one to audioTarckList, so row 0 is the first track name.
				player.PEPlayer_Switch(192735132, audioTarckList[id]);
				mSwitchAudioTrack.setText(audioTarckList[id]);
			}
		}
	};

	private DialogInterface.OnClickListener multiSubtitleDlgListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialoginterface, int id)
		{
			if (subtitleNums >= 1 && !mPlayFinished && player != null)
			{
				// The dialog appends one extra row after the subtitle names, so any row index at
				// or beyond subtitleNums switches with an empty name: with two subtitles, row 2 is
				// that row.
				if (id >= subtitleNums)
				{
					player.PEPlayer_Switch(494716828, "");// 关闭字幕
					mSwitchSubtitle.setText("关闭");
				}
				else
				{
					player.PEPlayer_Switch(494716828, subtitleList[id]);
					mSwitchSubtitle.setText(subtitleList[id]);

				}
			}
			// Displayed subtitles are cleared even when nothing was switched, and after playback
			// has finished this can close the screen through CleanSubtitle.
			CleanSubtitle();
		}
	};

	/**
	 * Reposts itself every 1000 ms and sends an empty message that makes getCurFPSHander read the
	 * current statistics; dynamicSetParam starts it and the completion, error and back-key paths
	 * remove it.
	 */
	Runnable getCurFPSRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Message message = new Message();
			getCurFPSHander.sendMessage(message);
			getCurFPSHander.postDelayed(this, 1000);
		}
	};

	/**
	 * Started with a 1000 ms delay by dynamicSetParam, it then repeats every 2000 ms, each time
	 * asking getCurBitrate to refresh the rate label.
	 */
	Runnable getCurBitrateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Message bitrateMsg = new Message();
			getCurBitrate.sendMessage(bitrateMsg);
			getCurBitrate.postDelayed(this, 2000);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler updateBufferingHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The percentage travels as the message code; below 100 it is shown as buffering
			// progress.
			int percent = msg.what;
			if (percent < 100)
			{
				if (null != statusText)
					statusText.setText("缓冲中" + ":" + percent + "%");
			}
			else
			{
				// At 100 percent or more, play resumes only when the user has not paused, the
				// buffered amount exceeds mBufferingTime and the player state is neither 4 nor 5.
				if (!bPause && mBuffering > mBufferingTime && player != null && player.PEPlayer_GetState() != 5
						&& player.PEPlayer_GetState() != 4)
				{
					player.PEPlayer_Play();
				}
				if (null != statusText)
					statusText.setText("");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getCurFPSHander = new Handler()
	{

		@Override
		public void handleMessage(Message fpsMsg)
		{

			if (null != player)
			{
				// Four values are read on each tick; ob is turned into a long through its string
				// form, so any numeric type the player returns is accepted.
				int codecFPS = ((Integer) player.PEPlayer_GetInfo(540346013)).intValue();
				int streamFPS = ((Integer) player.PEPlayer_GetInfo(541918877)).intValue();

				Object ob = player.PEPlayer_GetInfo(240768228);
				long usedTime = Long.valueOf(String.valueOf(ob));
				int leftFrames = ((Integer) player.PEPlayer_GetInfo(540608279)).intValue();
				if (null != curFPSText)
				{
					String usedTimeText = String.valueOf(usedTime);
					String leftFramesText = String.valueOf(leftFrames);
					// Three lines are shown, for example "25/30fps", then "1234B", then "12f": the
					// two frame rates, the value read as usedTime, then the frame count.
					curFPSText.setText(codecFPS + "/" + streamFPS + "fps" + "\n" + usedTimeText + "B" + "\n" + leftFramesText + "f");
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getCurBitrate = new Handler()
	{
		@Override
		public void handleMessage(Message bitrateMsg)
		{
			if (!isNativePlay && player != null)
			{
				// Only network playback shows a rate, with "/bps" appended to the number.
				int bitrate = (Integer) player.PEPlayer_GetInfo(442118926);
				if (null != curRate)
					curRate.setText(bitrate + "/bps");
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HIDE_FLOAT_WINDOW:
			{
				hideFloatWindow();
			}
				break;
			case CLEAN_STAT_TEXT:
			{
				statusText.setText("");
			}
				break;
			case 221570014:
			{
				mSwitchSubtitle.setText("cc");
			}
				break;
			// After preparation, the switch buttons show their starting choice: "auto" for
			// bandwidth and the first entry of each list.
			case 443610766:
			{
				if (videoBandWidthNums > 1)
				{
					mSwitchRate.setText("auto");
				}

				if (audioTrackNums > 1)
				{
					mSwitchAudioTrack.setText(audioTarckList[0]);
				}

				if (subtitleNums >= 1)
				{
					mSwitchSubtitle.setText(subtitleList[0]);
				}
			}
				break;
			case 443610767:
			{
				durationText.setText(parseSec(duration));
				mdurationText.setText(parseSec(duration));
			}
				break;
			case 442041560:
			{
				Log.d(TAG, "88888888888888888888888");
				// Completion releases the player, stops both pollers, resets trick-play mode and
				// switches the play button to restart mode by setting mPlayFinished.
				if (null != player)
				{
					player.PEPlayer_Stop();
					// The screen finishes below, so the player goes now, as on the back key.
					player.PEPlayer_Release();
					player = null;
					Log.e("my_log","=================播放器结束 player !=null 的情况下 清空 player");
				}
				if (getCurBitrate != null)
				{
					getCurBitrate.removeCallbacks(getCurBitrateRunnable);
				}

				if (1 == playerApp.getCurFPS())
				{
					if (getCurFPSHander != null)
					{
						getCurFPSHander.removeCallbacks(getCurFPSRunnable);
						Log.e("my_log","==================这里不知道要干嘛用");
					}
				}

				bPause = true;
				mPlayFinished = true;
				playModeFlg = 0;
				lastPlayModeFlg = 0;
				// With an unknown duration the bars are left where they were instead of jumping to
				// 100.
				if (duration != 0)
				{
					seekBar.setProgress(100);
					mseekBar.setProgress(100);
				}

				statusText.setText("播放完成");
				playPauseButton.setEnabled(true);
				mplayPauseButton.setEnabled(true);

				playPauseButton.setBackgroundResource(R.drawable.play);
				mplayPauseButton.setBackgroundResource(R.drawable.play);
				Log.e("my_log","======================设置为播放完成");
				CleanSubtitle();
				// CleanSubtitle may already have called finish() when subtitle display is on;
				// hasFinish prevents calling it twice.
				if (!hasFinish)
				{
					finish();
				}

			}
				break;
			case 443864209:
			{
				if (duration > 0)
				{
					// Progress is a whole percentage: currentTime 30000 and duration 120000 give
					// 25. Subtitles are then refreshed for the same position.
					int progress = (int) ((double) currentTime / (double) duration * 100.0);
					seekBar.setProgress(progress);
					mseekBar.setProgress(progress);
				}
				currentTimeText.setText(parseSec(currentTime));
				mcurrentTimeText.setText(parseSec(currentTime));
				UpdateSubtitle(currentTime);
			}
				break;
			// Each error code below shows its own status text; all but the unsupported-codec case
			// also stop playback through errorToStop.
			case 526452190:
			{
				if (null != statusText)
					statusText.setText("不支持的文件封装格式");
				errorToStop();
			}
				break;
			case 439207759:
			{
				if (null != statusText)
					statusText.setText("解析文件失败");
				errorToStop();
			}
				break;
			case 526440014:
			{
				if (null != statusText)
					statusText.setText("不支持的编码格式");
			}
				break;
			case 325386966:
			{
				if (null != statusText)
					statusText.setText("IO失败");
				errorToStop();
			}
				break;
			case 325429021:
			{
				if (null != statusText)
					statusText.setText("网络协议的特定错误");
				errorToStop();
			}
				break;

			/**
			 * 播放器内部错误
			 */
			case 325182424:
			{
				if (null != statusText)
					statusText.setText("播放器内部错误");
				errorToStop();
			}
				break;

			/**
			 * 播放器外部错误
			 */
			case 260695000:
			{
				if (null != statusText)
					statusText.setText("播放器外部错误");
				errorToStop();
			}
				break;

			/**
			 * IO操作超时
			 */
			case 325445081:
			{
				if (null != statusText)
					statusText.setText("IO操作超时");
				errorToStop();
			}
				break;
			case 238868259:
			{
				if (null != statusText)
					statusText.setText("解密失败");
				errorToStop();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finds the layout views and wires their listeners, adds the SurfaceView to the center area,
	 * then inflates and builds the three floating windows. Any exception is printed and the
	 * remaining steps are skipped, leaving later fields unset.
	 */
	private void initPlayerLayout()
	{
		try
		{
			String POLICYMANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";
			// A missing PolicyManager class throws here, before any view is looked up.
			Class<?> policyClass = Class.forName(POLICYMANAGER_CLASS_NAME);
			Log.d(TAG, "initPlayerLayout()");

			topLayout = (RelativeLayout) findViewById(R.id.player_top);
			nameText = (TextView) findViewById(R.id.video_name);

			statusText = (TextView) findViewById(R.id.play_status);

			bottomLayout = (RelativeLayout) findViewById(R.id.player_bottom);

			seekBar = (SeekBar) findViewById(R.id.playerView_seekBar);
			seekBar.setFocusable(true);
			seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

			currentTimeText = (TextView) findViewById(R.id.playerView_currentTime);
			durationText = (TextView) findViewById(R.id.playerView_totalTime);

			playPauseButton = (ImageButton) findViewById(R.id.play_pause);
			playPauseButton.setOnClickListener(clickListener);

			forwardButton = (ImageButton) findViewById(R.id.forward);
			forwardButton.setOnClickListener(clickListener);

			rewindButton = (ImageButton) findViewById(R.id.backward);
			rewindButton.setOnClickListener(clickListener);

			centerLayout = (RelativeLayout) findViewById(R.id.player);
			// The SurfaceView must already exist, so onCreate creates it before calling this
			// method.
			centerLayout.addView(mSurfaceView);

			LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mBotRoot = inflate.inflate(R.layout.media_controller, null);
			mcurrentTimeText = (TextView) mBotRoot.findViewById(R.id.float_currentTime);
			mdurationText = (TextView) mBotRoot.findViewById(R.id.float_totalTime);

			mseekBar = (SeekBar) mBotRoot.findViewById(R.id.float_seekBar);
			mseekBar.setFocusable(true);
			mseekBar.setOnSeekBarChangeListener(seekBarChangeListener);

			mplayPauseButton = (ImageButton) mBotRoot.findViewById(R.id.float_play_pause);
			mplayPauseButton.setOnClickListener(clickListener);

			mforwardButton = (ImageButton) mBotRoot.findViewById(R.id.float_forward);
			mforwardButton.setOnClickListener(clickListener);

			mrewindButton = (ImageButton) mBotRoot.findViewById(R.id.float_backward);
			mrewindButton.setOnClickListener(clickListener);

			curRate = (TextView) mBotRoot.findViewById(R.id.float_curRate);
			curRate.setVisibility(View.GONE);

			nameText.setText(playName);

			mBotWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			// The last public method whose name ends in makeNewWindow is taken and invoked
			// statically with this activity to create each standalone Window.
			Method[] meths = policyClass.getMethods(); // 取得Class所定义的所有函数，存成一数组
			Method makenewwindow = null;
			for (int i = 0; i < meths.length; i++)
			{
				if (meths[i].getName().endsWith("makeNewWindow"))
				{
					makenewwindow = meths[i];
				}
			}
			// The windows are only created here; showFloatWindow and showFpsWindow attach their
			// decor views to the window manager later.
			mBotWindow = (Window) makenewwindow.invoke(null, this);
			mBotWindow.setWindowManager(mBotWindowManager, null, null);
			mBotWindow.requestFeature(Window.FEATURE_NO_TITLE);
			mBotDecor = mBotWindow.getDecorView();
			mBotDecor.setOnTouchListener(mTouchListener);
			// The bottom panel repeats the seek bar, time labels and play controls, and shares the
			// same listeners as the in-layout controls, so both sets drive the same state.
			mBotWindow.setContentView(mBotRoot);
			mBotWindow.setBackgroundDrawableResource(android.R.color.transparent);
			mBotRoot.setOnTouchListener(mRootTouchListener);

			mBotDecor.setFocusable(true);
			mBotDecor.setFocusableInTouchMode(true);
			mBotDecor.requestFocus();

			mFpsRoot = inflate.inflate(R.layout.fps_window, null);
			curFPSText = (TextView) mFpsRoot.findViewById(R.id.fps_window_curFPS);

			mFpsWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			mFpsWindow = (Window) makenewwindow.invoke(null, this);
			mFpsWindow.setWindowManager(mFpsWindowManager, null, null);
			mFpsWindow.requestFeature(Window.FEATURE_NO_TITLE);
			mFpsDecor = mFpsWindow.getDecorView();
			mFpsDecor.setFocusable(true);
			mFpsDecor.setFocusableInTouchMode(true);
			mFpsDecor.requestFocus();
			mFpsWindow.setContentView(mFpsRoot);
			mFpsWindow.setBackgroundDrawableResource(android.R.color.transparent);

			mTopRoot = inflate.inflate(R.layout.top_window, null);
			mSwitchRate = (Button) mTopRoot.findViewById(R.id.top_window_bps);
			mSwitchRate.setOnClickListener(clickListener);

			mSwitchAudioTrack = (Button) mTopRoot.findViewById(R.id.top_window_track);
			mSwitchAudioTrack.setOnClickListener(clickListener);

			mSwitchSubtitle = (Button) mTopRoot.findViewById(R.id.top_window_subtitle);
			mSwitchSubtitle.setOnClickListener(clickListener);

			mDecodeSetting = (TextView) mTopRoot.findViewById(R.id.top_window_text_decoder);
			// The decoder label stays hidden, but onCreate still writes the chosen decoder types
			// into it.
			mDecodeSetting.setVisibility(View.GONE);

			mTopWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			mTopWindow = (Window) makenewwindow.invoke(null, this);
			mTopWindow.setWindowManager(mTopWindowManager, null, null);
			mTopWindow.requestFeature(Window.FEATURE_NO_TITLE);
			mTopDecor = mTopWindow.getDecorView();
			mTopDecor.setOnTouchListener(mTouchListener);
			mTopWindow.setContentView(mTopRoot);
			mTopWindow.setBackgroundDrawableResource(android.R.color.transparent);
			mTopRoot.setOnTouchListener(mRootTouchListener);

			mTopDecor.setFocusable(true);
			mTopDecor.setFocusableInTouchMode(true);
			mTopDecor.requestFocus();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds a 200 by 200 lock button as a phone-level overlay at the left edge, vertically
	 * centered; isShowLock keeps it from being added twice.
	 */
	private void createLockView()
	{
		if (!isShowLock)
		{
			wmLock = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wmParamLock = new WindowManager.LayoutParams();
			wmParamLock.type = WindowManager.LayoutParams.TYPE_PHONE;// 显示优先级
			wmParamLock.format = PixelFormat.TRANSLUCENT;
			wmParamLock.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParamLock.x = -20;
			wmParamLock.y = -50;
			wmParamLock.width = 200;
			wmParamLock.height = 200;
			viewLock = new ImageView(this);
			if (viewLock != null)
			{
				if (lockStatus == 0)
				{
					viewLock.setImageResource(R.drawable.screen_unlock);
				}
				viewLock.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Locking shows the panels with a 1 ms hide timer; that timer has no
						// effect because hideFloatWindow returns early while lockStatus is 1.
						// Unlocking clears the flag first so the following hide can run.
						if (lockStatus == 0)
						{
							viewLock.setImageResource(R.drawable.screen_lock);
							showFloatWindow(1);
							lockStatus = 1;
						}
						else
						{
							viewLock.setImageResource(R.drawable.screen_unlock);
							lockStatus = 0;
							hideFloatWindow();
						}
					}
				});
				wmParamLock.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;// 左侧垂直居中
				wmLock.addView(viewLock, wmParamLock);
				isShowLock = true;
			}
		}
	}

	/**
	 * Removing the button also resets the lock, so the panels can hide again afterwards.
	 */
	private void hideLockView()
	{
		if (isShowLock)
		{
			wmLock.removeView(viewLock);
			isShowLock = false;
			lockStatus = 0;
		}
	}

	/**
	 * Attaches the bottom and top panel decors as application panels that neither take focus nor
	 * block touches outside them, then schedules HIDE_FLOAT_WINDOW after showTime ms. It does
	 * nothing if the panels are already shown, and exceptions are only logged.
	 */
	private void showFloatWindow(int showTime)
	{
		try
		{
			if (!isShowFloatWindow)
			{
				WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
				wp.gravity = Gravity.BOTTOM;
				wp.width = WindowManager.LayoutParams.MATCH_PARENT;
				wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				wp.format = PixelFormat.TRANSLUCENT;
				wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				wp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM 
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wp.token = null;
				wp.windowAnimations = 0;
				mBotWindowManager.addView(mBotDecor, wp);

				// The same parameters are reused for the top panel with only the gravity changed,
				// so both panels share width, format and flags.
				wp.gravity = Gravity.TOP;
				mBotWindowManager.addView(mTopDecor, wp);

				handler.sendEmptyMessageDelayed(HIDE_FLOAT_WINDOW, showTime);
				isShowFloatWindow = true;
			}
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}

	}

	/**
	 * Detaching a decor that is not attached throws IllegalArgumentException, which is logged as
	 * already removed.
	 */
	private void hideFloatWindow()
	{
		try
		{
			if (isShowFloatWindow && lockStatus == 0)
			{
				mBotWindowManager.removeView(mBotDecor);
				mTopWindowManager.removeView(mTopDecor);
				isShowFloatWindow = false;
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.d(TAG, "already remove ");
		}
	}

	/**
	 * Places the frame-rate readout as a wrap-content panel 40 px from the left and 90 px from the
	 * top; configOrientation calls it on each switch to landscape.
	 */
	private void showFpsWindow()
	{
		try
		{
			WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
			wp.gravity = Gravity.TOP | Gravity.LEFT;
			wp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wp.format = PixelFormat.TRANSLUCENT;
			wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			wp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM 
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wp.x = 40;
			wp.y = 90;
			wp.token = null;
			wp.windowAnimations = 0;
			mFpsWindowManager.addView(mFpsDecor, wp);
			isShowFpsWindow = true;
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}

	private void hideFpsWindow()
	{
		try
		{
			if (isShowFpsWindow)
			{
				mFpsWindowManager.removeView(mFpsDecor);
				isShowFpsWindow = false;
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.d(TAG, "already remove ");
		}
	}

	@Override
	// 创建弹窗。。。。
	public Dialog onCreateDialog(int id)
	{

		Dialog dialog = null;
		if (MULRATE_DIALOG == id)
		{

			listVideo = new ArrayList<String>();
			// Bandwidth rows start with "auto" followed by each rate, e.g. auto, 800000, 1500000;
			// with one rate or none the list stays empty.
			if (videoBandWidthNums > 1)
			{
				listVideo.add("auto");

				for (int i = 0; i < videoBandWidthNums; i++)
				{
					String rate = String.valueOf(videoBandWidthList[i]);
					listVideo.add(rate);
				}
			}

			adapterVideo = new ArrayAdapter<String>(this, R.layout.dialog, R.id.textView, listVideo);
			multiRateDlg.setAdapter(adapterVideo, multRateDlgListener);
			multiRateDlg.setTitle(R.string.video);
			dialog = multiRateDlg.create();
		}
		else if (MULAUDIOTRACK_DIALOG == id)
		{

			listAudio = new ArrayList<String>();
			if (audioTrackNums > 1)
			{
				for (int i = 0; i < audioTrackNums; i++)
				{
					listAudio.add(audioTarckList[i]);
				}
			}
			adapterAudio = new ArrayAdapter<String>(this, R.layout.dialog, R.id.textView, listAudio);
			multiAudioTarckDlg.setAdapter(adapterAudio, multiAudioTrackDlgListener);
			multiAudioTarckDlg.setTitle(R.string.audio);
			dialog = multiAudioTarckDlg.create();

		}
		else if (MULSUBTITLE_DIALOG == id)
		{

			listSubtitle = new ArrayList<String>();
			// Subtitle rows list each name and end with the close entry; a source without
			// subtitles gets a single notice row that the listener ignores because subtitleNums is
			// 0.
			if (subtitleNums >= 1)
			{
				for (int i = 0; i < subtitleNums; i++)
				{
					listSubtitle.add(subtitleList[i]);
				}
				listSubtitle.add("关闭");// 最后一项用于关闭字幕
			}
			else
			{
				listSubtitle.add("不是多字幕片源");
			}

			adapterSubtitle = new ArrayAdapter<String>(this, R.layout.dialog, R.id.textView, listSubtitle);
			multiSubtitleDlg.setAdapter(adapterSubtitle, multiSubtitleDlgListener);
			multiSubtitleDlg.setTitle(R.string.subtitle);
			dialog = multiSubtitleDlg.create();
		}
		else if (LOGLEVEL_DIALOG == id)
		{

			logLevelDlg.setTitle(R.string.setLogLevel);
			// The checked row comes from the stored level; rows 0 to 4 send the values 15, 14, 12,
			// 8 and 0 to the player, and the choice is saved before being applied.
			logLevelDlg.setSingleChoiceItems(R.array.logLevel, playerApp.getLogLevel(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int id)
				{

					playerApp.setLogLevel(id);

					switch (id)
					{
					case 0:
						player.PEPlayer_SetParam(375723424, 15);
						break;
					case 1:
						player.PEPlayer_SetParam(375723424, 14);
						break;
					case 2:
						player.PEPlayer_SetParam(375723424, 12);
						break;
					case 3:
						player.PEPlayer_SetParam(375723424, 8);
						break;
					case 4:
						player.PEPlayer_SetParam(375723424, 0);
						break;
					default:
						break;
					}
				}
			});

			dialog = logLevelDlg.create();

		}
		else if (CC_DIALOG == id)
		{
			ccDlg.setTitle(R.string.cc);
			// The choice is saved and sent to the player as 0 or 1; choosing 0 also clears any
			// shown subtitles and blanks the subtitle button label.
			ccDlg.setSingleChoiceItems(R.array.selector, playerApp.getCCFlg(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialogInterface, int id)
				{

					playerApp.setCCFlg(id);

					player.PEPlayer_SetParam(490595149, id);

					if (id == 0)
					{
						CleanSubtitle();
						mSwitchSubtitle.setText("");
					}

					if (xmlFile != null && xmlFile.exists())
					{
						Log.d(TAG, "saveConfigSetting 1");
					}
				}
			});

			dialog = ccDlg.create();
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Stops the player without releasing it, halts both pollers and marks playback finished, so
	 * the play button then restarts through PEPlayer_Start.
	 */
	private void errorToStop()
	{
		if (null != player)
		{
			player.PEPlayer_Stop();
		}

		if (1 == playerApp.getCurFPS())
		{
			if (getCurFPSHander != null)
			{
				getCurFPSHander.removeCallbacks(getCurFPSRunnable);
			}
		}
		if (getCurBitrate != null)
		{
			getCurBitrate.removeCallbacks(getCurBitrateRunnable);
		}
		bPause = true;
		mPlayFinished = true;

		playPauseButton.setEnabled(true);
		mplayPauseButton.setEnabled(true);

		playPauseButton.setBackgroundResource(R.drawable.play);
		mplayPauseButton.setBackgroundResource(R.drawable.play);
		CleanSubtitle();
	}

	/**
	 * Applies the settings each run needs: identity transforms, the optional frame-rate overlay,
	 * CC, a maximum bitrate, the bitrate poller and subtitle setup. It calls the player without a
	 * null check, so callers must have a live player.
	 */
	void dynamicSetParam()
	{
		flip = 0;
		player.PEPlayer_SetParam(541156570, flip);
		rot.rotZ = 0;

		player.PEPlayer_SetParam(544315275, rot);
		scale.scaleX = 1;
		scale.scaleY = 1;

		player.PEPlayer_SetParam(544527062, scale);
		trans.transX = 0;
		trans.transY = 0;

		player.PEPlayer_SetParam(544850648, trans);
		// When frame-rate display is enabled, the player setting is turned on and the
		// once-per-second poller starts.
		if (1 == playerApp.getCurFPS())
		{
			player.PEPlayer_SetParam(543802960, 1);
			getCurFPSHander.postDelayed(getCurFPSRunnable, 1000);
		}

		if (1 == playerApp.getCCFlg())
		{
			player.PEPlayer_SetParam(490595149, 1);
		}

		// A stored maximum of 0 means no limit is sent.
		if (0 != playerApp.getMaximumBitrate())
		{
			player.PEPlayer_SetParam(388899617, playerApp.getMaximumBitrate());
		}

		getCurBitrate.postDelayed(getCurBitrateRunnable, 1000);

		int visType = VIS_TYPE_NONE;
		if (VIS_TYPE_NONE != visType)
		{

			background.pixel = null;/* 背景图片的像素数据,参照图像格式进行存储 */
			background.size = 0;/* 背景存储空间大小 */
			background.pixFormat = 409306048;/* 背景格式 */
			background.width = 0;/*
								 * 可选，如果渲染器能够处理与原始图像尺寸不一致的图像，则可以不填写，由渲染器进行缩放
								 */
			background.height = 0;

			visualization.enabled = true;/* 是否有效 */
			visualization.fullRange = true;/* 是否全频带显示，否则取奇数频带 */
			visualization.interval = 40;/* 刷新间隔 */
			visualization.color = new int[9];/* 各种折射率颜色 */
			visualization.color[0] = 0xFF000000;
			visualization.color[1] = 0xF0FF8000;
			visualization.color[2] = 0xF000FFFF;
			visualization.color[3] = 0xF04000FF;
			visualization.color[4] = 0xF0FFFFFF;
			visualization.color[5] = 0xF000FFFF;
			visualization.color[6] = 0xF04000FF;
			visualization.color[7] = 0xF0FF8000;
			visualization.color[8] = 0xF0FFFFFF;
			visualization.numColor = 5;/* 各种折射率颜色的数量 */

			visualization.bgUpdated = false;/*
											 * 背景图片是否有效，如果有效则背景将被图片中的图像更新
											 */
			visualization.background = null;/* 背景图片 */

			if (VIS_TYPE_SPECANALYZER == visType)
			{
				specConfig.attenuation = 0.9;/* 频带显示衰减系数 */
				specConfig.cutoffFreq = 16000;/* 高频截止频率，可选 */
				visualization.extParam = specConfig;/* 频谱扩展参数 */
				player.PEPlayer_Select("Spec - Rainbow");
			}
			else
			{
				osciConfig.attenuation = 0.02;/*
											 * 数据显示衰减系数,移位系数，可选；过高可能显示不完整，过低可能衰减不够
											 */
				visualization.extParam = osciConfig;/* 波形图扩展参数 */
				player.PEPlayer_Select("Osci - Rainbow");
			}
			player.PEPlayer_SetParam(541972438, visualization);

		}

		/*** 设置字幕 ***/

		InitSubtitle();
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.native_player);

		mSurfaceView = new SurfaceView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mSurfaceView.setLayoutParams(lp);
		// Touching the video toggles the floating panels through viewTouchListener.
		mSurfaceView.setOnTouchListener(viewTouchListener);// 增加点击屏幕出底部弹窗响应
		mHolder = mSurfaceView.getHolder();
		// Registering the callback here means surfaceCreated can arrive after onCreate returns, by
		// which time the player is configured.
		mHolder.addCallback(this);

		playerApp = ((MovieApplication) getApplicationContext());

		nameText = (TextView) findViewById(R.id.video_name);

		multiRateDlg = new AlertDialog.Builder(this);

		multiAudioTarckDlg = new AlertDialog.Builder(this);

		multiSubtitleDlg = new AlertDialog.Builder(this);

		logLevelDlg = new AlertDialog.Builder(this);

		ccDlg = new AlertDialog.Builder(this);

		initPlayerLayout();

		if (1 == playerApp.getLogcatFlag())
		{
			SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
			Date curDate = new Date(System.currentTimeMillis());
			sdf.format(curDate);
		}
		configOrientation(this.getResources().getConfiguration());
		Intent intent = this.getIntent();

		if (null != intent)
		{
			playName = intent.getStringExtra("name");
			playUrl = intent.getStringExtra("url");
		}

		if (!(playUrl.startsWith("http://") || playUrl.startsWith("rtsp://") || playUrl.startsWith("https://")
				|| playUrl.startsWith("rtp://") || playUrl.startsWith("udp://")))
		{
			// 本地播放需要加上"file://"
			isNativePlay = true;
			playUrl = "file://" + playUrl;
		}
		else
		{
			isNativePlay = false;
		}
		Log.d(TAG, "the playUrl is " + playUrl);
		nameText.setText(playName);

		File SaveDirFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "PE");
		if (SaveDirFile.exists())
		{
			xmlFile = new File(SaveDirFile + File.separator + "setConfig.xml");
			if (xmlFile.exists())
			{
				Log.d(TAG, "readXMLConfig 1");
			}
		}

		player = new PEPlayer();
		// All configuration below runs only if PEPlayer_Init returns RETURN_OK; otherwise the
		// player object is kept but nothing is set and no URL is given.
		if (player != null && player.PEPlayer_Init(this, this) == RETURN_OK)
		{
			if (OUTLOG_FILE == playerApp.getOutlogType())
			{
				// An empty configured log path falls back to sdcardPath.
				if (!"".equals(playerApp.getOutlogPath()))
				{
					player.PEPlayer_SetParam(375722908, playerApp.getOutlogPath());
				}
				else
				{
					player.PEPlayer_SetParam(375722908, sdcardPath);
				}
			}

			if (1 == playerApp.getCpuMonitor())
			{
				player.PEPlayer_SetParam(225048025, 1);
			}

			// 设置软解、硬解
			if (playerApp.getVideoDecoderType() == 0)
			{
				// Decoder type 0 picks the video renderer by name, OPENGLES or SKIA, with a
				// software label; type 1 sets push buffers on the holder and uses STAGEFRIGHT with
				// a hardware label.
				videoRenderType = playerApp.getVideoRenderType();
				if (videoRenderType.contains("OPENGLES"))
				{
					player.PEPlayer_SetParam(540639959, "OPENGLES");
					mDecodeSetting.setText("SW:Opengl");
				}
				else if (videoRenderType.contains("SKIA"))
				{
					player.PEPlayer_SetParam(540639959, "SKIA");
					player.PEPlayer_SetParam(544580557, "SKIA");
					mDecodeSetting.setText("SW:Skia");
				}
			}
			else if (1 == playerApp.getVideoDecoderType())
			{
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

				player.PEPlayer_SetParam(540639959, "STAGEFRIGHT");
				player.PEPlayer_SetParam(541725389, 1);
				mDecodeSetting.setText("HW:SF");
			}

			// 音频的硬解和软解
			if (playerApp.getAudioDecoderType() == 0)
			{
				// The audio renderer name is passed in both branches; the hardware branch also
				// sets one extra flag, and the label reflects OPENSLES or not.
				player.PEPlayer_SetParam(188318423, playerApp.getAudioRenderType());
				if (playerApp.getAudioRenderType().contains("OPENSLES"))
				{
					mDecodeSetting.append("|SW:Opensl");
				}
				else
				{
					mDecodeSetting.append("|SW:AT");
				}
			}
			else
			{
				player.PEPlayer_SetParam(188318423, playerApp.getAudioRenderType());
				player.PEPlayer_SetParam(189403853, 1);
				if (playerApp.getAudioRenderType().contains("OPENSLES"))
				{
					mDecodeSetting.append("|HW:Opensl");
				}
				else
				{
					mDecodeSetting.append("|HW:AT");
				}
			}

			// 字幕分隔符设置
			player.PEPlayer_SetParam(442045340, ".");

			// 设置显示字幕的字体样式
			fontStyle.fontName = "DroidSan_lans_thin";
			// The font file is expected under sdcardPath using the font name plus ".ttf".
			fontStyle.fontPath = sdcardPath + "/" + fontStyle.fontName + ".ttf";
			fontStyle.fontSize = 16; // 字体大小。
			fontStyle.backgroundColor = 0; // 字幕背景色。按字节表示一个颜色分量的byte从高到低表示R,G,B。
			fontStyle.foregroundColor = 0xFFFFFFFF; // 字幕前景色。按字节表示一个颜色分量的byte从高到低表示R,G,B。
			fontStyle.scaleX = 1; // 字体的横向缩放。
			fontStyle.scaleY = 1; // 字体的纵向缩放。
			fontStyle.italic = 0; // 斜体[0,1]。
			fontStyle.roll = 0; // 字体的倾斜。
			fontStyle.bold = 0; // 粗体[0,1]。
			fontStyle.underline = 0; // 下划线[0,1]。
			fontStyle.strikeout = 0; // 删除线[0,1]。
			fontStyle.stroke = 1; // 字体的描边。
			fontStyle.shadow = 1; // 字体的阴影。

			// The whole style object is handed to the player in one call after all its fields are
			// filled.
			player.PEPlayer_SetParam(490837534, fontStyle);

			player.PEPlayer_SetUrl(playUrl);

			if (1 == playerApp.getLocalCacheFlg())
			{
				// 本地缓存开关
				player.PEPlayer_SetParam(372552530, 1);
				// A stored cache length of 0 becomes 40, and an empty cache path falls back to
				// sdcardPath.
				if (0 == playerApp.getLocalCacheTimeLength())
				{
					cacheParam.cacheTime = 40;
				}
				else
				{
					cacheParam.cacheTime = playerApp.getLocalCacheTimeLength();
				}

				if (!"".equals(playerApp.getLocalCachePath()))
				{
					cacheParam.cacheDir = playerApp.getLocalCachePath();
				}
				else
				{
					cacheParam.cacheDir = sdcardPath;
				}
				player.PEPlayer_SetParam(372613852, cacheParam);
			}

			if (0 != playerApp.getTrackBufferTime())
			{
				player.PEPlayer_SetParam(490595102, playerApp.getTrackBufferTime());
			}

			if (1 == playerApp.getBreakPointFlg())
			{
				// With break points on, the start position saved for this exact URL by onKeyDown
				// is passed to the player.
				player.PEPlayer_SetParam(208754334, playerApp.getBreakPointTime(playUrl));
			}

			player.SetPEPlayerSetHttpMonitorListener(this); // HTTP监听接口
			player.SetPEPlayerSetSegMonitorListener(this); // 分片监听接口
			player.SetPEPlayerSetBWSwitchMonitorListener(this); // 带宽切换监听接口

			player.PEPlayer_SetParam(309978775, 1);

			player.PEPlayer_SetParam(490542999, 1);

			player.PEPlayer_SetParam(210098263, 1);

			// Per-run settings come last, after the URL and listeners, so the first start in
			// surfaceCreated uses them.
			dynamicSetParam();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back stops both pollers, removes the lock button, releases the player and saves the
		// position as a break point before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d(TAG, "onKeyDown()");
			if (playerApp.getCurFPS() == 1)
			{
				if (getCurFPSHander != null)
				{
					getCurFPSHander.removeCallbacks(getCurFPSRunnable);
				}
			}

			if (getCurBitrate != null)
			{
				getCurBitrate.removeCallbacks(getCurBitrateRunnable);
				// The bitrate handler is dropped, so later null checks skip it on any path that
				// runs after back.
				getCurBitrate = null;
			}
			hideLockView();
			if (null != player)
			{
				player.PEPlayer_Release();
				player = null;
			}

			if (1 == playerApp.getBreakPointFlg())
			{
				playerApp.setBreakPointTime(playUrl, currentTime);
			}

			if (xmlFile != null)
			{
				Log.d(TAG, "saveConfigSetting 2");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One builder and formatter are shared by all instances; parseSec clears the builder before
	 * each use and returns a String copy of its contents.
	 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
	private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	/**
	 * Converts milliseconds to clock text, with hours only when non-zero: 3725000 gives Sec 3725,
	 * hours 1, minutes 2 and seconds 5, so "01:02:05", while 65000 gives "01:05".
	 */
	private String parseSec(int mSec)
	{
		int Sec = mSec / 1000;
		int hours = 0;
		int minutes = 0;
		int seconds = Sec % 60;
		minutes = (Sec / 60) % 60;
		hours = Sec / 3600;
		mFormatBuilder.setLength(0);
		String playTime;
		if (hours > 0)
		{
			playTime = mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else
		{
			playTime = mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
		return playTime;
	}

	/**
	 * Portrait shows the in-layout controls and removes every overlay; landscape hides them, goes
	 * full screen, stretches the video and adds the frame-rate window and lock button. The current
	 * frame is redrawn afterwards in either case.
	 */
	private void configOrientation(Configuration newConfig)
	{
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation)
		{

			orientation = 0;
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			hideLockView();
			if (isShowFloatWindow)
			{
				hideFloatWindow();
			}
			if (isShowFpsWindow)
			{
				hideFpsWindow();
			}
			// The FORCE_NOT_FULLSCREEN flag is set while the FULLSCREEN bit is used as the mask,
			// which clears the fullscreen flag.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (mSurfaceView != null)
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mSurfaceView.setLayoutParams(lp);
				Log.d(TAG, "Configuration.ORIENTATION_PORTRAIT:" + "getHeight=" + mSurfaceView.getHeight() + ",width="
						+ mSurfaceView.getWidth());
			}
		}
		else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
		{

			orientation = 1;
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (mSurfaceView != null)
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				mSurfaceView.setLayoutParams(lp);
				Log.d(TAG, "Configuration.ORIENTATION_LANDSCAPE:" + "getHeight=" + mSurfaceView.getHeight() + ",width="
						+ mSurfaceView.getWidth());
			}

			showFpsWindow();

			createLockView();
		}

		if (null != player)
		{
			player.PEPlayer_RedrawFrame();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.d(TAG, "onConfigurationChanged()");
		// Runs the same layout switch that onCreate applies to the starting configuration.
		super.onConfigurationChanged(newConfig);
		configOrientation(newConfig);
	}

	/**
	 * Tells the player the drawing area and aspect mode, then redraws. The size comes from the
	 * surface frame, so Rect(0, 0, 1280, 720) gives width 1280 and height 720, with both DPI
	 * values taken from the screen density.
	 */
	private void setConfigInfo()
	{
		Rect rect = mHolder.getSurfaceFrame();

		mHolder.setKeepScreenOn(true);
		PEDisplay display = new PEDisplay();

		// A pixel format is only given for software decoding; hardware decoding leaves the field
		// at its default.
		if (playerApp.getVideoDecoderType() == 0)
		{
			display.pixFormat = 474268352;
		}

		display.x = 0;
		display.y = 0;
		display.width = rect.right - rect.left;
		display.height = rect.bottom - rect.top;
		display.horDPI = display.verDPI = this.getResources().getDisplayMetrics().densityDpi;
		Log.d(TAG, "pixFormat = " + display.pixFormat + " width = " + display.width + " height = " + display.height + " horDPI = "
				+ display.horDPI + " verDPI = " + display.verDPI);
		if (null != player)
		{
			player.PEPlayer_SetParam(239982230, display);
		}

		// set aspect ratio
		PEAspectRatio aspect = new PEAspectRatio();
		// Mode 0 with a 1:1 ratio is sent every time the surface size changes.
		aspect.mode = 0;
		aspect.widthRatio = 1;
		aspect.heightRatio = 1;

		if (null != player)
		{
			player.PEPlayer_SetParam(192259021, aspect);
			player.PEPlayer_RedrawFrame();
		}
		Log.d(TAG, "after SetConfigInfo()");
	}

	/**
	 * Hands the holder's Surface to the player; surfaceCreated calls it each time the surface is
	 * recreated.
	 */
	private void setWindow()
	{
		if (null != player)
		{
			player.PEPlayer_SetParam(558728097, mHolder.getSurface());
		}
	}

	/**
	 * Both branches set RGBA_8888; the first also marks the surface as GPU type.
	 */
	private void setHolderFormat()
	{
		if ((playerApp.getVideoDecoderType() == 0) && ("SKIA" == videoRenderType))
		{
			mHolder.setFormat(PixelFormat.RGBA_8888);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}
		else
		{
			mHolder.setFormat(PixelFormat.RGBA_8888);
		}
	}

	/**
	 * Each size change resends the display geometry and redraws the current frame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d(TAG, "before surfaceChanged");
		if (null != player)
		{
			setConfigInfo();
			player.PEPlayer_RedrawFrame();
			Log.d(TAG, "after surfaceChanged");
		}
	}

	/**
	 * The first creation sets up the display and calls PEPlayer_Start, with bPlayerInit stopping
	 * later recreations from starting again. When the app is in the foreground and paused,
	 * playback resumes unless it was paused before going to the background; the frame is redrawn
	 * either way.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceCreated");

		if (null != player)
		{
			setHolderFormat();
			setWindow();
			if (!bPlayerInit)
			{
				setConfigInfo();
				player.PEPlayer_Start();
				bPlayerInit = true;
			}

			if (isAppOnForeground())
			{
				if (bPause)
				{
					if (!bPauseOnBack)
					{
						player.PEPlayer_Play();
						bPause = false;
						statusText.setText("");
						playPauseButton.setBackgroundResource(R.drawable.pause);
						mplayPauseButton.setBackgroundResource(R.drawable.pause);
					}

					player.PEPlayer_RedrawFrame();
					bPauseOnBack = false;
				}
			}
		}
	}

	/**
	 * Leaving the foreground pauses playback and records whether it had already been paused. The
	 * overlays are removed in every case, since they are tied to this screen.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d(TAG, "surfaceDestroyed");
		if (!isAppOnForeground())
		{
			if (null != player)
			{
				if (bPause == true)
				{
					bPauseOnBack = true;
				}
				player.PEPlayer_Pause();
				bPause = true;
				statusText.setText("播放暂停");
				playPauseButton.setBackgroundResource(R.drawable.play);
				mplayPauseButton.setBackgroundResource(R.drawable.play);
			}
		}
		hideLockView();
		if (isShowFloatWindow)
		{
			hideFloatWindow();
		}
		if (isShowFpsWindow)
		{
			hideFpsWindow();
		}
	}

	/**
	 * Handles player event codes by storing what the UI needs and reposting to handler; the
	 * subtitle event triggers no change here.
	 */
	@Override
	public void onPEPlayerEvent(int code)
	{
		switch (code)
		{
		case 443610766:
		{
			// Duration is read before onPrepared so that method can decide whether to post the
			// duration text.
			duration = (Integer) player.PEPlayer_GetInfo(243122910);
			onPrepared();
		}
			break;
		case 442041560:
		{
			Log.d(TAG, "777777777777777777777");
			onPlaybackFinish();
		}
			break;
		case 443864209:
		{
			Integer ct = (Integer) player.PEPlayer_GetInfo(442120087);
			// A position of -1 is ignored; duration is still re-read and its label refreshed on
			// every position event.
			if (ct.intValue() != -1)
			{
				onPlayposChange(ct);
			}

			duration = (Integer) player.PEPlayer_GetInfo(243122910);
			handler.sendEmptyMessage(443610767);

			break;

		}
		case 477451467:
		{
			onRenderSkia();
		}
			break;
		case 205649550:
		{
			onBufferingUpdate();
		}
			break;
		case 205587672:
		{
			onBufferFinish();
		}
			break;
		case 259114588:
		{
			PEError error = (PEError) player.PEPlayer_GetLastError();
			// The error code itself becomes the handler message, which selects the matching status
			// text.
			onError(error.code);
			Log.e(TAG, "player error: code = " + error.code + " spec = " + error.spec);
		}
			break;
		case 221570014:
		{
			onCCDetected();
		}
			break;

		default:
			break;

		}
	}

	/***** add for subtitle begin ****/

	@Override
	public void onPEPlayerSubtitle()
	{
		// Only marks that subtitles exist; UpdateSubtitle fetches nothing until this has run.
		Log.d(TAG, "OnPEPlayerSubtitle");
		hasSubtitle = true;
	}

	/**
	 * Display mode 1 enables the player's subtitle output and creates the controller that holds
	 * the subtitle views drawn over centerLayout.
	 */
	private void InitSubtitle()
	{
		if (playerApp.getSubtlDisplayMode() == 1)
		{
			subtitleDisplayMode = new PESubtitleDisplayMode();
			subtitleDisplayMode.enable = 1;
			subtitleDisplayMode.notify = null;
			subtitleDisplayMode.param = null;
			player.PEPlayer_SetParam(494715799, subtitleDisplayMode);
			rl = centerLayout;
			// The width and height are read at player setup, before layout, so they are 0 here;
			// GetSubtitle reads them again once the layout has run.
			widthRL = rl.getWidth();
			heightRL = rl.getHeight();
			sc = new SubtitleController();
			hasSubtitle = false;
		}
	}

	private void UpdateSubtitle(int curTime)
	{
		// A new cue is fetched when none is held or the held one has ended: endTS 5000 at curTime
		// 5200 fetches, while at 4800 the held cue stays.
		if (playerApp.getSubtlDisplayMode() != 0 && hasSubtitle)
		{
			sc.setCurrTS(curTime);

			if ((subtitleInfo == null) || (subtitleInfo.endTS <= curTime))
			{
				GetSubtitle();
			}
		}
	}

	/**
	 * Clears the controller's views and the held cue so the next position update fetches afresh.
	 */
	private void CleanSubtitle()
	{
		if (playerApp.getSubtlDisplayMode() != 0)
		{
			sc.Clean();
			subtitleInfo = null;
			Log.d(TAG, "CleanSubtitle");
			// Only a finished playback (completion or error) closes the screen here; a seek,
			// subtitle switch or CC-off choice just clears the subtitles. hasFinish keeps the
			// completion handler from calling finish() a second time.
			if (mPlayFinished)
			{
				hasFinish = true;
				finish();
			}
		}
	}

	/**
	 * Asks the player for the current cue; a null result leaves subtitleInfo null, so the next
	 * position update asks again.
	 */
	private void GetSubtitle()
	{
		if (null != player)
		{
			subtitleInfo = (PESubtitle) player.PEPlayer_GetInfo(292942622);
			if (subtitleInfo != null)
			{
				CharStyle style = new CharStyle();
				widthRL = rl.getWidth();
				heightRL = rl.getHeight();

				SubtitleStyleMapping(style);
				SubtitleView sv = new SubtitleView();
				sv.Create(this, rl);
				sv.setStartTS(subtitleInfo.startTS);
				sv.setEndTS(subtitleInfo.endTS);
				// The cue text is copied in full as a CharSequence and added with the mapped
				// style, then the view is handed to the controller, which uses the start and end
				// times.
				sv.AddText(subtitleInfo.subtitle.subSequence(0, subtitleInfo.subtitle.length()), style);
				sc.AddView(sv);
			}
		}

	}

	/**
	 * Copies the cue's style into the view style: text is always white, bold and italic become 0
	 * or 1, and the size factor is scaleX times scaleY, so 1.5 and 2 give 3.
	 */
	private void SubtitleStyleMapping(CharStyle style)
	{
		if (subtitleInfo != null)
		{
			style.fgColor = 0xffffffff;

			style.bold = (subtitleInfo.bold > 0) ? 1 : 0;
			style.italic = (subtitleInfo.italic > 0) ? 1 : 0;
			style.underline = subtitleInfo.underline;
			style.strikethrough = subtitleInfo.strikeout;
			style.relativeSize = subtitleInfo.scaleX * subtitleInfo.scaleY;

			// Player alignment values 0, 1 and 2 map to view values 2, 1 and 3; any other value
			// keeps the style's default.
			switch (subtitleInfo.horAlign)
			{
			case 0:
				style.align.horizontal = 2;
				break;
			case 1:
				style.align.horizontal = 1;
				break;
			case 2:
				style.align.horizontal = 3;
				break;
			default:
				break;
			}

			// Vertical values 0, 1 and 2 map to 4, 1 and 5; any other value keeps the default.
			switch (subtitleInfo.verAlign)
			{
			case 0:
				style.align.vertical = 4;
				break;
			case 1:
				style.align.vertical = 1;
				break;
			case 2:
				style.align.vertical = 5;
				break;
			default:
				break;
			}

			style.typeface = 3;

			// Margins are turned into percentages. When not already a percent they are divided by
			// the layout size read in GetSubtitle.
			style.leftMargin = (int) ((subtitleInfo.horMarginIsPercent == 1) ? (subtitleInfo.marginLeft * 100) :
					(subtitleInfo.marginLeft * 100 / widthRL));

			style.topMargin = (int) ((subtitleInfo.verMarginIsPercent == 1) ? (subtitleInfo.marginTop * 100) :
					(subtitleInfo.marginTop * 100 / heightRL));
		}
	}

	/**
	 * True only if a running process named after this package has foreground importance; a null
	 * process list counts as background.
	 */
	private boolean isAppOnForeground()
	{
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		String packageName = this.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if ((appProcesses == null))
		{
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the stored speed with the forward or rewind switch code according to playModeFlg;
	 * nothing is sent in normal mode or when the player's query returns 0 or less.
	 */
	public void setPEPlaySpeed()
	{
		if (null != player)
		{
			int ret = (Integer) player.PEPlayer_GetInfo(323012696);
			if (ret > 0 && null != playerApp)
			{
				if (playModeFlg == PLAY_FORWARD)
				{
					player.PEPlayer_Switch(510751772, playerApp.getPlaySpeed());
				}

				if (playModeFlg == PLAY_REWIND)
				{
					player.PEPlayer_Switch(510752545, playerApp.getPlaySpeed());
				}
			}
		}
	}

	/**
	 * Passes the holder to the player whenever it reports the SKIA render event.
	 */
	private void onRenderSkia()
	{

		if (null != player)
		{
			player.PEPlayer_Do(492159960, mHolder);
		}
	}

	/**
	 * Network streams read their bandwidth, audio and subtitle counts, fetching each list only
	 * when the count qualifies, then post the label reset; local files skip all of this. The
	 * duration label is posted whenever duration is positive.
	 */
	private void onPrepared()
	{
		if (!isNativePlay && null != player)
		{
			videoBandWidthNums = (Integer) player.PEPlayer_GetInfo(210077655);

			if (videoBandWidthNums > 1)
			{
				videoBandWidthList = (int[]) player.PEPlayer_GetInfo(210069342);
			}

			audioTrackNums = (Integer) player.PEPlayer_GetInfo(192514007);

			if (audioTrackNums > 1)
			{
				audioTarckList = (String[]) player.PEPlayer_GetInfo(192505694);
			}

			subtitleNums = (Integer) player.PEPlayer_GetInfo(494716439);

			if (subtitleNums >= 1)
			{
				subtitleList = (String[]) player.PEPlayer_GetInfo(494716318);
			}

			handler.sendEmptyMessage(443610766);
		}
		if (duration > 0)
		{
			handler.sendEmptyMessage(443610767);
		}
	}

	private void onBufferingUpdate()
	{
		// The buffered amount is read first; if buffering had finished and the user has not
		// paused, play resumes at once and the status text is cleared.
		mBuffering = (Integer) player.PEPlayer_GetInfo(209520535);

		if (!bPause && isBufferFinish && player.PEPlayer_GetState() != 5)
		{
			player.PEPlayer_Play();
			handler.sendEmptyMessage(CLEAN_STAT_TEXT);
		}
		if (mBuffering >= 0)
		{
			// Negative amounts post nothing; otherwise the percentage is sent as the message code,
			// e.g. 1500 becomes 150.
			int percent = mBuffering * 100 / mBufferingTime;
			updateBufferingHandler.sendEmptyMessage(percent);
		}
	}

	/**
	 * Marks buffering done and resumes play unless paused or the player state is 4 or 5.
	 */
	private void onBufferFinish()
	{
		Log.d(TAG, "onBufferFinish");
		isBufferFinish = true;
		if (!bPause && null != player && player.PEPlayer_GetState() != 4
				&& player.PEPlayer_GetState() != 5)
		{
			player.PEPlayer_Play();
			handler.sendEmptyMessage(CLEAN_STAT_TEXT);
		}
	}

	/**
	 * The error code is kept and reposted as is, so only codes handler lists produce a status
	 * text.
	 */
	private void onError(int error)
	{
		lastError = error;
		handler.sendEmptyMessage(lastError);
	}

	/**
	 * Buffering is marked unfinished first, so a buffering update arriving after completion does
	 * not restart play.
	 */
	private void onPlaybackFinish()
	{
		isBufferFinish = false;
		handler.sendEmptyMessage(442041560);
	}

	/**
	 * The position is stored before the post, and handler reads the field when the message runs.
	 */
	private void onPlayposChange(int mPlayingTime)
	{
		currentTime = mPlayingTime;
		handler.sendEmptyMessage(443864209);
	}

	private void onCCDetected()
	{
		// Lets handler label the subtitle button "cc".
		handler.sendEmptyMessage(221570014);// 字幕可支持事件码
	}

	@Override
	protected void onResume()
	{
		// Page and session tracking for the two analytics libraries, paired with the calls in
		// onPause.
		super.onResume();
		MobclickAgent.onPageStart("PEPlayerActivity");
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("PEPlayerActivity");
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	/**
	 * The three monitor callbacks only write their report fields to the log.
	 */
	@Override
	public void onPEPlayerHttpMonitor(PEHttpDownInfo info)
	{
		Log.d(TAG, "OnPEPlayerHttpMonitor: url=" + info.url + ", result=" + info.result + ", respCode=" + info.respCode + ", respDelay=" + info.respDelay);
	}

	@Override
	public void onPEPlayerSegMonitor(PESegDownInfo info)
	{
		Log.d(TAG, "OnPEPlayerSegMonitor: url=" + info.url + ", result=" + info.result + ", respCode=" + info.respCode + ", downSpeed=" + info.downSpeed);

	}

	@Override
	public void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo info)
	{
		Log.d(TAG, "OnPEPlayerBWSwitchMonitor: prevBW=" + info.prevBW + ", currBW=" + info.currBW);
	}

}
