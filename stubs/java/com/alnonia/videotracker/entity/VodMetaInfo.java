package com.alnonia.videotracker.entity;

/**
 * Stand-in for the alnonia video tracker's VOD metadata (the SDK can't be had), duration in seconds.
 */
public class VodMetaInfo {
	public double videoDuration;

	private int bitrateKbps;
	private int framesPerSecond;
	private boolean isBitrateChangeable;

	public void setBitrateKbps(int bitrateKbps) {
		this.bitrateKbps = bitrateKbps;
	}

	public void setFramesPerSecond(int framesPerSecond) {
		this.framesPerSecond = framesPerSecond;
	}

	public void setIsBitrateChangeable(boolean isBitrateChangeable) {
		this.isBitrateChangeable = isBitrateChangeable;
	}

	@Override
	public String toString() {
		return "时长 " + videoDuration + "s, 码率 " + bitrateKbps + "kbps, 帧率 " + framesPerSecond
				+ ", 码率可变 " + isBitrateChangeable;
	}
}
