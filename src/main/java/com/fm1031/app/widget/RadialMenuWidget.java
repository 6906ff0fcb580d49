/*
 * Draws a three-layer round menu sized from the shorter side of the view and turns taps into menu
 * choices. onTouchEvent uses the distance from the centre to decide which layer a tap hit, and the
 * angle to decide which quarter. A tap on the state ring stores chosenState and redraws, which
 * makes onDraw add the direction ring and dim the other states. Only a later tap on the direction
 * ring, while a state is chosen, builds the result map. chosenState is the one piece of state
 * shared by drawing and touch handling; once set, only another state tap changes it.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * The round menu for reporting a road: the inner ring holds the four road states, and once one
 * is tapped the outer ring offers the four directions. Tapping a direction reports
 * {"roadState": "1".."4", "directorStr": direction} to the MenuEntry; tapping the middle
 * (取消) reports null. The menu is centred in the area given to setSourceLocation.
 */
public class RadialMenuWidget extends View {

	/** Road states in menuActiviated's "roadState": 1 拥堵, 2 缓慢, 3 畅行, 4 事故. */
	private static final String[] STATES = { "拥堵", "缓慢", "畅行", "事故" };
	/**
	 * Fill colours for STATES, matched index for index.
	 */
	private static final int[] STATE_COLORS = { 0xffe74c3c, 0xfff39c12, 0xff2ecc71, 0xff8e44ad };
	private static final String[] DIRECTIONS = { "南向北", "西向东", "北向南", "东向西" };

	private MenuEntry menuEntry;
	private int sourceWidth, sourceHeight;
	/**
	 * Otherwise it holds 1 to 4: the tapped sector of the state ring plus one, which is also the
	 * roadState value that gets sent.
	 */
	private int chosenState; // 0: none yet
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RadialMenuWidget(Context context) {
		super(context);
		line.setStyle(Paint.Style.STROKE);
		line.setColor(Color.WHITE);
		line.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * Requests a layout so that onMeasure picks up the new size. Until this is called both sizes
	 * are 0 and onMeasure falls back to the screen width.
	 */
	public void setSourceLocation(int width, int height) {
		sourceWidth = width;
		sourceHeight = height;
		requestLayout();
	}

	public void setMenuEntry(MenuEntry menuEntry) {
		this.menuEntry = menuEntry;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = sourceWidth > 0 ? sourceWidth : getResources().getDisplayMetrics().widthPixels;
		int h = sourceHeight > 0 ? sourceHeight : getResources().getDisplayMetrics().widthPixels;
		// resolveSize clips the wanted size to what the parent allows. For example, a wanted 1080
		// under an AT_MOST 800 spec gives 800.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	private float unit() {
		// Half the shorter side; the three radii are fractions of it. For a 400×600 view, unit is
		// 200, so the centre, state and direction rings end at 50, 120 and 190 pixels.
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	private float centerRadius() {
		return unit() * 0.25f;
	}

	private float innerRadius() {
		return unit() * 0.6f;
	}

	private float outerRadius() {
		return unit() * 0.95f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The direction ring is drawn first and the state ring over it, so only the outer band of
		// each direction sector stays visible. The centre disc is drawn last, on top of both.
		if (chosenState > 0) {
			drawRing(canvas, cx, cy, outerRadius(), DIRECTIONS, null, (innerRadius() + outerRadius()) / 2);
		}
		// Labels sit halfway across their band, for example at radius 85 for the 50..120 state
		// band.
		drawRing(canvas, cx, cy, innerRadius(), STATES, STATE_COLORS, (centerRadius() + innerRadius()) / 2);
		fill.setColor(0xcc333333);
		canvas.drawCircle(cx, cy, centerRadius(), fill);
		canvas.drawText("取消", cx, cy + text.getTextSize() / 3, text);
	}

	/** Four 90° sectors, the first centred at the top, going clockwise. */
	private void drawRing(Canvas canvas, float cx, float cy, float radius, String[] labels, int[] colors,
			float labelRadius) {
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		for (int i = 0; i < 4; i++) {
			// Sector i spans -135+90i to -45+90i degrees. Sector 0 therefore runs from -135 to -45
			// and is centred at -90, the top. Positive angles go clockwise on screen.
			float start = -135 + 90 * i;
			int color = colors != null ? colors[i] : 0xcc49cbc9;
			// Once a state is chosen, the other states keep their RGB colour but drop to alpha
			// 0x66. The direction ring passes no colours, so it is never dimmed.
			if (colors != null && chosenState > 0 && chosenState != i + 1) {
				color = (color & 0x00ffffff) | 0x66000000;
			}
			fill.setColor(color);
			canvas.drawArc(oval, start, 90, true, fill);
			canvas.drawArc(oval, start, 90, true, line);
			// Text is placed at the sector's middle angle. Adding a third of the text size lowers
			// the baseline so the text sits roughly centred on that point.
			double mid = Math.toRadians(start + 45);
			canvas.drawText(labels[i], cx + (float) Math.cos(mid) * labelRadius,
					cy + (float) Math.sin(mid) * labelRadius + text.getTextSize() / 3, text);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so the rest of the gesture keeps arriving here. A choice is made
		// only when the finger lifts, at the point where it lifts.
		if (event.getActionMasked() != MotionEvent.ACTION_UP) {
			return true;
		}
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		double dist = Math.sqrt(dx * dx + dy * dy);
		// sector 0 is centred at the top (-90°), sectors follow clockwise
		double deg = (Math.toDegrees(Math.atan2(dy, dx)) + 135 + 360) % 360;
		// The angle is shifted by 135 so that sector 0's start maps to 0. A tap straight above the
		// centre has atan2 -90°, giving 45° and sector 0; a tap straight right gives 135° and
		// sector 1, matching the drawn sectors.
		int sector = (int) (deg / 90);
		// The rings are tested from the centre outwards, so each band is the area between one
		// radius and the next. Taps beyond outerRadius do nothing.
		if (dist < centerRadius()) {
			if (menuEntry != null) {
				menuEntry.menuActiviated(null);
			}
		} else if (dist < innerRadius()) {
			// Tapping a different state replaces the choice; tapping the same one again just
			// redraws.
			chosenState = sector + 1;
			invalidate();
		} else if (dist < outerRadius() && chosenState > 0 && menuEntry != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("roadState", String.valueOf(chosenState));
			map.put("directorStr", DIRECTIONS[sector]);
			menuEntry.menuActiviated(map);
		}
		return true;
	}

	public interface MenuEntry {
		void menuActiviated(HashMap<String, String> map);
	}
}
