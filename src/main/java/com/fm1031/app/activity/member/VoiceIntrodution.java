/*
 * Records a spoken introduction while the user holds a button, lets them play it back, and uploads
 * it, then returns the resulting AudioInfo to the calling screen. On press, a prompt sound plays,
 * and recording starts only when that sound finishes. While recording, mPollTask redraws the
 * volume image every 300 ms and mTimerTask counts seconds up to a 60-second limit. Release stops
 * the recorder on a pool thread and either discards the take or shows it for playback. The right
 * button uploads the file, and the upload handler passes the returned key to doPost, which sets
 * the result and finishes.
 */
package com.fm1031.app.activity.member;

import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.media.AudioRecordUtils;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

public class VoiceIntrodution extends APubActivity {

	public static final String TAG = VoiceIntrodution.class.getSimpleName();

	/**
	 * Delay in milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * States kept by the touch listener; TWEET_PUBING marks a take that ran past the time limit
	 * and has already been shown for playback.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0;
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte TWEET_PUBING = 2;
	private static final byte RECORDER_STATE_CANALE = 3;
	private static final int RECORDER_TIME_MINTIME = 1;
	/**
	 * Length limit in seconds; when the per-second counter reaches it, IS_OVERTIME is set.
	 */
	private static final int RECORDER_TIME_MAXTIME = 60;

	private static final byte TWEET_TYPE_VOICE = 5;

	/**
	 * Set by mTimerTask at the time limit; while true, every touch event goes to the over-time
	 * branch of the listener instead of the normal down/move/up handling.
	 */
	private boolean IS_OVERTIME = false;
	/**
	 * True from touch down to touch up; gates the delayed recorder start and the per-second
	 * counter.
	 */
	private boolean isRecording = false;
	/**
	 * Seconds recorded so far; reset to 0 in startRecorder and at the limit.
	 */
	private int i = 0;
	private boolean isVisibile = true;

	private static final int RECORD_STOP = 101;

	@ViewInject(id = R.id.tweet_pub_footbar_recarder)
	RadioButton mRecorder;

	@ViewInject(id = R.id.tweet_pub_record_status_show)
	LinearLayout mRecardStatusShow;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
	FrameLayout mvFrame;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
	RelativeLayout mvAnimArea;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
	RelativeLayout mvCancelArea;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
	LinearLayout mvTooShort;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
	ImageView mvVolume;
	@ViewInject(id = R.id.tweet_pub_record_status_time_mes)
	TextView mvTimeMess;
	@ViewInject(id = R.id.tweet_pub_record_status)
	LinearLayout mRecardStatus;

	@ViewInject(id = R.id.tweet_audio_layout)
	LinearLayout audioLayout;
	@ViewInject(id = R.id.tweet_audio_time)
	TextView audioTime;
	@ViewInject(id = R.id.tweet_audio_controller)
	ImageView audioIv;

	private AudioInfo audio;

	String voiceKey;

	/**
	 * Assigned only after the recorder has stopped (RECORD_STOP) and cleared when a take is
	 * discarded; uploadVoice needs it non-null and existing.
	 */
	private File amrFile;

	private String savePath;
	private String fileName;
	private AudioRecordUtils recordUtils;
	AnimationDrawable anima;
	private MediaPlayer player;

	private DisplayMetrics dm;

	/**
	 * Runs on the main thread; besides RECORD_STOP it schedules the poll, timer and too-short hide
	 * tasks, so stopRecorder can cancel the first two here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RECORD_STOP) {
				// Built here, after recordUtils.stop() has returned on the pool thread, so the
				// file object refers to a finished recording.
				amrFile = new File(savePath, fileName);
				mvVolume.setImageResource(R.drawable.tweet_amp1);
			}
		}
	};

	private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_introdution_v);
	}

	@Override
	public void initUi() {
		super.initUi();

	}

	@Override
	public void initListener() {
		super.initListener();
		mRecorder.setOnTouchListener(recorderTouchListener);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Absent when no voice exists yet; audio then stays null and initData skips the playback
		// setup.
		audio = (AudioInfo) getIntent().getSerializableExtra("audio");
	}

	@Override
	public void initData() {
		super.initData();
		recordUtils = new AudioRecordUtils();
		dm = new DisplayMetrics();
		// Screen height from these metrics sets the drag distance that cancels a recording.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		navTitleTv.setText(R.string.voice_title);

		// An existing voice is shown with its saved length and played from a URL built from its
		// key instead of from a local file.
		if (audio != null) {
			audioTime.setText(audio.voiceLen);
			String voiceAddressStr = "http://media.voiceapp.example/get.php?id="
					+ audio.voiceKey;
			audioLayout.setVisibility(View.VISIBLE);
			mRecardStatus.setVisibility(View.GONE);
			anima = (AnimationDrawable) audioIv.getDrawable();

			if (player == null) {
				player = new MediaPlayer();
			}

			AudioRecordUtils.addVoice(this, player, anima, voiceAddressStr,
					audioIv, audioLayout, audioTime);

		}

	}

	@Override
	protected void rightBtnClick(View v) {
		uploadVoice();
	}

	/**
	 * Acts only for TWEET_TYPE_VOICE and only once a path and file name exist; clearing
	 * IS_OVERTIME sends the next touch back to normal handling.
	 */
	private void showVoice(byte tweetType) {
		IS_OVERTIME = false;
		if (tweetType == TWEET_TYPE_VOICE) {
			mvTimeMess.setVisibility(View.INVISIBLE);
			if (savePath != null && fileName != null) {
				String path = savePath + File.separator + fileName;
				Log.i(TAG, path + "--------------------");
				audioLayout.setVisibility(View.VISIBLE);
				mRecardStatus.setVisibility(View.GONE);
				// 生成动画
				anima = (AnimationDrawable) audioIv.getDrawable();

				if (player == null) {
					player = new MediaPlayer();
				}

				AudioRecordUtils.addVoice(this, player, anima, path, audioIv,
						audioLayout, audioTime);

			}
		}
	}

	/**
	 * Called when the prompt sound finishes; with no save path it shows a toast and starts
	 * nothing. The counter is reset before the timer is posted so the countdown starts from 0.
	 */
	private void startRecorder(String fileName) {
		if (StringUtil.empty(savePath)) {
			ToastFactory.toast(VoiceIntrodution.this,
					R.string.voice_save_failed, "success");
		} else {
			Log.i(TAG, "startRecorder" + savePath + File.separator + fileName);
			recordUtils.start(savePath, fileName);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			i = 0;
			mHandler.postDelayed(mTimerTask, 1000);
		}
	}

	/**
	 * Callbacks are removed first so no amplitude poll or tick runs after the recorder stops; the
	 * stop itself runs off the main thread and reports back with RECORD_STOP.
	 */
	private void stopRecorder() {
		mRecardStatusShow.setVisibility(View.GONE);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mTimerTask);

		myThreadPool.execute(new Thread() {
			@Override
			public void run() {
				super.run();
				recordUtils.stop();
				mHandler.sendEmptyMessage(RECORD_STOP);
			}
		});

	}

	/**
	 * A missing file makes delete() return false, which is only logged.
	 */
	private void deleteVoiceFile() {
		File newPath = new File(savePath + File.separator + fileName);
		boolean res = newPath.delete();
		Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
	}

	/**
	 * The too-short hint hides itself after 1000 ms through mHandler; other values leave the views
	 * unchanged.
	 */
	private void showRecarderStatus(byte type) {
		switch (type) {
		case RECORDER_STATE_RECARDING:
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
			break;
		case RECORDER_STATE_SHORT:
			mvFrame.setVisibility(View.GONE);
			mRecardStatusShow.setVisibility(View.VISIBLE);
			mvTooShort.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mRecardStatusShow.setVisibility(View.GONE);
					mvTooShort.setVisibility(View.GONE);
					mvFrame.setVisibility(View.VISIBLE);
				}
			}, 1000);
			break;
		case RECORDER_STATE_CANALE:
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * startVoiceT, startY and state are fields of this listener, so they carry over from one
	 * gesture to the next.
	 */
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		long startVoiceT = 0, endVoiceT = 0;
		int startY = 0;
		byte state = RECORDER_STATE_RECARDING;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reached on the first event after the limit, e.g. a MOVE with the finger still down.
			// A normal take becomes TWEET_PUBING and is shown. A cancelled one is deleted and the
			// flag cleared. A TWEET_PUBING take is deleted and the flag stays set.
			if (IS_OVERTIME) {
				// 录音超时后的触摸处理:停止录音
				stopRecorder();
				mRecorder.setText(R.string.voice_btn_unclick);
				if (state == RECORDER_STATE_CANALE || state == TWEET_PUBING) {
					deleteVoiceFile();
					amrFile = null;
					if (state == RECORDER_STATE_CANALE) {
						IS_OVERTIME = false;
					}
					return false;
				}
				if (state != TWEET_PUBING) {
					state = TWEET_PUBING;
					showVoice(TWEET_TYPE_VOICE);
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getY();
					Log.i(VoiceIntrodution.TAG, startY + "startY");
					audioLayout.setVisibility(View.GONE);
					mRecardStatus.setVisibility(View.VISIBLE);

					isRecording = true;
					savePath = FileUtil.getRecorderPath();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String timeStamp = formatter.format(new Date());
					MobileUser mobileUser = MobileUser.getInstance();
					// Name combines the user id with a second-resolution timestamp, so two takes
					// in the same second share one name.
					fileName = mobileUser.id + "_" + timeStamp + ".amr";

					// Recording begins only when this sound completes and the finger is still
					// down, so a tap shorter than the sound never starts the recorder.
					MediaPlayer md = MediaPlayer.create(VoiceIntrodution.this,
							R.raw.notificationsound);
					md.start();
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (isRecording) {
								startRecorder(fileName);
							}
						}
					});
					IS_OVERTIME = false;
					mRecorder.setText(R.string.voice_btn_clicked);
					// Measured from touch down, so the prompt sound counts toward the one-second
					// minimum.
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					Log.i(TAG, tempY + "tempY");
					Log.i(TAG, dm.heightPixels / 3 + "dm.heightPixels/3");
					// Cancels once the vertical drag exceeds a third of the screen height (e.g.
					// 640 px on a 1920 px screen); dragging back within it restores recording.
					if (Math.abs(startY - tempY) > dm.heightPixels / 3) {
						state = RECORDER_STATE_CANALE;
						showRecarderStatus(state);
					} else {
						state = RECORDER_STATE_RECARDING;
						showRecarderStatus(state);
					}
					Log.i(TAG, state + "state");
					break;
				case MotionEvent.ACTION_UP:
					isRecording = false;
					mRecorder.setText(R.string.voice_btn_unclick);
					endVoiceT = System.currentTimeMillis();
					long voiceT = (endVoiceT - startVoiceT);
					stopRecorder();
					// Takes under 1000 ms or cancelled by dragging are deleted; only the too-short
					// case shows its hint.
					if (voiceT < 1000 || state == RECORDER_STATE_CANALE) {
						deleteVoiceFile();
						amrFile = null;
						if (voiceT < 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}
						if (state == RECORDER_STATE_CANALE) {
							mvTimeMess.setVisibility(View.INVISIBLE);
						}
					} else {
						showVoice(TWEET_TYPE_VOICE);
					}
					break;
				}
			}
			return false;
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL until stopRecorder removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	/**
	 * Ticks once a second while recording. At 50 seconds it vibrates once for 300 ms. From then on
	 * it shows the seconds left, e.g. 5 at i = 55. At 60 it flags over-time, resets the counter
	 * and stops reposting.
	 */
	private Runnable mTimerTask = new Runnable() {

		@Override
		public void run() {
			if (isRecording) {
				i++;
				if (i == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					i = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					if (i >= RECORDER_TIME_MAXTIME - 10) {
						if (i == RECORDER_TIME_MAXTIME - 10) {
							Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下"
								+ (RECORDER_TIME_MAXTIME - i) + "秒");
					}
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};

	/**
	 * The amplitude is truncated to an int and each pair of values picks one of seven images, e.g.
	 * 4.7 becomes 4 and shows tweet_amp3; 12 and above, or negative values, show tweet_amp7.
	 */
	private void updateDisplay(double signalEMA) {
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
		default:
			mvVolume.setImageResource(R.drawable.tweet_amp7);
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		// Only pauses when a player exists and is playing, stopping the playback animation with
		// it.
		if (player != null && player.isPlaying() && anima != null) {
			player.pause();
			anima.stop();
		}
		super.onPause();
	}

	@Override
	public void doPost() {
		// Writes the shown duration and the new key into the AudioInfo from the launching intent,
		// then returns it to the caller with RESULT_OK; a first voice has none, so it gets a new one.
		if (audio == null) {
			audio = new AudioInfo();
		}
		audio.voiceLen = (String) audioTime.getText();
		audio.voiceKey = voiceKey;
		Intent intent = new Intent();
		intent.putExtra("audio", audio);
		setResult(RESULT_OK, intent);
		// Removes the activity from BaseApp's record by TAG before finish() closes it.
		BaseApp.exitActivity(TAG);
		finish();
	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Does nothing when no kept recording exists; otherwise shows progress, which the upload
	 * handler dismisses on failure.
	 */
	private void uploadVoice() {
		if (amrFile != null && amrFile.exists()) {
			postDataPgb.show();
			// 上传语音
			ImageHelper.uploadVoice(VoiceIntrodution.this, amrFile, handler);
		}
	}

	/**
	 * 异步处理数据的上传
	 */
	private Handler handler = new Handler() {
		// Receives ImageHelper's upload result; a success message carries the new voice key in
		// msg.obj, and doPost runs only when that key is non-null.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE: // 获取语音的key
				voiceKey = (String) msg.obj;
				Log.i(TAG, voiceKey);
				if (voiceKey != null) {
					doPost();
				}
				break;
			// Codes 0 and 1 dismiss progress and toast the failure or success; 1 also calls
			// BaseApp.exitActivity with TAG.
			case 0:
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceIntrodution.this, "语音添加失败", "error");
				break;
			case 1:
				// 语音添加完毕
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceIntrodution.this, "语音添加成功", "success");
				BaseApp.exitActivity(TAG);
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE: // 结束上传动画
				postDataPgb.dismiss();
				break;
			default:
				break;
			}
		};
	};

}
