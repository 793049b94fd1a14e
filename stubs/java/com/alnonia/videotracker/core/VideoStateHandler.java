package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.TrackerLog;

/**
 * Stand-in for the alnonia video tracker's state handler (the SDK can't be had). A play has one for
 * the state it is in; this one logs how long the state lasted. The playing state has its own,
 * PlayingVideoStateHandler.
 */
class VideoStateHandler {
	protected PlayLogic _playLogic;
	protected boolean _isBeginCalled;
	protected boolean _isEndCalled;
	private String _state;
	private long _beginTime;

	public VideoStateHandler(PlayLogic playLogic) {
		this._playLogic = playLogic;
	}

	public void beginHandle(String state) {
		this._state = state;
		this._beginTime = System.currentTimeMillis();
		this._isBeginCalled = true;
	}

	public void endHandle(String newState) {
		this._isEndCalled = true;
		TrackerLog.i("Info", this._state + " -> " + newState + ", " + (System.currentTimeMillis() - this._beginTime) + "ms");
	}
}
