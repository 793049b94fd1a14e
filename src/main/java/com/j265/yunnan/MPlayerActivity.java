/*
 * Plays one program's stream full screen in a SurfaceView with a MediaPlayer. The Program comes
 * from the launching intent, and its stream path is read once the surface exists. surfaceCreated
 * builds a new player and prepares it asynchronously, onPrepared starts it, and onCompletion
 * releases it. The flag trackPlayComplation tells the play/pause button whether to build a new
 * player or to pause and resume the current one. A screen wake lock is held from onCreate or
 * onRestart until onStop, and taps on the surface toggle the control bar only once a video is
 * prepared.
 */
package com.j265.yunnan;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j265.yunnan.model.Program;

public class MPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, SurfaceHolder.Callback {
	private final static String TAG = "my_log";
	private TextView txtTitle;

	private int mVideoWidth;
	private int mVideoHeight;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	private Bundle extras;
	/**
	 * Static, so it is shared by every instance of this activity. initUI sets it, and playVideo
	 * reads the stream path from it.
	 */
	private static Program mCurrentPlayingProgram = null;

	private RelativeLayout player_bg;
	private TextView mLoadingPlayerText;

	/**
	 * Read only in startVideoPlayback, where a value of 0 lets hasPrepared become true on the
	 * first start.
	 */
	private static int lastPosition = 0;
	private static int currentPostion = 0;
	private MediaPlayer mMediaPlayer;
	/**
	 * Starts true, and doCleanUp and onVideoSizeChanged also set it to true, so in practice only
	 * mIsVideoReadyToBePlayed gates the checks that use it.
	 */
	private boolean mIsVideoSizeKnown = true;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean hasPrepared = false;
	/**
	 * True while no prepared player is in use: at launch, after a completion, or after a failed
	 * setup. A toggle tap then calls playVideo instead of pause or start. onPrepared sets it to
	 * false.
	 */
	private boolean trackPlayComplation = true;
	private ImageButton player_button_toggle_play;
	protected PowerManager.WakeLock mWakeLock;
	private RelativeLayout mLinearLayoutControlBar;

	private GestureDetector mGestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_mediaplayer);

		mGestureDetector = new GestureDetector(this, new DoubleTagGestureDetector());
		mPreview = (SurfaceView) findViewById(R.id.surface);
		mPreview.setFocusable(true);
		mPreview.requestFocus();

		mPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are ignored until onPrepared has set mIsVideoReadyToBePlayed.
				if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
					mGestureDetector.onTouchEvent(event);
				}
				// Every touch is consumed, including ACTION_DOWN, so the surface keeps getting the
				// rest of each gesture.
				return true;
			}

		});
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while the video plays.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// Held while the screen is started: onStop releases it and onRestart takes it again.
		mWakeLock.acquire();
		extras = getIntent().getExtras();
		initView();
		initUI();

		hasPrepared = false;

	}

	private void initView() {
		player_bg = (RelativeLayout) this.findViewById(R.id.play_background);
		mLoadingPlayerText = (TextView) this.findViewById(R.id.player_text);
		player_button_toggle_play = (ImageButton) this.findViewById(R.id.player_button_toggle_play);
		player_button_toggle_play.setOnClickListener(this);
		mLinearLayoutControlBar = (RelativeLayout) this.findViewById(R.id.player_control_bar);
		txtTitle = (TextView) this.findViewById(R.id.title_text);
	}

	private void initUI() {
		// Expects the launching intent to carry a serializable Program under the key "program".
		Program program = (Program) extras.getSerializable("program");
		initUI(program);
	}

	private void initUI(Program program) {
		mCurrentPlayingProgram = program;
		txtTitle.setText(mCurrentPlayingProgram.getTitle());

		// Playback does not start here. It waits for surfaceCreated, because the player needs the
		// surface holder for its display.
		releaseMediaPlayer();

	}

	/**
	 * 
	 * playVideo(开始播放一个新视频)
	 */
	private void playVideo() {

		// Clears the ready flag and the sizes, so the previous video's state cannot start or size
		// the new player.
		doCleanUp();
		try {
			path = mCurrentPlayingProgram.getM3u8();

			Log.e(TAG, "path:" + path);

			// Releases a player left from an earlier call, such as one still loading when the toggle
			// is tapped.
			releaseMediaPlayer();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			// prepareAsync returns at once, and onPrepared arrives later. Callbacks come through
			// the main thread's looper, so the listeners set below are in place before any of them
			// runs.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {

				}

			});
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Shows the pause icon while the stream is still loading.
			player_button_toggle_play.setBackgroundResource(R.drawable.controller_pause);

		}
		catch (Exception e1) {
			Log.e(TAG, e1.getMessage(), e1);
			// The half-built player is dropped, and the play button can try again.
			releaseMediaPlayer();
			mLinearLayoutControlBar.setVisibility(View.VISIBLE);
			player_button_toggle_play.setBackgroundResource(R.drawable.controller_play);
			showToast("视频无法播放");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion called");
		trackPlayComplation = true;
		hasPrepared = false;
		mLinearLayoutControlBar.setVisibility(View.VISIBLE);
		player_button_toggle_play.setBackgroundResource(R.drawable.controller_play);

		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.e(TAG, "" + 903 + "  onVideoSizeChanged called");
		// MediaPlayer reports 0 while the size is not yet known or there is no video track, so
		// those calls leave the background in place.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}

		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;

		// Hides the placeholder background once real frames have a size.
		player_bg.setVisibility(View.GONE);

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e(TAG, "" + 901 + " onPrepared called");
		mIsVideoReadyToBePlayed = true;
		trackPlayComplation = false;

		mLinearLayoutControlBar.setVisibility(View.GONE);

		// Both flags are true on every path that reaches this line, so playback starts as soon as
		// the player is prepared.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {

			startVideoPlayback();

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		// The surface is created again when the activity becomes visible after onStop, so
		// playVideo builds a fresh player each time the activity returns.
		playVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Only pauses, and keeps the player so onResume can continue from the same point if
			// onStop did not run in between.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing here means a return to this activity restarts the stream from the beginning,
		// because no seek is done later.
		releaseMediaPlayer();
		doCleanUp();
		mWakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a first start mMediaPlayer is still null until surfaceCreated runs playVideo, so the
		// else branch shows the background and the play icon.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			player_button_toggle_play.setBackgroundResource(R.drawable.controller_pause);
		}
		else {
			player_bg.setVisibility(View.VISIBLE);
			player_button_toggle_play.setBackgroundResource(R.drawable.controller_play);
			mLinearLayoutControlBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// onStop has normally released it already.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
		hasPrepared = false;

	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			Log.d(TAG, "release mediaplaer called!");
		}
	}

	private void doCleanUp() {
		// mIsVideoSizeKnown is reset to true, not false, so it never blocks a start.
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = true;
	}

	private void startVideoPlayback() {
		Log.e(TAG, "" + 902 + "  " + "startVideoPlayback");
		// If onPrepared runs before onVideoSizeChanged, both sizes are still the 0 left by
		// doCleanUp.
		holder.setFixedSize(mVideoWidth, mVideoHeight);

		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			Log.e(TAG, "" + 902 + "  " + "startVideoPlayback:" + mVideoWidth + " " + mVideoHeight);
			// hasPrepared is set only on a first start with lastPosition at 0, and
			// trackLastLiveIndex is reset on each start that finds hasPrepared false.
			if (!hasPrepared) {
				if (lastPosition == 0) {
					hasPrepared = true;
				}

				trackLastLiveIndex = 0;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	long trackLastLiveIndex = 0;
	int unusedCount = 0;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.player_button_toggle_play:

				try {
					// A rebuild sets the pause icon here, and playVideo sets it back to play if
					// setup fails.
					if (trackPlayComplation) {
						playVideo();
						view.setBackgroundResource(R.drawable.controller_pause);
					}
					else {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							view.setBackgroundResource(R.drawable.controller_play);

						}
						else {
							mMediaPlayer.start();
							view.setBackgroundResource(R.drawable.controller_pause);
						}
					}
				}
				catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}

				break;
		}
	}

	public void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * Formats milliseconds as hours, minutes and seconds. For example, 3723000 ms gives 1 h, 2 min
	 * and 3 s, so "01:02:03". Hours are not wrapped, so 100 hours gives "100:00:00", and any
	 * negative input gives "--:--:--".
	 */
	public static String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();

		if (millis < 0) {
			buf.append(String.format("--:--:--"));
		}
		else {
			long hours = millis / (1000 * 60 * 60);
			long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
			long seconds = (millis % (1000 * 60)) / 1000;
			buf.append(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		}

		return buf.toString();
	}

	/**
	 * Double taps are consumed with no action. A single tap toggles the control bar only after the
	 * double-tap timeout has confirmed it.
	 */
	class DoubleTagGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (mLinearLayoutControlBar.getVisibility() == View.VISIBLE) {
				mLinearLayoutControlBar.setVisibility(View.GONE);
			}
			else {
				mLinearLayoutControlBar.setVisibility(View.VISIBLE);

			}
			return true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Takes the wake lock again after onStop released it.
		mWakeLock.acquire();
	}

}
