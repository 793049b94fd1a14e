package com.alnonia.videotracker.play;

import com.alnonia.videotracker.core.PlayLogic;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.provider.IVodInfoProvider;
import com.alnonia.videotracker.util.TrackerLog;

/**
 * Stand-in for the alnonia video tracker's on-demand play (the SDK can't be had).
 */
public class VodPlay extends Play {

	public VodPlay(VideoInfo videoInfo, IVodInfoProvider provider) {
		super(new PlayLogic(provider), videoInfo);
	}

	public void endPerparing(boolean success, VodMetaInfo metaInfo) {
		TrackerLog.i("Info", "点播 " + metaInfo);
		this._playLogic.endPreparing(success, metaInfo.videoDuration);
	}
}
