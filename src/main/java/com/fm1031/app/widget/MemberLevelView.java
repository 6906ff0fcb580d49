/*
 * Draws a member's level as a row of vector icons filled in one color. setLevel reads up to four
 * digits from the right into counts, then requests a new measure and a redraw; onMeasure sizes the
 * row from the total icon count, and onDraw paints crowns, suns, moons and stars in that order,
 * left to right, each drawn as a square icon as tall as the content height.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A member's level as a row of icons. The level is four digits, from the left the number of
 * crowns, suns, moons and stars ("0102" is one sun and two stars); a shorter level counts from
 * the right (stars last).
 */
public class MemberLevelView extends View {

	private static final int KINDS = 4; // crown, sun, moon, star
	private static final int CROWN = 0, SUN = 1, MOON = 2, STAR = 3;

	private final int[] counts = new int[KINDS];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final int defaultIconSize;
	private final int gap;

	public MemberLevelView(Context context) {
		this(context, null);
	}

	public MemberLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		defaultIconSize = (int) (14 * dp);
		gap = (int) (2 * dp);
		paint.setColor(Color.parseColor("#ffb400"));
	}

	public void setLevel(String level) {
		for (int i = 0; i < KINDS; i++) {
			// Cleared first so that a null or shorter level leaves no counts from the previous
			// one.
			counts[i] = 0;
		}
		if (level != null) {
			String digits = level.trim();
			int kind = KINDS - 1;
			// Walks from the last character backwards while kinds remain: "12" sets moons 1 and
			// stars 2; in "10203" the leading "1" is ignored because the four kinds run out; a
			// non-digit character counts as 0.
			for (int i = digits.length() - 1; i >= 0 && kind >= 0; i--, kind--) {
				char c = digits.charAt(i);
				counts[kind] = (c >= '0' && c <= '9') ? c - '0' : 0;
			}
		}
		requestLayout();
		invalidate();
	}

	private int iconCount() {
		int n = 0;
		for (int c : counts) {
			n += c;
		}
		return n;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = iconCount();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact height fixes the icon size; otherwise each icon is the 14dp default.
		int size = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()
				: defaultIconSize;
		// n icons with n-1 gaps between them; with size 28 and gap 4, three icons need 3 × 28 + 2
		// × 4 = 92 pixels plus padding.
		int width = getPaddingLeft() + getPaddingRight() + (n == 0 ? 0 : n * size + (n - 1) * gap);
		int height = getPaddingTop() + getPaddingBottom() + size;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = getHeight() - getPaddingTop() - getPaddingBottom();
		float x = getPaddingLeft();
		float top = getPaddingTop();
		for (int kind = 0; kind < KINDS; kind++) {
			for (int i = 0; i < counts[kind]; i++) {
				// Icons that would cross the right padding are not drawn, and drawing stops there,
				// so a narrow view shows only the leading icons.
				if (x + size > getWidth() - getPaddingRight()) {
					return;
				}
				drawIcon(canvas, kind, x, top, size);
				x += size + gap;
			}
		}
	}

	private void drawIcon(Canvas canvas, int kind, float left, float top, float size) {
		// Each icon lives in a size × size square; cx, cy is its center and r half its side.
		float cx = left + size / 2, cy = top + size / 2, r = size / 2;
		path.reset();
		switch (kind) {
		case CROWN:
			// A seven-point outline: flat base at 85% height, outer points at 25%, inner valleys
			// at 55% and the middle point at the top edge.
			path.moveTo(left, top + size * 0.85f);
			path.lineTo(left, top + size * 0.25f);
			path.lineTo(left + size * 0.3f, top + size * 0.55f);
			path.lineTo(cx, top);
			path.lineTo(left + size * 0.7f, top + size * 0.55f);
			path.lineTo(left + size, top + size * 0.25f);
			path.lineTo(left + size, top + size * 0.85f);
			path.close();
			canvas.drawPath(path, paint);
			break;
		case SUN:
			canvas.drawCircle(cx, cy, r * 0.5f, paint);
			// The sun is a filled disc of half radius plus eight rays 45 degrees apart, running
			// from 0.65r to r.
			paint.setStrokeWidth(Math.max(1f, size / 12));
			for (int i = 0; i < 8; i++) {
				double a = Math.PI / 4 * i;
				canvas.drawLine(cx + (float) Math.cos(a) * r * 0.65f, cy + (float) Math.sin(a) * r * 0.65f,
						cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
			}
			break;
		case MOON:
			Path cut = new Path();
			path.addCircle(cx, cy, r * 0.9f, Path.Direction.CW);
			cut.addCircle(cx + r * 0.45f, cy - r * 0.3f, r * 0.75f, Path.Direction.CW);
			// A crescent: a smaller circle shifted up and to the right is subtracted from the main
			// circle.
			path.op(cut, Path.Op.DIFFERENCE);
			canvas.drawPath(path, paint);
			break;
		case STAR:
		default:
			for (int i = 0; i < 10; i++) {
				// Ten vertices 36 degrees apart starting straight up, alternating between r and
				// 0.42r, trace a five-pointed star.
				double a = -Math.PI / 2 + Math.PI / 5 * i;
				float rr = (i % 2 == 0) ? r : r * 0.42f;
				float px = cx + (float) Math.cos(a) * rr, py = cy + (float) Math.sin(a) * rr;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			path.close();
			canvas.drawPath(path, paint);
			break;
		}
	}
}
