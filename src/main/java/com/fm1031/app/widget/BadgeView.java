/*
 * A rounded TextView badge laid over a corner of another view. The constructor styles it, hides it
 * and, given a target, moves that target into a new FrameLayout that takes the target's old index
 * and layout params, then adds the badge as the container's second child so it draws on top.
 * Position, margins and color live in fields; applyLayout turns position and margins into
 * FrameLayout gravity and margins, and it is rerun by show and by every setter, since it does
 * nothing until the badge has FrameLayout params.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A small round badge (a count or a dot) over a corner of another view. The target is put into
 * a FrameLayout in its place, with the badge above it; the badge starts hidden.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	/**
	 * Parsed once and shared by every badge until setBadgeBackgroundColor replaces it for one
	 * instance.
	 */
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;
	private int badgeColor = DEFAULT_BADGE_COLOR;

	public BadgeView(Context context, View target) {
		super(context);
		float dp = context.getResources().getDisplayMetrics().density;
		// 5dp in pixels; at density 2 that is 10px for both the horizontal and vertical margin.
		badgeMarginH = badgeMarginV = (int) (5 * dp);
		int padH = (int) (5 * dp);
		setPadding(padH, 0, padH, 0);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		applyBackground();
		// Hidden until show; hide and show only toggle visibility and keep the text.
		setVisibility(View.GONE);
		if (target != null) {
			attachTo(target);
		}
	}

	private void attachTo(View target) {
		ViewParent parent = target.getParent();
		// A target that is not yet in a ViewGroup is left alone and the badge stays unattached, so
		// later calls to applyLayout do nothing.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		// The index and params are read before removeView, so the container can take exactly the
		// target's slot and size in the parent.
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		// The target fills the container, so the container measures and draws as the target did
		// before.
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only now does the badge have FrameLayout params, so the position chosen earlier can
		// finally be applied.
		applyLayout();
	}

	public void show() {
		applyLayout();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		applyLayout();
	}

	public void setBadgeMargin(int margin) {
		badgeMarginH = badgeMarginV = margin;
		applyLayout();
	}

	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
		applyBackground();
	}

	private void applyBackground() {
		// The same 8dp radius on all eight entries (x and y for each of the four corners) rounds
		// every corner equally.
		float r = 8 * getResources().getDisplayMetrics().density;
		float[] radii = new float[8];
		Arrays.fill(radii, r);
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
		drawable.getPaint().setColor(badgeColor);
		setBackground(drawable);
	}

	private void applyLayout() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Margins are cleared first so that a switch to POSITION_CENTER, which sets none, leaves
		// no margin from a previous corner.
		lp.setMargins(0, 0, 0, 0);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		// Setting the params again makes the parent lay the badge out with the new gravity and
		// margins.
		setLayoutParams(lp);
	}
}
