/*
 * Demo screen that plays one of three preset stream URLs through the FM facade and shows the
 * current state and URL. It registers as a state and error listener on creation and unregisters on
 * destroy; each state change and each resume rebuilds the view from FM's getters.
 */
package com.obrinex.lib_eco_fm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.lib_eco_fm.R;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_fm.fm.FMPlayErrorListener;
import com.obrinex.lib_eco_fm.fm.FMStateChangeListener;

/**
 * 演示类：调用开放接口
 */
public class FMDemoActivity extends Activity implements FMStateChangeListener, FMPlayErrorListener, View.OnClickListener {

	private static final String JINAN = "mms://124.128.18.76/jiaotong";
    private static final String YANTAI = "http://live1.av.jiaodong.net/channels/yttv/audio_jtgb/flv:64k";
    private static final String HANGZHOU = "http://cacheshare.qingting.fm/cacheshare/1133-20151021_020000-20151021_030000.m4a";
	
	private ImageView mBtnPlay;
	private TextView mText;
    private FM mFM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_demo_activity);
		FM.registerListener(this);
		
		findViewById(R.id.aaa_btn_jinan).setOnClickListener(this);
        findViewById(R.id.aaa_btn_yantai).setOnClickListener(this);
        findViewById(R.id.aaa_btn_hangzhou).setOnClickListener(this);
		findViewById(R.id.aaa_btn_stop).setOnClickListener(this);
		mBtnPlay = (ImageView) findViewById(R.id.aaa_btn_play);
		mBtnPlay.setOnClickListener(this);
		mText = (TextView) findViewById(R.id.aaa_text);
		mFM = FM.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		FM.unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.aaa_btn_jinan) {
			mFM.play(JINAN);
		} else if (id == R.id.aaa_btn_yantai) {
			mFM.play(YANTAI);
		} else if (id == R.id.aaa_btn_hangzhou) {
			mFM.play(HANGZHOU);
		} else if (id == R.id.aaa_btn_play) {
			// The play button toggles between pause and a no-argument play, according to FM's
			// playing flag.
			if (mFM.isPlaying()) {
				mFM.pause();
			} else {
				mFM.play();
			}

		} else if (id == R.id.aaa_btn_stop) {
			mFM.stop();
		}
	}
	
	private void refreshView() {
		// The button is enabled only when FM reports playback as controllable; its image shows the
		// action a press would take, pause while playing.
		mBtnPlay.setEnabled(mFM.isPlayControllable());
		mBtnPlay.setImageResource(mFM.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

		String text = "";
			switch (mFM.getState()) {
			case 0:
				// State 0 covers both a fresh start and an error; a last error code of 0 marks the
				// fresh case.
				int error = mFM.getLastErrorCode();
				if (error == 0) {
					text = "first state";
				} else {
					text = "play error: " + error;
				}
				break;
			case 1:
				text = "initializing ...";
				break;
			case 2:
				text = "initialized.";
				break;
			case 3:
				text = "url set.";
				break;
			case 4:
				text = "play preparing ...";
				break;
			case 5:
				text = "play playing ...";
				break;
			case 6:
				text = "play paused.";
				break;
			// Unknown states leave the text empty, so only the URL line shows.
			default:

				break;
			}
		text = text + "\nurl: " + mFM.getPlayUrl();
		mText.setText(text);
	}

	@Override
	public void onPlayError(int error) {
		// The error text replaces the view directly; the next state change or resume overwrites it
		// through refreshView.
		String text = "play error: " + error + "\nurl: " + mFM.getPlayUrl();
		mText.setText(text);
	}

	@Override
	public void onPlayStateChanged(int oldState, int newState) {
		refreshView();
	}
}
