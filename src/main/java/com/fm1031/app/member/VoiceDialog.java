/*
 * Records a voice clip while the user holds a button and, if it is long enough, uploads it and
 * then reports it with location and user data. Touch-down plays a prompt sound and starts the
 * recorder only when that sound ends while the finger is still down. Two Runnables on mHandler
 * then poll the amplitude every 300 ms and count seconds into voiceLen. The upload result arrives
 * on handler, whose key triggers doVoiceAction. IS_OVERTIME, set by the timer at the limit,
 * diverts the next touch to stopping and publishing or discarding.
 */
package com.fm1031.app.member;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 *  语音
 *
 */
public class VoiceDialog extends APubActivity {
	public static final String TAG = "VoiceDialog";
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// //录音相关
	private AudioRecordUtils recordUtils;
	/**
	 * These views are filled in by id through the ViewInject annotation.
	 */
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
	ImageView mvVolume;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
	RelativeLayout mvAnimArea;

	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
	RelativeLayout mvCancelArea;
	/**
	 * Plain Handler created in initData; it only schedules and cancels the poll and timer
	 * Runnables and the short-recording hint.
	 */
	private Handler mHandler;
	@ViewInject(id = R.id.tweet_pub_record_status)
	LinearLayout mRecardStatus;
	@ViewInject(id = R.id.tweet_pub_record_status_show)
	LinearLayout mRecardStatusShow;

	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
	FrameLayout mvFrame;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
	LinearLayout mvTooShort;
	@ViewInject(id = R.id.tweet_pub_record_status_time_mes)
	TextView mvTimeMess;// 定时提示
	private static final int POLL_INTERVAL = 300;
	private File amrFile;
	/**
	 * Set by mTimerTask when the 60-second limit is reached, and cleared by showVoice, by
	 * touch-down and by a cancelled overtime touch.
	 */
	private boolean IS_OVERTIME = false;// 是否超时标志
	private static final int RECORDER_TIME_MINTIME = 1; // 录音最短时间
	/**
	 * Both limits are in seconds; the touch listener multiplies the minimum by 1000 to compare
	 * with elapsed milliseconds.
	 */
	private static final int RECORDER_TIME_MAXTIME = 60; // 录音最大时长
	@ViewInject(id = R.id.tweet_pub_footbar_recarder)
	RadioButton mRecorder;
	/**
	 * State codes shared by the touch listener's state field and showRecarderStatus.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0; // 录音状态
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte TWEET_PUBING = 2;
	private static final byte RECORDER_STATE_CANALE = 3;
	private static final byte TWEET_TYPE_VOICE = 5;
	/** 录音文件 **/
	private String savePath;// 文件路径
	private String fileName;// 文件名
	/**
	 * Filled with the display size in initData; ACTION_MOVE uses its height as the cancel
	 * threshold.
	 */
	private DisplayMetrics dm;
	// 录音时间
	private int voiceLen;
	// 播放控制
	private MediaPlayer player;
	/**
	 * True from touch-down until release or overtime; the prompt sound's completion checks it so a
	 * quick release never starts the recorder.
	 */
	private boolean isRecording = false;// 是否正在录音
	// 语音播放动画
	AnimationDrawable anima;
	MobileUser mobileUser = MobileUser.getInstance();

	// 监听录音点击
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		// Timestamps in milliseconds, taken at touch-down, before the prompt sound, so the
		// measured length includes the sound.
		long startVoiceT = 0, endVoiceT = 0;

		int startY = 0;
		// Carries the latest drag result between events; ACTION_MOVE rewrites it and the overtime
		// branch reads it.
		byte state = RECORDER_STATE_RECARDING;// 0:录音 ;1：开始录音时间太短
												// 2：发布录音 3：放弃录音

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After the time limit, any touch event lands here instead of the normal action
			// switch.
			if (IS_OVERTIME) {
				stopRecorder();
				isRecording = false;
				mRecorder.setText(R.string.voice_btn_unclick);
				// A cancelled or already published take is discarded; only a cancelled one clears
				// IS_OVERTIME.
				if (state == RECORDER_STATE_CANALE
						|| state == TWEET_PUBING) {
					deleteVoiceFile();
					amrFile = null;
					if (state == RECORDER_STATE_CANALE)
						IS_OVERTIME = false;
				} else {
					if (state != TWEET_PUBING) {
						// Marks the take published so a later overtime event takes the discard
						// path instead of uploading again.
						state = TWEET_PUBING;
						showVoice(TWEET_TYPE_VOICE);
					}
				}

			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					startY = (int) event.getY();
					Log.i(TAG, startY + "startY");
					mRecardStatus.setVisibility(View.VISIBLE);
					isRecording = true;
					savePath = FileUtil.getRecorderPath();
					// 生成文件名
					String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					MobileUser mobileUser = MobileUser.getInstance();
					// The name joins the user id and a 14-digit local timestamp, for example id 42
					// gives 42_ followed by the digits and .amr.
					fileName = mobileUser.id + "_" + timeStamp + ".amr";
					// 开始录音，播放一段提示音，播放完后开始录音
					MediaPlayer md = MediaPlayer.create(VoiceDialog.this,
							R.raw.notificationsound);
					md.start();
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (isRecording)
								startRecorder(fileName);
						}
					});
					// Clears any overtime left from an earlier take so this gesture follows the
					// normal path.
					IS_OVERTIME = false;
					mRecorder.setText(R.string.voice_btn_clicked);
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
				}
					break;
				case MotionEvent.ACTION_UP: {
					// Ignores a release that follows an overtime stop, when recording has already
					// ended.
					if (!isRecording)
						break;
					isRecording = false;
					mRecorder.setText(R.string.voice_btn_unclick);
					endVoiceT = System.currentTimeMillis();
					long voiceT = endVoiceT - startVoiceT;

					stopRecorder();
					// Under 1000 ms held, or a cancelled drag, discards the file; otherwise the
					// take goes to showVoice.
					if (voiceT < RECORDER_TIME_MINTIME * 1000
							|| state == RECORDER_STATE_CANALE) {
						deleteVoiceFile();
						amrFile = null;
						if (voiceT < RECORDER_TIME_MINTIME * 1000)
							showRecarderStatus(RECORDER_STATE_SHORT);
						if (state == RECORDER_STATE_CANALE)
							mvTimeMess.setVisibility(View.INVISIBLE);
					} else {
						showVoice(TWEET_TYPE_VOICE);
					}
				}

					break;
				case MotionEvent.ACTION_MOVE: {
					int tempY = (int) event.getY();
					Log.i(TAG, tempY + "tempY");
					Log.i(TAG, (dm.heightPixels / 6) + "dm.heightPixels/6");
					// Compares the vertical distance from the touch-down point with a sixth of the
					// screen height: on a 1920-pixel screen, more than 320 pixels cancels and
					// moving back within it resumes.
					if (Math.abs(startY - tempY) > dm.heightPixels / 6) {
						state = RECORDER_STATE_CANALE;
						showRecarderStatus(RECORDER_STATE_CANALE);
					} else {
						state = RECORDER_STATE_RECARDING;
						showRecarderStatus(RECORDER_STATE_RECARDING);
					}
					Log.i(TAG, state + "state");
				}
					break;
				}
			}
			// Returning false leaves the event to the button's own touch handling.
			return false;
		}
	};

	// 定时器
	private Runnable mTimerTask = new Runnable() {
		int i = 0;

		@Override
		public void run() {
			if (isRecording) {
				// The count is rebuilt from voiceLen on each tick, so the timer Runnable keeps no
				// count of its own between recordings.
				i = voiceLen + 1;
				// At 60 the flag is set and the task is not posted again, so the timer ends.
				if (i == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					i = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					// Warning starts at 60 - 60/6 = 50 seconds: a 300 ms vibration at exactly 50,
					// then a remaining-seconds message, 10 down to 1.
					if (i >= RECORDER_TIME_MAXTIME
							- RECORDER_TIME_MAXTIME / 6) {
						if (i == RECORDER_TIME_MAXTIME
								- RECORDER_TIME_MAXTIME / 6) {
							((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
									.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下"
								+ (RECORDER_TIME_MAXTIME - i) + "秒");
					}
					voiceLen = i;
					// Reposts itself each second until it reaches the limit or stopRecorder
					// removes it.
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};

	// 更新录音分贝
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			// Repeats every POLL_INTERVAL ms until stopRecorder removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	/**
	 * 录音控制 end
	 */
	// ////////////////////////////////////////////////////////////////
	String voiceKey;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 2049 delivers the key of the uploaded file; a null key ends the flow with no report
			// sent.
			case 2049:
				voiceKey = (String) msg.obj;
				Log.i(TAG, voiceKey);
				if (voiceKey != null) {
					doPost();
				}
				break;
			// 1 and 0 answer the report sent by doVoiceAction; success closes the screen.
			case 1:
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceDialog.this, "语音上报成功", "success");
				BaseApp.exitActivity("VoiceDialog");
				break;
			case 0:
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceDialog.this, "语音上报失败", "error");
				break;
			case 2050:
				postDataPgb.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_dialog_v);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		getWindow().setLayout(-1, -1);
	}

	@Override
	public void initListener() {
		mRecorder.setOnTouchListener(recorderTouchListener);
	}

	// 数据初始化
	@Override
	public void initData() {
		super.initData();
		// The recorder, the timing Handler and the display metrics are all used by the touch
		// listener, so they are created here.
		recordUtils = new AudioRecordUtils();
		mHandler = new Handler();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private void showVoice(byte tweetType) {
		// 发布
		IS_OVERTIME = false;
		// 发布语音
		if (tweetType == TWEET_TYPE_VOICE) {
			mvTimeMess.setVisibility(View.INVISIBLE);
			// Nothing was recorded if touch-down never set the path and name.
			if (savePath == null || fileName == null)
				return;
			String path = savePath + File.separator + fileName;
			Log.i(TAG, path + "--------------------");
			mRecardStatus.setVisibility(View.GONE);
			// voiceLen counts whole timer ticks, so a take must reach 3 seconds of recording,
			// after the prompt sound, to be uploaded.
			if (voiceLen < 3) {
				ToastFactory.toast(VoiceDialog.this, "语音上报时间太短", "info");
				deleteVoiceFile();
			} else {
				uploadVoice();
			}
		}
	}

	/**
	 * 
	 * 开始录音
	 * 
	 * @param fileName
	 */
	private void startRecorder(String fileName) {
		// With no save path nothing is recorded and neither task is scheduled.
		if (StringUtil.empty(savePath)) {
			ToastFactory.toast(this, R.string.voice_save_failed, "success");
			return;
		}
		Log.i(TAG, "startRecorder" + savePath + File.separator + fileName);
		recordUtils.start(savePath, fileName);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		// Reset before the first tick so mTimerTask counts from zero.
		voiceLen = 0;
		mHandler.postDelayed(mTimerTask, 1000);// 录音计时
	}

	/**
	 * 
	 * 停止录音
	 * 
	 */
	private void stopRecorder() {
		mRecardStatusShow.setVisibility(View.GONE);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mTimerTask);// 停止计时
		recordUtils.stop();
		// The finished file is kept in amrFile for uploadVoice; the discard paths set it back to
		// null.
		amrFile = new File(savePath, fileName);

		// Resets the volume indicator to its lowest level.
		mvVolume.setImageResource(R.drawable.tweet_amp1);
	}

	/***
	 * 删除语音
	 * 
	 */
	private void deleteVoiceFile() {
		// The result of delete is only logged; a missing file is not an error here.
		File newPath = new File(savePath + File.separator + fileName);
		boolean res = newPath.delete();
		Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
	}

	private void showRecarderStatus(byte type) {
		switch (type) {
		case RECORDER_STATE_RECARDING:// 正常录音
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
			break;
		case RECORDER_STATE_SHORT:// 时间太短
			mvFrame.setVisibility(View.GONE);
			mRecardStatusShow.setVisibility(View.VISIBLE);
			mvTooShort.setVisibility(View.VISIBLE);
			// The too-short hint shows for one second, then the recording panel is restored.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecardStatusShow.setVisibility(View.GONE);
					mvTooShort.setVisibility(View.GONE);
					mvFrame.setVisibility(View.VISIBLE);
				}
			}, 1000);
			break;
		case RECORDER_STATE_CANALE:// 放弃录音
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 更新录音显示
	private void updateDisplay(double signalEMA) {
		// Amplitude is truncated to an int and mapped in pairs: 0–1 to level 1 up to 10–11 to
		// level 6, for example 5.9 becomes 5, which is level 3.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mvVolume.setImageResource(R.drawable.tweet_amp1);
			break;
		case 2:
		case 3:
			mvVolume.setImageResource(R.drawable.tweet_amp2);

			break;
		case 4:
		case 5:
			mvVolume.setImageResource(R.drawable.tweet_amp3);
			break;
		case 6:
		case 7:
			mvVolume.setImageResource(R.drawable.tweet_amp4);
			break;
		case 8:
		case 9:
			mvVolume.setImageResource(R.drawable.tweet_amp5);
			break;
		case 10:
		case 11:
			mvVolume.setImageResource(R.drawable.tweet_amp6);
			break;
		// 12 and above, and any negative value, show the top level.
		default:
			mvVolume.setImageResource(R.drawable.tweet_amp7);
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Playback and its animation are paused only when both exist and the player is playing.
		MobclickAgent.onPause(this);
		// 暂停播放和动画
		if ((player != null && player.isPlaying()) && (anima != null)) {
			player.pause();
			anima.stop();
		}
		super.onPause();
	}

	@Override
	public void doPost() {
		doVoiceAction();
	}

	private void doVoiceAction() {
		postDataPgb.show();

		HashMap<String, String> params = AHttpParams.getInstance();
		// Refreshes the user data before login state and the profile are read below.
		UserUtil.initUser();
		params.put("longitude", new StringBuilder().append(
				LocationUtil.getLongitude(this)).toString());
		params.put("latitude", new StringBuilder().append(
				LocationUtil.getLatitude(this)).toString());
		params.put("direction", "");
		if (UserUtil.isUserLogin()) {
			mobileUser = MobileUser.getInstance();
			params.put("userId", new StringBuilder()
					.append(mobileUser.id).toString());
			params.put("cityCode", mobileUser.cityCode);
		} else {
			// A user who is not logged in is reported with user id 0 and no city code.
			params.put("userId", 0 + "");
		}
		params.put("street", "");
		AudioInfo audioInfo = new AudioInfo();
		audioInfo.voiceKey = voiceKey;
		// The report carries the key from the upload and the second count as text, sent as one
		// JSON string.
		audioInfo.voiceLen = new StringBuilder().append(voiceLen).toString();
		params.put("audio", GsonUtil.objectToJson(audioInfo));
		Log.e(TAG, "http 请求参数 " + params.toString());
		ModifyUserInfoHelper.routVoice(this, params, handler);
	}

	/**
	 * 上传录音文件
	 */
	private void uploadVoice() {
		// Only a recorded file that still exists is uploaded; otherwise nothing happens and no
		// progress is shown.
		if (amrFile != null && amrFile.exists()) {
			postDataPgb.show();
			ImageHelper.uploadVoice(this, amrFile, handler);
		}

	}

	@Override
	public boolean filter() {
		return false;
	}
}
