/*
 * Shows the text of one reported place passed in through the intent and, when the current user is
 * the reporter, offers a delete button. Deleting posts the record id with the user's id, shows a
 * progress dialog until the reply, and closes the screen on success; any other reply or a network
 * error only shows a toast.
 */
package com.fm1031.app.activity.discover.illegal.often;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 违章多发地详情: 上报者本人可删除
 */
public class IllegalInfoDetail extends MyActivity {
	public static final String TAG = "IllegalInfoDetail";

	private TextView contentTv;
	private Button delBtn;
	private LoadingDialog loadingDialog;

	/** 上报者id */
	private int uid;
	/** 多发地id */
	private int id;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_info_detail_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Missing extras give 0 for both ids.
		uid = getIntent().getIntExtra("uid", 0);
		id = getIntent().getIntExtra("id", 0);
		// May be null; initData shows it through getRealStr with an empty fallback.
		content = getIntent().getStringExtra("content");
	}

	@Override
	public void initUi() {
		super.initUi();
		contentTv = (TextView) findViewById(R.id.illegal_detail_content_tv);
		delBtn = (Button) findViewById(R.id.illegal_detail_del_btn);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("违章多发地");
		// This screen has no right-button action.
		navRightBtn.setVisibility(View.GONE);
		// Created in initData; doDelete shows it and dismisses it.
		loadingDialog = new LoadingDialog(this);
		contentTv.setText(StringUtil.getRealStr(content, ""));
		// 只有上报者本人可以删除
		delBtn.setVisibility(UserUtil.isMyself(uid) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelete();
			}
		});
	}

	private void doDelete() {
		// No request is made when NetUtil reports no connection.
		if (!NetUtil.isConnected(this, null)) {
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + MobileUser.getInstance().id);
		// The record id from the intent, or 0 if none was passed.
		params.put("id", "" + id);
		Log.d(TAG, "删除违章多发地参数:" + params.toString());

		// The text is set before show, so the dialog opens with the delete message.
		loadingDialog.setLoadText("正在删除");
		loadingDialog.show();
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.service.example:81/v33/Weizhang/deletePeccancyAddress",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						loadingDialog.dismiss();
						// Only state 200 counts as deleted, and the screen then closes by its TAG.
						if (response != null && response.state == 200) {
							ToastFactory.toast(IllegalInfoDetail.this, "删除成功", "success");
							BaseApp.exitActivity(TAG);
						} else {
							// Uses the server message when it is non-empty, else 删除失败.
							String s = response != null && !StringUtil.empty(response.msg) ? response.msg : "删除失败";
							ToastFactory.toast(IllegalInfoDetail.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure the dialog is closed and the shared busy-network
						// string is shown.
						loadingDialog.dismiss();
						ToastFactory.toast(IllegalInfoDetail.this, R.string.net_busy, "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}
