/*
 * Turns a Rebound spring's current value into the view's scale, so 0 shows it at full size and 1
 * at 0.8; a value of 0.5 gives 1 - 0.5 × 0.2 = 0.9 on both axes.
 */
package com.fm1031.app.util.spring;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * 按下缩小、松开弹回的弹簧动画: 弹簧值 0~1 对应视图缩放 1~0.8
 */
public class CommonSpringListener extends SimpleSpringListener {

	private final View mView;

	public CommonSpringListener(View view) {
		mView = view;
	}

	@Override
	public void onSpringUpdate(Spring spring) {
		float scale = 1f - (float) spring.getCurrentValue() * 0.2f;
		mView.setScaleX(scale);
		mView.setScaleY(scale);
	}
}
