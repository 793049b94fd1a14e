package com.alnonia.videotracker.entity;

/**
 * Stand-in for the alnonia video tracker's video description (the SDK can't be had).
 */
public class VideoInfo {
	public String VideoName;
	public String VideoOriginalName;
	public String VideoUrl;
	public String Cdn;
	public String VideoTVChannel;
	public String extendProperty1;
	public String extendProperty2;
	public String extendProperty3;
	public String extendProperty4;
	public String extendProperty5;

	private String videoId;
	private String videoWebChannel;
	private String videoTag;

	public VideoInfo(String videoId) {
		this.videoId = videoId;
	}

	public void setVideoWebChannel(String videoWebChannel) {
		this.videoWebChannel = videoWebChannel;
	}

	public void setVideoTag(String videoTag) {
		this.videoTag = videoTag;
	}

	@Override
	public String toString() {
		return videoId + " " + VideoName + " (" + VideoOriginalName + ") " + VideoUrl + " cdn " + Cdn
				+ " 频道 " + VideoTVChannel + " 来源 " + videoWebChannel + " 标签 " + videoTag + " ["
				+ extendProperty1 + ", " + extendProperty2 + ", " + extendProperty3 + ", "
				+ extendProperty4 + ", " + extendProperty5 + "]";
	}
}
