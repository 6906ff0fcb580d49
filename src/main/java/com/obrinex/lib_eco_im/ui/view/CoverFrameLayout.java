/*
 * Takes over a press that starts on a chosen descendant and sends that whole gesture to one
 * listener instead of the children. onInterceptTouchEvent detects the press, sets mTriggered and
 * forwards the DOWN event. Returning true there makes the framework deliver the rest of the
 * gesture to this layout's onTouchEvent. That method forwards each further event and, on UP or
 * CANCEL, clears the flag and sets a CoverHandler listener to released. The trigger is looked up
 * by id on every press, so it may be added or swapped after inflation.
 */
package com.obrinex.lib_eco_im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obrinex.lib_eco_im.R;

/**
 * A layout over a screen with a "hold to talk" trigger view somewhere inside it (attribute
 * triggerView). A press that starts on the trigger is taken over: the whole gesture, wherever the
 * finger goes, goes to the OnTriggeredTouchListener, and a listener that is also a CoverHandler is
 * switched to STATUS_TRIGGERED at the press and to STATUS_RELEASED when the finger lifts.
 */
public class CoverFrameLayout extends FrameLayout {

    /**
     * View.NO_ID when built from code or when the attribute is absent; then no press ever
     * triggers.
     */
    private int mTriggerViewId;
    private OnTriggeredTouchListener mListener;
    /**
     * True from a trigger press until its UP or CANCEL; while set, onTouchEvent consumes
     * everything and forwards it.
     */
    private boolean mTriggered;
    /**
     * Reused for every hit test so touches allocate nothing.
     */
    private final Rect mRect = new Rect();

    public CoverFrameLayout(Context context) {
        super(context);
    }

    public CoverFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFrameLayout);
        mTriggerViewId = a.getResourceId(R.styleable.CoverFrameLayout_triggerView, View.NO_ID);
        a.recycle();
    }

    public void setOnTriggeredTouchListener(OnTriggeredTouchListener listener) {
        mListener = listener;
    }

    /**
     * Whether the event lies on the trigger view (coordinates of this layout).
     */
    public boolean isTouchWithinTriggerView(MotionEvent event) {
        View trigger = mTriggerViewId == View.NO_ID ? null : findViewById(mTriggerViewId);
        // isShown also checks the ancestors, so a trigger inside a hidden parent counts as not
        // hit.
        if (trigger == null || trigger.getVisibility() != VISIBLE || !trigger.isShown()) {
            return false;
        }
        // The drawing rect is in the trigger's own coordinates; offsetDescendantRectToMyCoords
        // moves it into this layout's coordinates, which match event.getX/getY here. A 300x80
        // trigger placed at (20, 500) tests against (20,500)-(320,580).
        trigger.getDrawingRect(mRect);
        offsetDescendantRectToMyCoords(trigger, mRect);
        return mRect.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a DOWN can start the takeover, and only when a listener is set; otherwise the press
        // reaches the children as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null && isTouchWithinTriggerView(event)) {
            mTriggered = true;
            if (mListener instanceof CoverHandler) {
                ((CoverHandler) mListener).setStatus(CoverHandler.STATUS_TRIGGERED);
            }
            mListener.OnTriggeredTouchEvent(event, this);
            // Intercepting on DOWN means no child, the trigger included, receives this press; the
            // same DOWN is then also delivered to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTriggered) {
            return super.onTouchEvent(event);
        }
        // The DOWN already went to the listener in onInterceptTouchEvent, so it is skipped here to
        // avoid delivering it twice.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mListener.OnTriggeredTouchEvent(event, this);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTriggered = false;
            if (mListener instanceof CoverHandler) {
                ((CoverHandler) mListener).setStatus(CoverHandler.STATUS_RELEASED);
            }
        }
        // Returning true for every event of a triggered gesture keeps the remaining MOVE and UP
        // events coming to this view.
        return true;
    }

    /**
     * Receives the gestures that start on the trigger view.
     */
    public interface OnTriggeredTouchListener {
        /**
         * Called for every event of a triggered gesture, the DOWN first and the UP or CANCEL last.
         */
        void OnTriggeredTouchEvent(MotionEvent event, CoverFrameLayout frame);
    }

    /**
     * The cover shown during such a gesture (e.g. the recording panel).
     */
    public interface CoverHandler {
        /** 隐藏 */
        int STATUS_HIDDEN = 0xFFFF;
        /** 按下触发视图 */
        int STATUS_TRIGGERED = 0x1FFFF;
        /** 手指抬起 */
        int STATUS_RELEASED = 0x2FFFF;

        int getStatus();

        void setStatus(int status);
    }
}
