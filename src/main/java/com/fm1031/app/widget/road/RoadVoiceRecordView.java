/*
 * CoverFrameLayout drives this view through setStatus and feeds it the triggered touch events.
 * setStatus starts and stops the VoiceManager recorder, and onDraw paints from mIsDiscard,
 * mSeconds and mAmp. setVoiceManager must come before the first trigger, since starting a
 * recording calls it.
 */
package com.fm1031.app.widget.road;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obrinex.lib_eco_im.ui.view.CoverFrameLayout;
import com.obrinex.lib_eco_im.voice.Record;
import com.obrinex.lib_eco_im.voice.VoiceManager;

/**
 * The "hold to talk" overlay of the road screen. While the cover's trigger is held it records
 * and shows the seconds and the microphone level; sliding off the trigger marks the recording
 * for discarding (松开取消). On release a kept recording goes to RecordListener.onRecordComplete.
 */
public class RoadVoiceRecordView extends View implements CoverFrameLayout.OnTriggeredTouchListener,
		CoverFrameLayout.CoverHandler {

	/**
	 * Amplitudes are clamped to 0..MAX_AMP and divided by it, giving a level from 0 to 1.
	 */
	private static final int MAX_AMP = 32767;

	private VoiceManager mVoiceManager;
	private RecordListener mListener;
	private final VoiceManager.RecordOptions mRecordOptions = new VoiceManager.RecordOptions();
	private int mStatus;
	private boolean mIsDiscard;
	private int mSeconds;
	private int mAmp;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoadVoiceRecordView(Context context) {
		this(context, null);
	}

	public RoadVoiceRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sets how often onRecordProgress fires, and so how often the seconds and the level
		// refresh.
		mRecordOptions.reportProgressInterval = 200;
		mCirclePaint.setColor(0xcc000000);
		mLevelPaint.setColor(Color.parseColor("#8049cbc9"));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
		setVisibility(GONE);
	}

	public void setVoiceManager(VoiceManager voiceManager) {
		mVoiceManager = voiceManager;
	}

	public void setRecordCompleteListener(RecordListener listener) {
		mListener = listener;
	}

	/** Whether a recording is going on (the overlay is up). */
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public int getStatus() {
		return mStatus;
	}

	@Override
	public void setStatus(int status) {
		// A repeated status is ignored, so a second STATUS_TRIGGERED cannot restart a recording
		// already under way.
		if (mStatus == status) {
			return;
		}
		mStatus = status;
		switch (status) {
		case STATUS_TRIGGERED:
			// Reset for each recording so the previous take's discard flag, seconds and level do
			// not show.
			mIsDiscard = false;
			mSeconds = 0;
			mAmp = 0;
			setVisibility(VISIBLE);
			invalidate();
			if (mListener != null) {
				mListener.onRecordBegin();
			}
			mVoiceManager.startRecord(mRecordCallback, mRecordOptions);
			break;
		case STATUS_RELEASED:
			// The result arrives later through mRecordCallback.onRecordComplete, which reads
			// mIsDiscard at that point, so the flag must keep the value the last move gave it.
			mVoiceManager.stopRecord();
			setVisibility(GONE);
			break;
		case STATUS_HIDDEN:
			setVisibility(GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnTriggeredTouchEvent(MotionEvent event, CoverFrameLayout frame) {
		int action = event.getActionMasked();
		// UP and CANCEL leave mIsDiscard as the last move set it, so the release point itself does
		// not flip the decision.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			boolean discard = !frame.isTouchWithinTriggerView(event);
			if (discard != mIsDiscard) {
				mIsDiscard = discard;
				invalidate();
			}
		}
	}

	private final VoiceManager.RecordCallback mRecordCallback = new VoiceManager.RecordCallback() {
		@Override
		public void onRecordComplete(final Record record, boolean reachMaxTime) {
			// post runs the body on the view's UI thread, where the fields, the listener and the
			// view are touched.
			post(new Runnable() {
				@Override
				public void run() {
					// A discarded take is dropped and the flag cleared for the next one; only kept
					// takes reach the listener.
					if (mIsDiscard) {
						mIsDiscard = false;
					} else if (mListener != null) {
						mListener.onRecordComplete(record);
					}
				}
			});
		}

		@Override
		public void onRecordProgress(final Record record, final int amp) {
			post(new Runnable() {
				@Override
				public void run() {
					// Integer division drops the fraction: 2700 gives 2.
					mSeconds = (int) (record.getCurrentDurance() / 1000);
					mAmp = amp;
					invalidate();
				}
			});
		}

		@Override
		public void onRecordError(Record record, final int err) {
			post(new Runnable() {
				@Override
				public void run() {
					// Only the too-short error has its own message; every other code shows the
					// general failure text.
					String msg = err == VoiceManager.RECORD_ERR_TOO_SHORT ? "说话时间太短" : "录音失败";
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// For example, a 400 x 300 view gives r = 75 and a backdrop radius of 120, with the level
		// circle running from 45 (silence) to 120 (MAX_AMP); amp 16384 gives about 82.
		float r = Math.min(getWidth(), getHeight()) / 4f;
		canvas.drawCircle(cx, cy, r * 1.6f, mCirclePaint);
		if (!mIsDiscard) {
			float level = Math.max(0, Math.min(mAmp, MAX_AMP)) / (float) MAX_AMP;
			canvas.drawCircle(cx, cy, r * (0.6f + level), mLevelPaint);
		}
		canvas.drawText(mIsDiscard ? "松开取消" : mSeconds + "\"", cx, cy, mTextPaint);
		canvas.drawText(mIsDiscard ? "" : "上滑取消", cx, cy + mTextPaint.getTextSize() * 1.5f, mTextPaint);
	}

	/**
	 * onRecordBegin fires before the recorder starts; onRecordComplete arrives on the UI thread
	 * and only for kept recordings.
	 */
	public interface RecordListener {
		void onRecordBegin();

		void onRecordComplete(Record record);
	}
}
