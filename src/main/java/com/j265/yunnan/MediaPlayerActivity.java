/*
 * Plays one video in a full-screen activity, with a pre-roll ad, a pause ad, a playback tracker,
 * and touch gestures for seeking, volume and brightness. onCreate reads the intent: it either
 * takes a direct video URL and tracks it as on-demand, or POSTs to a server whose JSON reply gives
 * the URL and tracks it as live; then it builds the UI and a background EventHandler thread.
 * Playback begins when EVENT_PLAY runs on that thread, which blocks on SYNC_Playing until onError
 * or onCompletion signal it if the player is not idle. mPlayerStatus and ad_state are shared
 * between the player and ad callbacks: onPrepared holds playback paused until the pre-roll fails
 * or is dismissed, and those ad callbacks resume only a prepared player. While playing, mUIHandler
 * reposts itself to keep the time labels and seek bar current.
 */
package com.j265.yunnan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobPreRollAd;
import cn.domob.android.ads.DomobPreRollAdListener;
import cn.domob.android.ads.DomobSceneInfo;
import cn.domob.android.ads.DomobVideoInterstitialAd;
import cn.domob.android.ads.DomobVideoInterstitialAdListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.cyberplayer.core.BVideoView;
import com.alnonia.mobiledissector.MobileAppTracker;
import com.alnonia.videotracker.VideoTracker;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.Play;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.j265.yunnan.services.NetState;
import com.j265.yunnan.util.CNPlayerUtil;
import com.j265.yunnan.util.SharedPreferencesHelper;
import com.j265.yunnan.util.SystemUtil;
import com.j265.yunnan.util.Utility;
import com.j265.yunnan.view.TouchView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the video view's prepare, completion, error and info events
 * and for TouchView gestures. onPlayingBufferCache is declared, but it is never registered on the
 * view.
 */
public class MediaPlayerActivity extends Activity implements
        BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
        BVideoView.OnErrorListener, BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener,
        TouchView.TouchListener {

    /**
     * PREPARING is set by EVENT_PLAY right after start(), PREPARED by onPrepared, and IDLE again
     * by onError or onCompletion. Only PREPARED gates the pause, resume and position-saving paths.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    private final String TAG = "VideoViewPlayingActivity";

    /**
     * Tag for the wake lock that is built in onCreate, taken in onResume and released in onPause.
     */
    private static final String POWER_LOCK = "VideoViewPlayingActivity";

    private String AK = "YOUR_BAIDU_AK";
    private String SK = "YOUR_BAIDU_SK";

    private String mVideoSource = null;
    private String mTitle;
    private ImageButton mPlaybtn = null;
    private ImageButton mPrebtn = null;
    private ImageButton mForwardbtn = null;
    private ImageButton mResizebtn = null;
    private ImageButton mBackbtn = null;
    private RelativeLayout mController = null;
    private SeekBar mProgress = null;
    private TextView mDuration = null;
    private TextView mCurrPostion = null;
    private FrameLayout mFrameLayout;

    /**
     * Starts at 2. The resize button flips it between 2 and 1 and passes each new value to
     * setVideoScalingMode.
     */
    private int VIDEO_SCALING_MODE = 2;

    // 0: loading, 1: ready, 2: failed, 3: dismissed
    private int ad_state = 0;

    /**
     * Position saved by onPause when the player is prepared. EVENT_PLAY seeks to it once and
     * resets it to 0, so a zero value never triggers a seek.
     */
    private int mLastPos = 0;
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    private BVideoView mVV = null;
    /**
     * Monitor that EVENT_PLAY waits on while the player is not idle. onError and onCompletion
     * notify it, and each notify wakes at most one waiter.
     */
    private final Object SYNC_Playing = new Object();
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Read from the "isHW" extra and turned into the decode mode in initUI.
     */
    private boolean mIsHwDecode = false;
    /**
     * What codes for mEventHandler; STOP ends tracking and finishes the activity.
     */
    private final int EVENT_PLAY = 0;
    private final int EVENT_STOP = 1;

    private FrameLayout mVideoViewholder;
    private FrameLayout mAdVideoviewHolder;

    private DomobPreRollAd mPreRollAd;
    private DomobVideoInterstitialAd mVideoInterstitialAd;
    /**
     * The wait in EVENT_PLAY blocks only this background thread, never the UI thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    private View mLoadingWindow;

    /**
     * The only message mUIHandler handles. Removing it stops the refresh loop, and sending it
     * starts the loop again.
     */
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    private TouchView mTouchView;
    /**
     * Set by updateDown and cleared by the first updatePlayMove after it, so the refresh loop is
     * stopped only once per gesture.
     */
    private boolean touchViewDown = false;
    private FrameLayout operation_volume_brightness;
    protected AudioManager audio_manager;
    private ImageView operation_bg;
    private ImageView operation_percent;
    private RelativeLayout.LayoutParams mframeParams;
    private ContentResolver resolver;
    /**
     * Brightness as a fraction. The system's 0–255 setting is divided by 255, so 204 becomes 0.8;
     * it is later overwritten by every brightness gesture.
     */
    private float cur_persent;
    private VideoInfo videoInfo;

    private VideoTracker vt = null;
    /**
     * A VodPlay for a video_url launch, or a LivePlay once the server reply for request_play_url
     * arrives. It stays null until then, and also when neither extra is given.
     */
    private Play trackerPlay = null;
    /**
     * Copied into the tracker's TV channel only on the server-reply path.
     */
    private String liveChannel = "";
    private RequestQueue mQueue;

    /**
     * Suppresses buffering reports to the tracker from the start of a user seek until the next
     * buffering-end event.
     */
    private boolean isSeekByUser = false;
    @SuppressLint("HandlerLeak")
    private final Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:
                    int currPosition = mVV.getCurrentPosition();
                    int duration = mVV.getDuration();
                    mCurrPostion.setText(SystemUtil
                            .updateTextViewWithTimeFormat(currPosition));
                    mDuration.setText(SystemUtil
                            .updateTextViewWithTimeFormat(duration));
                    mProgress.setMax(duration);
                    mProgress.setProgress(currPosition);
                    mLoadingWindow.setVisibility(View.GONE);
                    // Reposting every 200 ms is what keeps the loop running; only removeMessages
                    // ends it.
                    mUIHandler.sendEmptyMessageDelayed(
                            UI_EVENT_UPDATE_CURRPOSITION, 200);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler thread must exist before onResume sends EVENT_PLAY. The server reply for
        // request_play_url also posts to mEventHandler, and it arrives on the main thread after
        // onCreate has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controllerplaying);


        CNPlayerUtil.checkVitamioLibs(this);


        mQueue = Volley.newRequestQueue(this);
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness while held. Creating the lock here
        // does not acquire it.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);


        mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
        mTitle = getIntent().getStringExtra("video_title");
        mVideoViewholder = (FrameLayout) findViewById(R.id.videoviewholder);
        mAdVideoviewHolder = (FrameLayout) findViewById(R.id.advideoviewholder);

        if (getIntent().hasExtra("live_cha")) {
            liveChannel = getIntent().getStringExtra("live_cha");
        }

        vt = VideoTracker.getInstance("YOUR_ALNONIA_VD_ID", "YOUR_ALNONIA_SD_ID", this);

        // Stays empty when there is no "vid" extra, and the tracker's VideoInfo is built with it
        // either way.
        String videoId = "";
        if (getIntent().hasExtra("vid")) {
            videoId = getIntent().getStringExtra("vid");
        }
        videoInfo = new VideoInfo(videoId);
        videoInfo.VideoName = mTitle;
        videoInfo.VideoOriginalName = mTitle;

        // mVideoSource is still null at this point, so VideoUrl is null until one of the launch
        // branches below sets it.
        videoInfo.VideoUrl = mVideoSource;

        videoInfo.extendProperty1 = "手机电影" + "_" + "ANDROID";
        PackageManager pkgm = getPackageManager();
        try {
            // Concatenating with "" turns a null versionName into the text "null". If the lookup
            // throws, extendProperty2 is simply left unset.
            videoInfo.extendProperty2 = pkgm.getPackageInfo(getPackageName(),
                    0).versionName + "";
        } catch (PackageManager.NameNotFoundException e1) {
            ;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = connectMgr.getActiveNetworkInfo();
        // Left unset when there is no active network.
        if (netinfo != null && netinfo.isAvailable()) {
            videoInfo.extendProperty3 = netinfo.getTypeName();
        }

        videoInfo.extendProperty4 = "Android " + android.os.Build.VERSION.RELEASE;
        videoInfo.extendProperty5 = android.os.Build.MODEL;

        if (getIntent().hasExtra("trackerPath")) {
            videoInfo.setVideoWebChannel(getIntent().getStringExtra(
                    "trackerPath"));
        }

        if (getIntent().hasExtra("searchKeyWord")) {
            videoInfo.setVideoTag(getIntent().getStringExtra("searchKeyWord"));
        }

        // request_play_url wins when both extras are present. On that path the source and tracker
        // exist only after the server replies; the video_url path sets both here.
        if (getIntent().hasExtra("request_play_url")) {
            buildUrl(getIntent().getStringExtra("request_play_url"));
        } else if (getIntent().hasExtra("video_url")) {

            mVideoSource = getIntent().getStringExtra("video_url");
            videoInfo.VideoUrl = mVideoSource.substring(0, mVideoSource.lastIndexOf("/"));
            videoInfo.Cdn = videoInfo.VideoUrl;

            // The tracker pulls the position from the player whenever it asks, reporting 0 while
            // there is no view. Frame rate and bitrate are always reported as 0.
            trackerPlay = vt.newVodPlay(videoInfo, new IVodInfoProvider() {

                @Override
                public double getPosition() {
                    return mVV != null ? mVV.getCurrentPosition() : 0.0;
                }

                @Override
                public double getFramesPerSecond() {
                    return 0;
                }

                @Override
                public double getBitrate() {
                    return 0;
                }
            });
            trackerPlay.setVideoInfo(videoInfo);

        }
        initUI();


        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

        // With the "ischecked_wifi" preference "on", NetState hears connectivity changes. Calling
        // onReceive once with a null intent runs its check right away, and onDestroy unregisters
        // it.
        if (new SharedPreferencesHelper(this).getValue("ischecked_wifi").equals("on")) {
            receiver = new NetState();
            filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(receiver, filter);
            receiver.onReceive(this, null);
        }

    }

    /**
     * POSTs the form fields from getParams. A JSON reply sets the source and a live tracker, then
     * sends EVENT_PLAY. The error listener is null, so only a successful reply leads on to
     * playback.
     */
    private void buildUrl(String request_play_url) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, request_play_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String url = json.optString("url");
                            mVideoSource = url;
                            // Same cut as the video_url branch. optString returns "" when the
                            // reply has no "url"; that or a url with no slash gives an empty address.
                            videoInfo.VideoUrl = url.substring(0, Math.max(url.lastIndexOf("/"), 0));
                            videoInfo.Cdn = videoInfo.VideoUrl;
                            // liveChannel comes from the "live_cha" extra, or is "" without it.
                            videoInfo.VideoTVChannel = liveChannel;
                            trackerPlay = vt.newLivePlay(videoInfo,
                                    new ILiveInfoProvider() {

                                        @Override
                                        public double getFramesPerSecond() {
                                            return 0;
                                        }

                                        @Override
                                        public double getBitrate() {
                                            return 0;
                                        }
                                    });
                            trackerPlay.setVideoInfo(videoInfo);
                            // This is the message that starts a request_play_url launch. The one
                            // sent by the first onResume found mVideoSource still null and did
                            // nothing.
                            mEventHandler.sendEmptyMessage(EVENT_PLAY);
                        } catch (JSONException e) {
                            Log.e("Player Response Error", e.getMessage(), e);
                        }
                    }
                }, null

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                TelephonyManager tm = (TelephonyManager) MediaPlayerActivity.this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("nodeId", "NODE_ID_START");
                params.put("WD_UUID", tm.getDeviceId());
                params.put("WD_CLIENT_TYPE", "03");
                params.put("WD_UA", "");
                params.put("WD_VERSION", "1.3.1");
                params.put("WD_CHANNEL", "24A0009");
                params.put("WD_RESOLUTION", "480*762");

                return params;
            }
        };

        mQueue.add(stringRequest);
    }

    /**
     * resizeFrame must run before addView because it creates mframeParams. The ad objects are
     * created here, and the pre-roll starts loading before the video view is configured.
     */
    private void initUI() {
        mLoadingWindow = findViewById(R.id.play_background);
        mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
        mPrebtn = (ImageButton) findViewById(R.id.pre_btn);
        mForwardbtn = (ImageButton) findViewById(R.id.next_btn);
        mController = (RelativeLayout) findViewById(R.id.controlbar);
        mProgress = (SeekBar) findViewById(R.id.media_progress);
        mDuration = (TextView) findViewById(R.id.time_total);
        mCurrPostion = (TextView) findViewById(R.id.time_current);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(mTitle);
        mResizebtn = (ImageButton) findViewById(R.id.resize_btn);
        mBackbtn = (ImageButton) findViewById(R.id.back_btn);
        // An empty frame sized to the landscape screen. getSceneInfo reads its size to place the
        // pause ad.
        mFrameLayout = new FrameLayout(this);

        resizeFrame(this);
        mVideoViewholder.addView(mFrameLayout, mframeParams);
        registerCallbackForControl();
        registerCallAdControl();

        BVideoView.setAKSK(AK, SK);
        mVV = (BVideoView) findViewById(R.id.video_view);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);

        // 0: hardware decoding, 1: software decoding
        mVV.setDecodeMode(mIsHwDecode ? 0 : 1);

        mTouchView = (TouchView) findViewById(R.id.media_touch_view);
        mTouchView.setTouchListener(this);

        audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        operation_volume_brightness = (FrameLayout) findViewById(R.id.operation_volume_brightness);
        operation_bg = (ImageView) findViewById(R.id.operation_bg);
        operation_percent = (ImageView) findViewById(R.id.operation_percent);
        try {
            resolver = getContentResolver();
            // SCREEN_BRIGHTNESS ranges over 0–255. If the setting is missing, the exception is
            // printed and cur_persent stays 0.
            cur_persent = Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS)
                    / 255f;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shrinks the video view to 1×1 instead of removing it while the pre-roll plays in
     * mAdVideoviewHolder. show() undoes this.
     */
    public void hide() {
        android.view.ViewGroup.LayoutParams lp = mVV.getLayoutParams();
        lp.width = 1;
        lp.height = 1;
        mVV.setLayoutParams(lp);
    }

    public void show() {
        android.view.ViewGroup.LayoutParams lp = mVV.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVV.setLayoutParams(lp);
    }

    /**
     * Builds the pre-roll and pause ads, each sized to the current screen. The pre-roll shows
     * itself as soon as it is ready and moves ad_state through 0→1→2 or 3, which onPrepared and
     * the listener read. The pause ad is preloaded for the play button.
     */
    private void registerCallAdControl() {
        int maxSecureAreaWidth = Utility.getCurrentScreenWidth(this);
        int maxSecureAreaHeight = Utility.getCurrentScreenHeight(this);

        mPreRollAd = new DomobPreRollAd(this, "YOUR_DOMOB_PUBLISHER_ID",
                "YOUR_DOMOB_PREROLL_PLACEMENT_ID", maxSecureAreaWidth, maxSecureAreaHeight) {
            @Override
            public void loadPreRollAd() {
                // Every load, including reloads, puts ad_state back to "loading". That keeps
                // onPrepared holding playback until the new ad ends.
                ad_state = 0;
                super.loadPreRollAd();
            }
        };

        // Loading starts before the listener is attached below.
        mPreRollAd.loadPreRollAd();
        mPreRollAd.setProRollAdListener(new DomobPreRollAdListener() {
            @Override
            public void onPreRollAdReady() {
                Log.d("DomobSDK", "onPreRollAdReady");
                ad_state = 1;
                // Shrinks the video first so the full-screen ad scene sits alone in
                // mAdVideoviewHolder.
                MediaPlayerActivity.this.hide();
                mPreRollAd.showPreRollAd(getFullSceneInfo());
            }

            @Override
            public void onPreRollAdPresent() {
                Log.d("DomobSDK", "onPreRollAdPresent");
            }

            @Override
            public void onPreRollAdLeaveApplication() {
                Log.d("DomobSDK", "onPreRollAdLeaveApplication");
            }

            @Override
            public void onPreRollAdFailed(DomobAdManager.ErrorCode code) {
                ad_state = 2;
                // A player that is not yet prepared needs no resume. When it prepares, onPrepared
                // sees ad_state 2 and leaves it playing. The video view is resized only in this
                // branch.
                if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    MediaPlayerActivity.this.show();
                    mVV.resume();
                }
                Log.d("DomobSDK", "onPreRollAdFailed");
            }

            @Override
            public void onPreRollAdDismiss() {
                ad_state = 3;
                Log.d("DomobSDK", "onPreRollAdDismiss");
                // The ad can end before the video is prepared, so the size is restored either way.
                MediaPlayerActivity.this.show();
                if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                    mVV.resume();
                }
            }

            @Override
            public void onPreRollAdClicked() {
                Log.d("DomobSDK", "onPreRollAdClicked");
            }

            @Override
            public void onLandingPageOpen() {
                Log.d("DomobSDK", "onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                Log.d("DomobSDK", "onLandingPageClose");
            }

        });

        mPreRollAd.setKeyword("搞笑视频");
        mPreRollAd.setUserBirthdayStr("19901012");
        mPreRollAd.setUserGender("female");
        mPreRollAd.setUserPostcode("100089");

        // Pause-time ad, shown by the play button when playback is paused.
        mVideoInterstitialAd = new DomobVideoInterstitialAd(this,
                "YOUR_DOMOB_PUBLISHER_ID", "YOUR_DOMOB_PAUSE_PLACEMENT_ID", maxSecureAreaWidth, maxSecureAreaHeight);

        mVideoInterstitialAd.loadVideoInterstitialAd();
        mVideoInterstitialAd.setVideoInterstitialAdListener(new DomobVideoInterstitialAdListener() {
            @Override
            public void onVideoInterstitialAdReady() {
                Log.d("DomobSDK", "onVideoInterstitialAdReady");
            }

            @Override
            public void onVideoInterstitialAdPresent() {
                Log.d("DomobSDK", "onVideoInterstitialAdPresent");
            }

            @Override
            public void onVideoInterstitialAdLeaveApplication() {
                Log.d("DomobSDK", "onVideoInterstitialAdLeaveApplication");
            }

            @Override
            public void onVideoInterstitialAdFailed(
                    DomobAdManager.ErrorCode errorCode) {
                Log.d("DomobSDK", "onVideoInterstitialAdFailed");
            }

            @Override
            public void onVideoInterstitialAdDismiss() {
                // Reloads after each dismissal so the next pause can find an ad ready.
                mVideoInterstitialAd.loadVideoInterstitialAd();
                Log.d("DomobSDK", "onVideoInterstitialAdDismiss");
            }

            @Override
            public void onVideoInterstitialAdClicked() {
                Log.d("DomobSDK", "onVideoInterstitialAdClicked");
            }

            @Override
            public void onLandingPageOpen() {
                Log.d("DomobSDK", "onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                Log.d("DomobSDK", "onLandingPageClose");
            }
        });

        mVideoInterstitialAd.setKeyword("搞笑视频");
        mVideoInterstitialAd.setUserBirthdayStr("19901012");
        mVideoInterstitialAd.setUserGender("female");
        mVideoInterstitialAd.setUserPostcode("100089");

    }

    /**
     * Wires the play/pause, resize, back and seek-bar controls. The play toggle reads the player's
     * own isPlaying, not mPlayerStatus.
     */
    private void registerCallbackForControl() {
        mPlaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pause ad on screen is closed before the toggle, in either direction.
                mVideoInterstitialAd.closeVideoInterstitialAd();

                // trackerPlay is still null while a request_play_url launch awaits its reply.
                if (mVV.isPlaying()) {
                    if (trackerPlay != null) {
                        trackerPlay.onStateChanged("paused");
                    }
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                    mVV.pause();
                    if (mVideoInterstitialAd.isVideoInterstitialAdReady()) {
                        mVideoInterstitialAd.showVideoInterstitialAd(getSceneInfo());
                    } else {
                        // When no ad is ready at pause time, a load starts now so a later pause
                        // can show one.
                        mVideoInterstitialAd.loadVideoInterstitialAd();
                    }
                } else {
                    if (trackerPlay != null) {
                        trackerPlay.onStateChanged("playing");
                    }
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                    mVV.resume();
                }
            }
        });

        mPrebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mForwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mResizebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assignment inside the call stores the new mode in the field and passes it in one
                // step.
                if (VIDEO_SCALING_MODE == 2) {
                    mVV.setVideoScalingMode(VIDEO_SCALING_MODE = 1);
                    mResizebtn
                            .setImageResource(R.drawable.ic_zoom_in_btn_videoplayer_style);
                } else {
                    mVV.setVideoScalingMode(VIDEO_SCALING_MODE = 2);
                    mResizebtn
                            .setImageResource(R.drawable.ic_zoom_out_btn_videoplayer_style);
                }
            }
        });

        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "start end play");
                // Same path as onBackPressed: on the background thread, EVENT_STOP ends the
                // tracker and finishes the activity.
                mEventHandler.sendEmptyMessage(EVENT_STOP);
            }
        });

        SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(
                    android.widget.SeekBar seekBar, int progress,
                    boolean fromuser) {
                mCurrPostion.setText(SystemUtil
                        .updateTextViewWithTimeFormat(progress));
                // Set by a change from the user and cleared by onInfo when buffering ends, so the
                // refresh's own setProgress calls do not clear it first.
                if (fromuser) {
                    isSeekByUser = true;
                }
            }

            @Override
            public void onStartTrackingTouch(
                    android.widget.SeekBar seekBar) {
                // Stops the refresh loop while dragging; otherwise it would keep pulling the thumb
                // back to the playing position.
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }

            @Override
            public void onStopTrackingTouch(
                    android.widget.SeekBar seekBar) {
                int iseekPos = seekBar.getProgress();
                // Bar progress is in player position units, because the refresh sets its max to
                // the duration, so it can be passed straight to seekTo.
                mVV.seekTo(iseekPos);
                Log.v(TAG, "seek to " + iseekPos);
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
        };
        mProgress.setOnSeekBarChangeListener(osbc1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            mLastPos = mVV.getCurrentPosition();
            mVV.stopPlayback();
            trackerPlay.onStateChanged("paused");
        }

        if (trackerPlay != null) {
            trackerPlay.setVisibility(false);
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        MobclickAgent.onPause(this);
        MobileAppTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Taken in onResume and released in onPause; ON_AFTER_RELEASE keeps the screen on a
        // little longer after a release.
        if (mWakeLock != null && mWakeLock.isHeld() == false) {
            mWakeLock.acquire();
        }

        mEventHandler.sendEmptyMessage(EVENT_PLAY);

        MobclickAgent.onResume(this);
        if (trackerPlay != null) {
            trackerPlay.setVisibility(true);
        }

        MobileAppTracker.onResume(this);
    }

    /**
     * INVISIBLE keeps the bar's layout space. barShow records the state for hideTopView.
     */
    public void updateControlBar(boolean show) {
        if (show) {
            mController.setVisibility(View.VISIBLE);
        } else {
            mController.setVisibility(View.INVISIBLE);
        }
        barShow = show;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any message still queued for the background thread.
        mHandlerThread.quit();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // buffering start
            case 701:
                if (!isSeekByUser) {
                    trackerPlay.onStateChanged("buffering");
                }
                break;
            // buffering end
            case 702:
                if (!isSeekByUser) {
                    trackerPlay.onStateChanged("playing");
                }
                isSeekByUser = false;
                break;
        }
        return true;
    }

    @Override
    public void onPlayingBufferCache(int percent) {
    }

    @Override
    public boolean onError(int what, int extra) {
        Log.v(TAG, "onError");
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        return true;
    }

    @Override
    public void onCompletion() {
        Log.v(TAG, "onCompletion");
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        trackerPlay.onStateChanged("stopped");
    }

    @Override
    public void onPrepared() {
        Log.v(TAG, "onPrepared");
        if (trackerPlay instanceof VodPlay) {
            VodMetaInfo info = new VodMetaInfo();
            info.videoDuration = mVV.getDuration();
            info.setBitrateKbps(0);
            info.setFramesPerSecond(0);
            info.setIsBitrateChangeable(false);

            ((VodPlay) trackerPlay).endPerparing(true, info);
        } else if (trackerPlay instanceof LivePlay) {
            LiveMetaInfo info = new LiveMetaInfo();
            info.setBitrateKbps(0);
            info.setFramesPerSecond(0);
            info.setIsBitrateChangeable(false);

            ((LivePlay) trackerPlay).endPerparing(true, info);
        }

        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);

        // Keep playback paused until the pre-roll ad has failed or been dismissed
        if (ad_state != 2 && ad_state != 3) {
            mVV.resume();
            mVV.pause();
        }

    }

    @Override
    public void updateVolumeProgress() {
        audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        operation_bg.setImageResource(R.drawable.video_volumn_bg);
        operation_volume_brightness.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = operation_percent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width
                * audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        operation_percent.setLayoutParams(lp);
    }

    @Override
    public int getPlayCurProgress() {
        return mVV.getCurrentPosition();
    }

    @Override
    public int getPlayMaxProgress() {
        return mVV.getDuration();
    }

    @Override
    public void updatePlayMove(int mPlayProgress) {
        if (touchViewDown == true) {
            mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            touchViewDown = false;
        }
        if (mVV != null) {
            mCurrPostion
                    .setText(SystemUtil
                            .updateTextViewWithTimeFormat(mPlayProgress));
            mProgress.setProgress(mPlayProgress);
        }
    }

    @Override
    public void updateDown() {
        touchViewDown = true;
    }

    @Override
    public void updatePlayUp() {
        int iseekPos = mProgress.getProgress();
        mVV.seekTo(iseekPos);
        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
    }

    /**
     * Starts true because the control bar is visible at launch.
     */
    private boolean barShow = true;


    @Override
    public void hideTopView() {
        // Flips the control bar on each call.
        updateControlBar(barShow ? false : true);
    }

    @Override
    public void updateLightProgress(float persent) {
        cur_persent = persent;

        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = persent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        operation_bg.setImageResource(R.drawable.video_brightness_bg);
        operation_volume_brightness.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = operation_percent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operation_percent.setLayoutParams(lp);
    }

    @Override
    public float getLightCurPersent() {
        return cur_persent;
    }

    @Override
    public void hideVolumeLightView() {
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @SuppressLint("HandlerLeak")
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            operation_volume_brightness.setVisibility(View.GONE);
        }
    };
    /**
     * Created only when the Wi-Fi preference is on, which is why onDestroy checks it for null.
     */
    private NetState receiver = null;
    private IntentFilter filter = null;

    @Override
    public void onBackPressed() {
        mEventHandler.sendEmptyMessage(EVENT_STOP);
    }

    /**
     * Runs on mHandlerThread, so the blocking wait in EVENT_PLAY never stalls the UI.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY:
                    // A null or empty source does nothing. That is the case for a server launch
                    // before its reply.
                    if (mVideoSource != null && mVideoSource.length() > 0) {
                        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                            synchronized (SYNC_Playing) {
                                try {
                                    // Blocks until onError or onCompletion notify SYNC_Playing.
                                    SYNC_Playing.wait();
                                    Log.v(TAG, "wait player status to idle");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mVV.setVideoPath(mVideoSource);
                        // The tracker is non-null here because both launch paths set it together
                        // with mVideoSource.
                        trackerPlay.beginPerparing();
                        trackerPlay.onStateChanged("playing");

                        // The seek comes after setVideoPath and before start, so playback resumes
                        // at the saved spot.
                        if (mLastPos > 0) {
                            mVV.seekTo(mLastPos);
                            mLastPos = 0;
                        }
                        mVV.showCacheInfo(true);
                        mVV.start();

                        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    }
                    break;
                case EVENT_STOP:

                    // Null when no tracker was ever created, such as a server launch whose reply
                    // never came.
                    if (trackerPlay != null) {
                        trackerPlay.endPlay();
                    }
                    Log.e(TAG, "end played");
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always produces landscape sizes: a 720×1280 portrait screen gives 1280×720. The params
     * object is created on the first call and updated on later ones.
     */
    private void resizeFrame(Context context) {
        int currentScreenWidth = Utility.getCurrentScreenWidth(context);
        int currentScreenHeight = Utility.getCurrentScreenHeight(context);

        int newWidth;
        int newHeight;

        if (currentScreenWidth > currentScreenHeight) {
            newWidth = currentScreenWidth;
            newHeight = currentScreenHeight;
        } else {
            newWidth = currentScreenHeight;
            newHeight = currentScreenWidth;
        }
        if (mframeParams == null) {
            mframeParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
            mframeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            mframeParams.width = newWidth;
            mframeParams.height = newHeight;
        }

        Log.d(MainActivity.class.getSimpleName(), "farmeLayout width:" + newWidth + " height:" + newHeight);
    }

    private DomobSceneInfo getSceneInfo() {
        // Pause-ad scene placed in mVideoViewholder. Its area is the frame's width, and the
        // frame's height less the pixel value SystemUtil.dip2px returns for 122.
        DomobSceneInfo sceneInfo = new DomobSceneInfo();
        sceneInfo.setContext(this);
        sceneInfo.setCoordinatesX(0);
        sceneInfo.setCoordinatesY(0);
        sceneInfo.setParentViewGroup(mVideoViewholder);
        sceneInfo.setSceneId("sceneId");

        int width = mFrameLayout.getLayoutParams().width;
        int height = mFrameLayout.getLayoutParams().height - SystemUtil.dip2px(this, 122);

        Log.e("DomobSDK", "width:" + width + ", height:" + height);
        sceneInfo.setSecureAreaWidth(width);
        sceneInfo.setSecureAreaHeight(height);

        return sceneInfo;
    }

    private DomobSceneInfo getFullSceneInfo() {
        // Pre-roll scene covering the whole current screen, placed in mAdVideoviewHolder, the
        // holder left uncovered while hide() shrinks the video.
        DomobSceneInfo sceneInfo = new DomobSceneInfo();
        sceneInfo.setContext(this);
        sceneInfo.setCoordinatesX(0);
        sceneInfo.setCoordinatesY(0);
        sceneInfo.setParentViewGroup(mAdVideoviewHolder);
        sceneInfo.setSceneId("sceneId");

        int width = Utility.getCurrentScreenWidth(this);
        int height = Utility.getCurrentScreenHeight(this);

        Log.e("DomobSDK", "width:" + width + ", height:" + height);
        sceneInfo.setSecureAreaWidth(width);
        sceneInfo.setSecureAreaHeight(height);

        return sceneInfo;
    }

}
