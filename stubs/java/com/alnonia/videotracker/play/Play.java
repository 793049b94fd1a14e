package com.alnonia.videotracker.play;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.util.TrackerLog;

/**
 * Stand-in for the alnonia video tracker's play (the SDK can't be had): one viewing of a video, from
 * preparing to endPlay, whose states ("playing", "paused", "buffering", "stopped") the player reports.
 */
public abstract class Play {
	protected final PlayLogic _playLogic;

	protected Play(PlayLogic playLogic, VideoInfo videoInfo) {
		this._playLogic = playLogic;
		this._playLogic.setVideoInfo(videoInfo);
	}

	public void setVideoInfo(VideoInfo videoInfo) {
		this._playLogic.setVideoInfo(videoInfo);
	}

	public void beginPerparing() {
		this._playLogic.beginPreparing();
	}

	public void onStateChanged(String state) {
		this._playLogic.onStateChanged(state);
	}

	public void setVisibility(boolean visible) {
		TrackerLog.i("Info", visible ? "播放器可见" : "播放器不可见");
	}

	public void endPlay() {
		this._playLogic.endPlay();
	}
}
