package com.jg.bmwyxx.widget;

import android.view.animation.Animation;

/**
 * 动画监听的空实现，用时只覆盖需要的方法
 */
public class AnimationImp implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
