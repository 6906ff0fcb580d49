/*
 * Single shared manager that plays queued voice clips one after another and records AMR audio from
 * the microphone. Clips enter a bounded queue via addPlayInfo, and loopQueue starts the next clip
 * whenever the player is idle. loopQueue runs on a repeating timer and after each completion.
 * Recording pauses both the current clip and the queue until recordCompelete resumes them.
 * initMediaPlay must run before work, since it creates the timer. setMediaPlayerAction must be
 * called before any clip plays, because the player callbacks are invoked without a null check.
 */
package com.telbefen.app.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class MyAudioManage {

	public static final String TAG = MyAudioManage.class.getSimpleName();
	
	private static MyAudioManage audioManage = new MyAudioManage();
	private PlayerAction mediaPlayAction;
	private RecordAction mediaRecorderAction;

	/**
	 * Holds at most 25 clips; when it is full, offer in addPlayInfo returns false instead of
	 * blocking.
	 */
	private Queue<AudioModel> playList = new ArrayBlockingQueue<AudioModel>(25);

	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;
	private Timer timer;

	/**
	 * Set only when pausePlayer actually paused a playing clip, so resumePlayer restarts playback
	 * only in that case.
	 */
	private boolean isPausePlayer = false;
	/**
	 * While true, loopQueue starts no new clip; pausePlayer sets it and resumePlayer clears it.
	 */
	private volatile boolean isPausLoop = false;
	/**
	 * Raised during completion cleanup so that loopQueue does not start a clip midway through it.
	 */
	private volatile boolean isLooping = false;
	// 当前的Audio.
	private AudioModel curPlayerAudioModel;

	private MyAudioManage() {
	};

	public static MyAudioManage getInstance() {
		return audioManage;
	}

	private MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			synchronized (MyAudioManage.this) {
			isLooping = true;
			try {
				// 这里要清除之前播放的声音的回调..
				getMediaPlayer().reset();
				// Deletes the played file unless isLasting is set; the path is built the same way
				// as in AudioModel.getRealPath.
				if ( curPlayerAudioModel!=null && !curPlayerAudioModel.isLasting ) {
					File file = new File(new File(FileUtil.IM_VOICE_DIR), MD5.getMD5Str(curPlayerAudioModel.name));
					com.fm1031.app.util.FileUtil.deleteAFile(file);
				}
				mediaPlayAction.onComplete(curPlayerAudioModel);
			} catch (Exception e) {

			} finally {
				isLooping = false;
			}
			// Starts the next queued clip at once instead of waiting for the next timer tick; it
			// runs after the finally block, so the isLooping guard is already cleared.
			loopQueue();
			}
		}
	};

	public void initMediaPlay() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(ocl);
		timer = new Timer();
	}

	public void work() {
		// First check runs 5 s after this call, then every 3 s.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				loopQueue();
			}
		}, 5 * 1000l, 3 * 1000l);
	}
	
	
	public void initMediaRecord(RecordAction ra) {
		mediaRecorder = new MediaRecorder();
		mediaRecorderAction = ra;
	}
	
	public void startRecord(String outPath) throws Exception {
		if (mediaRecorder == null) {
			// Creates the recorder with the current callback when initMediaRecord was not called.
			initMediaRecord(mediaRecorderAction);
		}
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置amr格式。
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				if (mediaRecorderAction != null) {
					mediaRecorderAction.onError(mr);
				}
			}
			
		});
		// 设置录音保存的文件的路径。
		mediaRecorder.setOutputFile(outPath);
		// Pauses playback and the queue before recording; they stay paused until recordCompelete,
		// even if prepare or start throws.
		pausePlayer();
		mediaRecorder.prepare();
		mediaRecorder.start();
		if (mediaRecorderAction != null) {
			mediaRecorderAction.onStart();
		}
	}
	
	public void recordCompelete(){
		resumePlayer();
		// 停止录音，重置录音器。
		if (mediaRecorder != null) {
			// reset returns the recorder to its initial state so the next startRecord can
			// configure it again.
			mediaRecorder.reset();
		}
	}

	/**
	 * 暂停播放器
	 */
	public void pausePlayer() {
		isPausLoop = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			isPausePlayer = true;
			mediaPlayer.pause();
		}
	}

	/**
	 * 恢复播放器。
	 */
	public void resumePlayer() {
		if (mediaPlayer != null && isPausePlayer) {
			mediaPlayer.start();
		}
		isPausePlayer = false;
		isPausLoop = false;
	}

	// 获取播放器，不存在时创建。
	public MediaPlayer getMediaPlayer() {
		if ( mediaPlayer == null ) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(ocl);
		}
		return mediaPlayer;
	}

	/**
	 * 播放下一条。
	 */
	private void playNext() {
		curPlayerAudioModel = playList.poll(); // 获得当前播放的对象。
		// poll yields null on an empty queue, and clips with an empty name are dropped without any
		// callback.
		if ( curPlayerAudioModel != null && !StringUtil.empty(curPlayerAudioModel.name) ) {
			try {
				// 播放之前回调
				mediaPlayAction.onStart(curPlayerAudioModel);
				// 获得音频路径。
				String path = curPlayerAudioModel.getRealPath();
				// 设置播放器播放的音频
				getMediaPlayer().setDataSource(path);
				// 准备播放
				getMediaPlayer().prepare();
				// 播放。
				getMediaPlayer().start();
			} catch (Exception e) {
				// 播放器出错。回调。
				getMediaPlayer().reset();
				// The reset above returns the player to idle, so the next clip can set its data
				// source.
				mediaPlayAction.onError(curPlayerAudioModel);
				e.printStackTrace();
			}
		}
	}

	// 轮询播放器，是否随时有新的音频，不停地播放。
	private synchronized void loopQueue() {
		// Uses the same monitor as the completion listener, so a timer tick and a completion never
		// start clips at the same time.
		if (!isLooping && !isPausLoop) {
			if (getMediaPlayer() != null && !mediaPlayer.isPlaying() ) {
				playNext();
			}
		}
	}

	// --------------------------------公有接口--------------------------------------------------
	
	/**
	 * 添加播放对象到队列中。
	 * 
	 * @param audioModel
	 */
	public boolean addPlayInfo(AudioModel audioModel) {
		return playList.offer(audioModel);
	}
	
	public void setMediaPlayerAction(PlayerAction mediaPlayerAction) {
		this.mediaPlayAction = mediaPlayerAction;
	}
	
	public void destory() {
		Log.e(TAG, "-----------destory------------");
		// Cancelling the timer stops the periodic loopQueue ticks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();;
		}
		if ( mediaRecorder!=null ) {
			mediaRecorder.release();
		}
		if (playList != null) {
			playList.clear();
		}
	}
	
	/**
	 * 录音对象的回调
	 */
	public interface RecordAction {
		
		public void onStart();
		
		public void onError(MediaRecorder mr);
		
		public void onComplete();
	}
	
	/**
	 * 播放对象的回调
	 */
	public interface PlayerAction {
		
		/**
		 * 开始播放
		 * @param med
		 */
		public void onStart(AudioModel med);
		
		public void onError(AudioModel am);
		
		/**
		 * 完成播放
		 * @param med
		 */
		public void onComplete(AudioModel med);
		
	}

}
