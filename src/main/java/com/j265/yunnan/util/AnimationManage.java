/*
 * Supplies fade-in animations for list images through one lazily created shared instance. Each
 * call builds a new 300 ms alpha animation that goes from transparent to opaque.
 */
package com.j265.yunnan.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 列表图片的动画
 */
public class AnimationManage {

	private static AnimationManage instance;

	public static AnimationManage getInstances() {
		if (instance == null) {
			instance = new AnimationManage();
		}
		return instance;
	}

	/**
	 * 每次返回新的淡入动画，供一个 View 使用
	 */
	public Animation getAnimation(int type) {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		return animation;
	}
}
