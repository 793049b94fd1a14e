/*
 * A full-area gesture layer for a player. A horizontal drag seeks the playback position. A
 * vertical drag on the right half sets the music stream volume, and on the left half sets a
 * brightness fraction. ACTION_DOWN records the baseline values from the listener and AudioManager.
 * The first move beyond 5 px fixes the axis for the rest of the gesture. ACTION_UP tells the
 * listener whether a tap, a seek or a volume/brightness change ended.
 */
package com.j265.yunnan.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchView extends View {
	private Context context;
	private float mOldX, mOldY, mNewX, mNewY;

	/**
	 * The volume at ACTION_DOWN, read only when the touch starts on the right half. Each move adds
	 * its offset to this value.
	 */
	private int mVolume = -1; // 原始音量
	private int mProgress = 0;// 原始进度
	private AudioManager mAudioManager;
	private int mMaxVolume;// 最大音量
	private int mMaxProgress = 0;// 最大进度

	private boolean isMove = false;
	private boolean isLeftRight = false;// 左右移动
	private boolean isUpDown = false;// 上下移动
	/**
	 * True until a move passes the threshold. After that the chosen axis stays fixed, even if the
	 * finger turns.
	 */
	private boolean isFirstMove = false;// 第一次
	private float cur_persent;

	private float viewHeight;
	private float viewWidth;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TouchView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		// The context is cast to Activity, so a view built with any other context throws
		// ClassCastException here.
		mAudioManager = (AudioManager) ((Activity) context)
				.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			isLeftRight = false;
			isUpDown = false;
			isFirstMove = true;
			mOldX = event.getX();
			mOldY = event.getY();
			viewHeight = TouchView.this.getHeight();
			viewWidth = TouchView.this.getWidth();
			if (mTouchListener != null) {
				mMaxProgress = mTouchListener.getPlayMaxProgress();
				mProgress = mTouchListener.getPlayCurProgress();
				mTouchListener.updateDown();
			}
			// The half is chosen by where the finger went down. ACTION_MOVE also uses mOldX, so
			// crossing the middle mid-gesture does not switch between volume and brightness.
			if (mOldX >= viewWidth / 2) {
				mVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
			} else if (mTouchListener != null) {
				cur_persent = mTouchListener.getLightCurPersent();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mNewX = event.getX();
			mNewY = event.getY();

			if (isFirstMove) {
				// A gesture needs more than 5 px on either axis; a tie counts as horizontal
				// because of >=.
				if ((Math.abs(mOldX - mNewX) > 5)
						|| (Math.abs(mOldY - mNewY) > 5)) {
					if (Math.abs(mOldX - mNewX) >= Math.abs(mOldY - mNewY)) {// 左右移动
						isLeftRight = true;
					} else {
						isUpDown = true;
					}
					isFirstMove = false;
					isMove = true;
				} else {
					isMove = false;
				}
			}
			if (isLeftRight) {
				// The offset is measured from the down point, not from the previous move. Each
				// move recomputes the result from the baseline, so errors do not build up.
				onProgressSlide(((mNewX - mOldX) / viewWidth));
			}

			if (isUpDown) {
				// Y grows downward, so dragging up gives a positive percent and raises the value.
				if (mOldX < viewWidth / 2) {// 亮度
					onLightSlide((mOldY - mNewY) / viewHeight);
				} else {// 音量
					onVolumeSlide((mOldY - mNewY) / viewHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// isMove stays false when no move passed the threshold, so the touch is treated as a
			// tap.
			if (!isMove) {
				if (mTouchListener != null) {
					mTouchListener.hideTopView();
				}
			} else {
				if (isLeftRight) {
					if (mTouchListener != null) {
						mTouchListener.updatePlayUp();
					}
				} else if (isUpDown) {
					if (mTouchListener != null) {
						mTouchListener.hideVolumeLightView();
					}
				}
			}
			break;
		}
		return true;
	}

	private void onVolumeSlide(float percent) {
		// Example: max 15, baseline 5, a drag up by a quarter of the height gives (int)3.75 = 3,
		// and 3 + 5 = 8. The result is clamped to 0..15.
		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;
		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		if (mTouchListener != null) {
			mTouchListener.updateVolumeProgress();
		}
	}

	private void onLightSlide(float percent) {
		// The fraction is clamped to 0..1 and only reported; the listener applies it.
		float index = cur_persent + percent;
		if (index > 1.0f)
			index = 1.0f;
		else if (index < 0.0f)
			index = 0.0f;
		if (mTouchListener != null) {
			mTouchListener.updateLightProgress(index);
		}
	}

	/**
	 * Writes the system "screen_brightness" setting, then notifies observers of its URI so they
	 * read the new value.
	 */
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness", brightness);
		resolver.notifyChange(uri, null);
	}

	private void onProgressSlide(float percent) {
		// Example: max 1000, progress 400, a drag left by half the width gives -500 + 400 = -100,
		// clamped to 0. Without a listener, mMaxProgress stays 0, so every slide gives 0.
		int index = (int) (mMaxProgress * percent) + mProgress;
		if (index > mMaxProgress)
			index = mMaxProgress;
		else if (index < 0)
			index = 0;

		if (mTouchListener != null) {
			mTouchListener.updatePlayMove(index);
		}
	}

	/**
	 * Optional; every call is null-checked, so touches are still consumed when it is unset.
	 */
	private TouchListener mTouchListener;

	public interface TouchListener {
		void hideTopView();

		void hideVolumeLightView();

		void updateDown();

		void updateVolumeProgress();

		void updateLightProgress(float percent);

		void updatePlayMove(int progress);

		void updatePlayUp();

		int getPlayMaxProgress();

		int getPlayCurProgress();
		
		float getLightCurPersent();
	}

	public void setTouchListener(TouchListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

}
