package com.alnonia.videotracker.provider;

/**
 * Stand-in for the alnonia video tracker's VOD provider (the SDK can't be had): what the player tells
 * the tracker about an on-demand video, position in seconds.
 */
public interface IVodInfoProvider {
	double getPosition();

	double getFramesPerSecond();

	double getBitrate();
}
