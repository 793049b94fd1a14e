package com.alnonia.videotracker.entity;

/**
 * Stand-in for the alnonia video tracker's live metadata (the SDK can't be had).
 */
public class LiveMetaInfo {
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
		return "码率 " + bitrateKbps + "kbps, 帧率 " + framesPerSecond + ", 码率可变 " + isBitrateChangeable;
	}
}
