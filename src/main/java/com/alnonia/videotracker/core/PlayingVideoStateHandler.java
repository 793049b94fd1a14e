/*
 * Tracks viewing statistics while a video is in the playing state: beginHandle starts a playing
 * timer on the video result plus up to three java.util.Timer schedules, and endHandle cancels
 * them. One schedule runs every 100 ms and credits watched fractions to clip views, through
 * VodTimer_Tick for vopl or ShiftTimer_Tick for sfpl, except when the command is lvpl or adpl. The
 * other two run every second and sample bitrate and framerate. Ticks run on timer threads and
 * share _prevPosition, _prevClipView, _prevDate and _prevTime, so each tick measures from where
 * the previous one left off.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.util.TrackerLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class PlayingVideoStateHandler extends VideoStateHandler {
	/**
	 * Clip-view sampling period in milliseconds; a tick's position step must stay under
	 * _diffThreshold to be credited, so this period bounds how much playback one tick can count.
	 */
	private final int _checkingCvcsInterval = 100;
	private final int _checkingBitrateInterval = 1000;
	private final int _checkingFramerateInterval = 1000;
	
	/**
	 * Each timer is null when not running; endHandle cancels it and clears the field.
	 */
	private Timer _cvcsTimer = null;
	private Timer _bitrateTimer = null;
	private Timer _framerateTimer = null;
	private ClipView _prevClipView = null;
	private double _prevPosition = 0;
	private Date _prevDate = null;
	/**
	 * Largest forward position step between ticks that counts as watched; pauses, backward moves
	 * and jumps of 0.5 or more are not credited.
	 */
	private double _diffThreshold = 0.5;
	/**
	 * Time of the last bitrate sample; each sample is weighted by the seconds elapsed since this.
	 */
	private Date _prevTime = null;
	
	public PlayingVideoStateHandler(PlayLogic playLogic) {
		super(playLogic);
		
		this._isBeginCalled = false;
		this._isEndCalled = false;
	}

	@Override
	public void beginHandle(String state) {
		
		TrackerLog.i("Info", "Playing状态开始");
		super.beginHandle(state);
		
		// Nothing is started unless the video is ready, and endHandle stops timers only under the
		// same check.
		if (this._playLogic.getIsVideoReady()) {
			GeneralStatisticsVideoResult vr = this._playLogic.getVideoResult();
			vr.startPlayingTimer();
			
			if (this._playLogic.getPlayCmd() != "lvpl" && this._playLogic.getPlayCmd() != "adpl") {
				// Seeds the previous position and clip so the first tick measures from the
				// position at start.
				this._prevPosition = this._playLogic.getVideoPosition();
				this._prevClipView = this._playLogic.getVideoResult().GetClipViewByPosition(this._prevPosition);
				
				this._cvcsTimer = new Timer();
				
				TimerTask task = null;
				if (this._playLogic.getPlayCmd() == "vopl") {
					task = new TimerTask() {  
		                @Override  
		                public void run() {  
		                	VodTimer_Tick();
		                }  
		            }; 
				} else if (this._playLogic.getPlayCmd() == "sfpl") {
					task = new TimerTask() {  
		                @Override  
		                public void run() {  
		                	ShiftTimer_Tick();
		                }  
		            }; 
					// The shift tick compares against this date; if it is null, the first tick
					// with a clip stores the date instead of crediting views.
					this._prevDate = this._playLogic.getVideoResult().clipViewDate;
				}
				
				this._cvcsTimer.schedule(task, 0, this._checkingCvcsInterval);
			}
			
			// 码率计时器
			this._prevTime = new Date();
			this._bitrateTimer = new Timer();
			this._bitrateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					BitrateTimer_Tick();
				}
			}, 0, this._checkingBitrateInterval);
			
			// 帧率计时器
			this._framerateTimer = new Timer();
			this._framerateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					FramerateTimer_Tick();
				}
			}, 0, this._checkingFramerateInterval);
		}
	}

    private void BitrateTimer_Tick() {
    	Date curTime = new Date();
    	int curBitrate = this._playLogic.getCurrentBitrate();
    	// Example: samples 1000 ms apart give a duration of 1.0 seconds for the current bitrate.
    	double duration = (curTime.getTime() - this._prevTime.getTime()) / 1000.0;

    	this._playLogic.getVideoResult().addBitrateKbps(curBitrate, duration);
    	this._prevTime = curTime;
    }
    
    private void FramerateTimer_Tick() {
    	this._playLogic.checkFramerate();
    }

	/**
	 * When no clip covers the position, the previous state is kept, so the next tick measures from
	 * the last position that had a clip.
	 */
	private void VodTimer_Tick() {
		double curPosition = this._playLogic.getVideoPosition();
		ClipView clipView = this._playLogic.getVideoResult().GetClipViewByPosition(curPosition);
		if (clipView != null) {
			this.recordCVCS(curPosition, clipView);

			this._prevClipView = clipView;
			this._prevPosition = curPosition;
		}
	}
	
	/**
	 * Each tick takes one of three paths: store the first date, restart statistics when the date
	 * changes, or credit views when it is unchanged.
	 */
	private void ShiftTimer_Tick() {
		Date curDate = this._playLogic.getVideoDate();
		double curPosition = this._playLogic.getVideoPosition();
		
		ClipView clipView = this._playLogic.getVideoResult().GetClipViewByPosition(curPosition);
		if (clipView != null) {
			// 第一次获得时间
			if (this._prevDate == null) {
				this._playLogic.getVideoResult().clipViewDate = curDate;
				// Example: position 125 gives floor(125 / 60) = 2.
				this._playLogic.getVideoResult().clipViewBegin = (int) Math.floor(this._playLogic.getVideoPosition() / 60);
			}
			else if (curDate.getTime() != this._prevDate.getTime()) {
				// A changed date sends the statistics gathered so far and rebuilds the clip views,
				// and this tick credits no viewing time.
				this._playLogic.SendGeneralStatistics(false);
				this._playLogic.getVideoResult().createClipViews();

				this._playLogic.getVideoResult().clipViewDate = curDate;
			} else {
				this.recordCVCS(curPosition, clipView);
			}
			
			this._prevDate = curDate;
			this._prevClipView = clipView;
			this._prevPosition = curPosition;
		}
	}
	
	private void recordCVCS(double curPosition, ClipView clipView) {
		// Example: a step from 10.0 to 10.1 is credited, while 10.0 to 10.6 or 10.1 back to 10.0
		// is not.
		if (curPosition > this._prevPosition && curPosition - this._prevPosition < this._diffThreshold) {
			double clipLen = this._playLogic.getVideoResult().getClipLength();
			
			// A clip length near zero is skipped because every credited fraction divides by it.
			if (clipLen < 0.01)
				return;

			// With no clip at the previous position, the time counts for the current clip.
			if (this._prevClipView == null || clipView.getIndex() == this._prevClipView.getIndex()) {
				clipView.view((curPosition - this._prevPosition) / clipLen);
				TrackerLog.i("Info", String.valueOf(clipView.getIndex()) + ".view(" + ((curPosition - this._prevPosition) / clipLen) + ") ");
			} else {
				// The formulas treat clip i as spanning i*clipLen to (i+1)*clipLen; example with
				// clipLen 10, from 19.8 in clip 1 to 20.1 in clip 2: tail 20 - 19.8 = 0.2 gives
				// view(0.02), and head 20.1 - 20 = 0.1 gives view(0.01).
				double tailTime = (this._prevClipView.getIndex() + 1) * clipLen - this._prevPosition;
				this._prevClipView.view(tailTime / clipLen);
				TrackerLog.i("Info", String.valueOf(this._prevClipView.getIndex()) + ".view(" + (tailTime / clipLen) + ") ");
				
				double headTime = curPosition - clipView.getIndex() * clipLen;
				clipView.view(headTime / clipLen);
				TrackerLog.i("Info", String.valueOf(clipView.getIndex()) + ".view(" + (headTime / clipLen) + ") ");
				
				// Clips lying wholly between the two positions each get one full view; indexes
				// without a clip view are skipped.
				for (int i = this._prevClipView.getIndex() + 1; i < clipView.getIndex(); i++) {
					ClipView innerClipView = this._playLogic.getVideoResult().GetClipViewByIndex(i);
					if (innerClipView != null) {
						innerClipView.view(1);
						TrackerLog.i("Info", String.valueOf(i) + ".view(1) ");
					}
				}
			}
		}
	}

	@Override
	public void endHandle(String newState) {
		TrackerLog.i("Info", "Playing状态结束");
		super.endHandle(newState);

		if (this._playLogic.getIsVideoReady()) { 
			GeneralStatisticsVideoResult vr = this._playLogic.getVideoResult();
			vr.stopPlayingTimer();
			
			if (this._cvcsTimer != null) {
				this._cvcsTimer.cancel();
				this._cvcsTimer = null;
			}
			
			if (this._bitrateTimer != null) {
				this._bitrateTimer.cancel();
				this._bitrateTimer = null;
			}
				
			// Takes a final bitrate sample, so the time since the last tick is counted before the
			// state ends.
			Date curTime = new Date();
			int curBitrate = this._playLogic.getCurrentBitrate();
			double duration = (curTime.getTime() - this._prevTime.getTime()) / 1000.0;

			this._playLogic.getVideoResult().addBitrateKbps(curBitrate, duration);
			this._prevTime = curTime;
			
			if (this._framerateTimer != null) {
				this._framerateTimer.cancel();
				this._framerateTimer = null;
			}
		}
	}
}
