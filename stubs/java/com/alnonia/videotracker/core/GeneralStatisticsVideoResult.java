package com.alnonia.videotracker.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the alnonia video tracker's result of one play (the SDK can't be had): playing time,
 * clip views, average bitrate and frame rate.
 */
public class GeneralStatisticsVideoResult {
	private static final int CLIP_COUNT = 20;

	public Date clipViewDate = null;
	public int clipViewBegin = 0;
	public double videoDuration = 0;

	private List<ClipView> _clipViews = new ArrayList<ClipView>();
	private long _playingTime = 0;
	private Date _playingStart = null;
	private double _bitrateSum = 0;
	private double _bitrateDuration = 0;
	private double _framerateSum = 0;
	private int _framerateCount = 0;

	public void startPlayingTimer() {
		this._playingStart = new Date();
	}

	public void stopPlayingTimer() {
		if (this._playingStart != null) {
			this._playingTime += new Date().getTime() - this._playingStart.getTime();
			this._playingStart = null;
		}
	}

	/** Splits the video into CLIP_COUNT equal clips, none watched yet. */
	public void createClipViews() {
		this._clipViews = new ArrayList<ClipView>();
		if (this.videoDuration > 0) {
			for (int i = 0; i < CLIP_COUNT; i++) {
				this._clipViews.add(new ClipView(i));
			}
		}
	}

	public double getClipLength() {
		return this._clipViews.isEmpty() ? 0 : this.videoDuration / CLIP_COUNT;
	}

	public ClipView GetClipViewByPosition(double position) {
		if (this._clipViews.isEmpty()) {
			return null;
		}
		return GetClipViewByIndex((int) Math.floor(position / getClipLength()));
	}

	public ClipView GetClipViewByIndex(int index) {
		if (index < 0 || index >= this._clipViews.size()) {
			return null;
		}
		return this._clipViews.get(index);
	}

	public void addBitrateKbps(int bitrateKbps, double duration) {
		this._bitrateSum += bitrateKbps * duration;
		this._bitrateDuration += duration;
	}

	public void addFramesPerSecond(double framesPerSecond) {
		this._framerateSum += framesPerSecond;
		this._framerateCount++;
	}

	@Override
	public String toString() {
		StringBuilder views = new StringBuilder();
		for (ClipView clipView : this._clipViews) {
			if (clipView.getViewed() > 0) {
				views.append(" ").append(clipView.getIndex()).append(":").append(String.format("%.2f", clipView.getViewed()));
			}
		}
		return "播放时长 " + this._playingTime + "ms, 平均码率 "
				+ (this._bitrateDuration > 0 ? this._bitrateSum / this._bitrateDuration : 0) + "kbps, 平均帧率 "
				+ (this._framerateCount > 0 ? this._framerateSum / this._framerateCount : 0) + ", 片段观看" + views;
	}
}
