package com.alnonia.videotracker.provider;

/**
 * Stand-in for the alnonia video tracker's live provider (the SDK can't be had): what the player tells
 * the tracker about a live stream, which has no position.
 */
public interface ILiveInfoProvider {
	double getFramesPerSecond();

	double getBitrate();
}
