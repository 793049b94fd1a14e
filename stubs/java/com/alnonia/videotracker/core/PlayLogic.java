package com.alnonia.videotracker.core;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.TrackerLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the alnonia video tracker's play logic (the SDK can't be had). It runs a play's states
 * through their handlers, reads position, bitrate and frame rate from the player's provider and keeps
 * the result. The tracker here sends nothing: the statistics go to the log.
 */
public class PlayLogic {
	private final String _playCmd;
	private final IVodInfoProvider _vodProvider;
	private final ILiveInfoProvider _liveProvider;
	private final GeneralStatisticsVideoResult _videoResult = new GeneralStatisticsVideoResult();
	private VideoInfo _videoInfo = null;
	private VideoStateHandler _stateHandler = null;
	private String _state = null;
	private boolean _isVideoReady = false;
	private long _preparingBegin = 0;

	public PlayLogic(IVodInfoProvider provider) {
		this._playCmd = "vopl";
		this._vodProvider = provider;
		this._liveProvider = null;
	}

	public PlayLogic(ILiveInfoProvider provider) {
		this._playCmd = "lvpl";
		this._vodProvider = null;
		this._liveProvider = provider;
	}

	public String getPlayCmd() {
		return this._playCmd;
	}

	public boolean getIsVideoReady() {
		return this._isVideoReady;
	}

	public GeneralStatisticsVideoResult getVideoResult() {
		return this._videoResult;
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this._videoInfo = videoInfo;
		TrackerLog.i("Info", "视频 " + videoInfo);
	}

	public double getVideoPosition() {
		return this._vodProvider != null ? this._vodProvider.getPosition() : 0;
	}

	/** Only a time-shift play has a date of its own; the plays here show today. */
	public Date getVideoDate() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	public int getCurrentBitrate() {
		return (int) (this._vodProvider != null ? this._vodProvider.getBitrate() : this._liveProvider.getBitrate());
	}

	public void checkFramerate() {
		this._videoResult.addFramesPerSecond(this._vodProvider != null
				? this._vodProvider.getFramesPerSecond() : this._liveProvider.getFramesPerSecond());
	}

	public synchronized void beginPreparing() {
		// Ends the last state while its handler still sees the video ready.
		onStateChanged("preparing");
		this._isVideoReady = false;
		this._preparingBegin = System.currentTimeMillis();
	}

	public synchronized void endPreparing(boolean success, double duration) {
		TrackerLog.i("Info", "准备" + (success ? "成功" : "失败") + ", 用时 " + (System.currentTimeMillis() - this._preparingBegin) + "ms");
		this._isVideoReady = success;
		if (success && duration != this._videoResult.videoDuration) {
			this._videoResult.videoDuration = duration;
			this._videoResult.createClipViews();
		}
		// The player reports "playing" before the video is ready; the playing handler starts its
		// work once it is.
		if (success && "playing".equals(this._state)) {
			this._stateHandler = new PlayingVideoStateHandler(this);
			this._stateHandler.beginHandle(this._state);
		}
	}

	public synchronized void onStateChanged(String state) {
		if (this._stateHandler != null) {
			this._stateHandler.endHandle(state);
		}
		this._state = state;
		this._stateHandler = "playing".equals(state) ? new PlayingVideoStateHandler(this) : new VideoStateHandler(this);
		this._stateHandler.beginHandle(state);
	}

	public synchronized void endPlay() {
		if (this._stateHandler != null) {
			this._stateHandler.endHandle("end");
			this._stateHandler = null;
		}
		this._state = null;
		SendGeneralStatistics(true);
	}

	public void SendGeneralStatistics(boolean isEnd) {
		TrackerLog.i("Info", (isEnd ? "播放结束 " : "播放统计 ") + this._videoInfo + ": " + this._videoResult);
	}
}
