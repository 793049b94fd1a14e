package com.alnonia.videotracker.play;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.LiveMetaInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.provider.ILiveInfoProvider;
import com.alnonia.videotracker.util.TrackerLog;

/**
 * Stand-in for the alnonia video tracker's live play (the SDK can't be had). A live stream has no
 * duration, so it has no clip views.
 */
public class LivePlay extends Play {

	public LivePlay(VideoInfo videoInfo, ILiveInfoProvider provider) {
		super(new PlayLogic(provider), videoInfo);
	}

	public void endPerparing(boolean success, LiveMetaInfo metaInfo) {
		TrackerLog.i("Info", "直播 " + metaInfo);
		this._playLogic.endPreparing(success, 0);
	}
}
