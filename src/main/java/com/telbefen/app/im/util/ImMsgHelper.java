/*
 * Decides whether incoming messages are handled here, and turns a received message into a local
 * SystemMsg row. For the received message it fetches the sender's name and icon from the user-info
 * API, then stores the row and vibrates once the insert succeeds. A message from the user whose
 * chat is currently open is skipped before any request is made.
 */
package com.telbefen.app.im.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.db.DatabaseHelper;
import com.telbefen.app.im.entiy.UIMessage;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.msg.MsgMainActivity;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.model.IMUserModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.VibratorUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ActivityTaskManager;

import java.sql.SQLException;
import java.util.HashMap;

public class ImMsgHelper {

	public static final String TAG = ImMsgHelper.class.getSimpleName();
	
	public static boolean isMsgNeedManageHere(){
		ActivityTaskManager atm = ActivityTaskManager.getInstance();
		
		// True when no activity named by MsgMainActivity.TAG is in the tracked stack.
		return !(atm.containsName(MsgMainActivity.TAG));
		
	}
	
	/***
	 * 收到消息之后插入到系统消息表中
	 * @param uim
	 */
	public static void rcvMsg2Local(final UIMessage uim){
		// A sender id that is not numeric throws NumberFormatException here, before any request is
		// made.
		final int uid = Integer.valueOf(uim.getSenderUserId());
		
		if(BaseApp.mApp.curChatToUserId == uid){
			Log.e(TAG, "--------收到信息id 与当前打开的聊天页面uid 相同 忽略----");
			return;
		}
		
		HashMap<String,String> params = AHttpParams.getInstance();
		params.put("userId", ""+uid);
		params.put("uid", ""+uid);
		// This second put overwrites the first, so the request sends the current user's id as
		// userId and the sender's id as uid.
		params.put("userId", ""+MobileUser.getInstance().id);
		Log.e(TAG, "获取targetid 头像信息  参数:"+params.toString());
		NewGsonRequest<JsonHolder<IMUserModel>> ugr = new NewGsonRequest<JsonHolder<IMUserModel>>(
				1, "http://api.app.example:81/v33/User/InfoIM",
				new TypeToken<JsonHolder<IMUserModel>>() {
				}, new Response.Listener<JsonHolder<IMUserModel>>() {

					@Override
					public void onResponse(JsonHolder<IMUserModel> response) {
						Log.d(TAG, "获取头像信息 : " + response.toString());
						// A reply without state 200 or without an icon is dropped, and nothing is
						// stored.
						if(response.state == 200 && !StringUtil.emptyAll(response.data.userIcon)){
							String contentStr = uim.getCopyContentStr();
							
							Log.e(TAG, "----------准备插入本地数据库----------");
							
							SystemMsg sm = new SystemMsg();
							// A blank name is stored as the title "未知".
							sm.setTitle(StringUtil.empty(response.data.userName)?"未知":response.data.userName);
							sm.setContent(contentStr);
							sm.setIcon(response.data.userIcon);
							if(uim.isSyn()){
								sm.setTag(0);
							}else{
								sm.setTag(1);
							}
							sm.setId(uid);
							// Sent time in milliseconds becomes whole seconds; for example, 65,432
							// ms gives 65.
							sm.setTime((int) (uim.getSentTime()/1000));
							sm.setType(1);
							
							try {
								DatabaseHelper databaseHelper = OpenHelperManager.getHelper(BaseApp.mApp, DatabaseHelper.class);
								Dao<SystemMsg,Integer> msgDao = databaseHelper.getMsgDataDao();
								SystemMsgImpl.insertUniqueMsg(msgDao,sm);
								
								// The vibration comes only after the insert returns without error;
								// a SQLException is swallowed, and there is no vibration then.
								VibratorUtil.Vibrate(100);
							} catch (SQLException e) {

							}
						}
					}
				}, null, params);
		// Caching is on, unlike the upload requests, which turn it off.
		ugr.setShouldCache(true);
		AHttp.getRequestQueue().add(ugr);
	}
}
