package com.alnonia.videotracker;

import android.content.Context;

import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.play.LivePlay;
import com.alnonia.videotracker.play.VodPlay;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.TrackerLog;

/**
 * Stand-in for the alnonia video tracker (the SDK can't be had). It makes the plays that gather
 * viewing statistics; here they are logged, not sent.
 */
public class VideoTracker {
	private static VideoTracker _instance = null;

	private VideoTracker(String vdId, String sdId) {
		TrackerLog.i("Info", "VideoTracker " + vdId + " / " + sdId);
	}

	public static synchronized VideoTracker getInstance(String vdId, String sdId, Context context) {
		if (_instance == null) {
			_instance = new VideoTracker(vdId, sdId);
		}
		return _instance;
	}

	public VodPlay newVodPlay(VideoInfo videoInfo, IVodInfoProvider provider) {
		return new VodPlay(videoInfo, provider);
	}

	public LivePlay newLivePlay(VideoInfo videoInfo, ILiveInfoProvider provider) {
		return new LivePlay(videoInfo, provider);
	}
}
