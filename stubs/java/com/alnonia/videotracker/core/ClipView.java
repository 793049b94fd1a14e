package com.alnonia.videotracker.core;

/**
 * Stand-in for the alnonia video tracker's clip view (the SDK can't be had): one equal part of a video
 * and how many times it was watched (1 = the whole part once).
 */
public class ClipView {
	private final int _index;
	private double _viewed = 0;

	public ClipView(int index) {
		this._index = index;
	}

	public int getIndex() {
		return this._index;
	}

	public void view(double part) {
		this._viewed += part;
	}

	public double getViewed() {
		return this._viewed;
	}
}
