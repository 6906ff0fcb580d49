/*
 * Keeps the logged-in user in the MobileUser singleton and answers login and identity checks
 * against it. The user is restored on demand from JSON stored under the "user" key in
 * BaseApp.mApp.kv. Most readers call initUser first, so a user saved by saveUserSerializableStr is
 * reloaded lazily whenever the in-memory id is empty. The login guards may start the Login or
 * BindFirstCar screen and show a toast as side effects. The network helpers queue form-parameter
 * requests and report back through a Handler message or by updating the user from the reply.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.member.my.BindFirstCar;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarFriend;
import com.fm1031.app.model.User;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class UserUtil
{
	/**
	 * Message codes sent to the Handler passed to saveUserCarImgs: 101 when the server answers
	 * with state 200, and 102 on any other state or a request error.
	 */
	public static final int CHANGE_CAR_IMG_SUCCESS = 101;
	public static final int CHANGE_CAR_IMG_FAILED = 102;
	public static final String TAG = "UserUtil";

	// ///////////////////////////////全局User操作函数//////////////////////////////////////////////////
	/**
	 * 在已经进行全局初始化用户的方法后才可以调用，如果已经是已登录状态，那么返回true，否则返回false
	 */
	public static final boolean isUserLogin()
	{
		initUser();
		boolean isLogin = false;
		MobileUser user = MobileUser.getInstance();
		// Login is decided only by the id field, after initUser has had a chance to fill it from
		// the stored JSON.
		if (user == null || StringUtil.isUserEmpty(user.id))
		{
			Log.d(TAG, "---用户未登录-----------");
		}
		else
		{
			Log.d(TAG, "---用户已经登录--");
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 除了进行登陆判断，还需要进行注册车辆验证
	 * @param context
	 */
	public static boolean userLimitVertify(Context context)
	{
		boolean isLimitVertify = false;//默认限制
		MobileUser user = MobileUser.getInstance();
		// Passing false means the inner check does not open the Login screen. A user who is logged
		// in but has an empty carNo is sent to BindFirstCar, and the method still returns false.
		if (isUserLogin(context, false))//已登录，需要更多的校验
		{
			Log.d(TAG, "---检测-用户登录--");
			if (StringUtil.empty(user.carNo))
			{
				Log.d(TAG, "---检测-用户未绑定车牌--");
				Intent it = new Intent(context, BindFirstCar.class);
				context.startActivity(it);
			}
			else
			{
				isLimitVertify = true;
			}
		}
		else// 没有登陆
		{
			Intent it = new Intent(context, Login.class);
			context.startActivity(it);
			ToastFactory.toast(context, "请先登录", "info");
		}
		return isLimitVertify;
	}
	
	/**
	 * 基本功能兼容的重载方法，默认参数为true 在已经进行全局初始化用户的方法后才可以调用，如果已经是已登录状态，那么返回true，否则返回false
	 * , 如果没有登录，那么提示“请先登录”，并跳转到登录页面。
	 */
	public static boolean isUserLogin(Context context)
	{
		return isUserLogin(context, true);
	}
	
	public static int getUserId(){
		initUser();
		return MobileUser.getInstance().id;
	}
	
	/**
	 * 在已经进行全局初始化用户的方法后才可以调用，如果已经是已登录状态，那么返回true，否则返回false , 如果没有登录，那么提示“请先登录”，
	 * 并跳转到登录页面。
	 */
	public static boolean isUserLogin(Context context, boolean isRedirect)
	{
		// The toast below is shown whenever the user is not logged in, whether or not isRedirect
		// asks for the Login screen.
		boolean isLogin = isUserLogin();
		if (!isLogin)
		{
			Log.d(TAG, "---检测-用户登录--");
			if(isRedirect){//如果是要求重定向,登录界面.那么执行
			Intent it = new Intent(context, Login.class);
				context.startActivity(it);
		}
			ToastFactory.toast(context, "请先登录", "info");
		}
		return isLogin;
	}

	public static void saveUserSerializableStr(User user)
	{
		String userJson = GsonUtil.objectToJson(user);
		// The commit is needed for the value to persist; initUser reads this same "user" key back
		// and parses it as a User.
		BaseApp.mApp.kv.put("user", userJson);
		BaseApp.mApp.kv.commit();
		Log.e(TAG, "-------------Save-User-To-Cache-----------");
	}
	
	public static void savethirdUserInfo(HashMap<String, String> user)
	{
		String userJson = GsonUtil.objectToJson(user);
		BaseApp.mApp.kv.put("thirdUserJson", userJson);
		BaseApp.mApp.kv.commit();
		Log.e(TAG, "-------------Save-thirdUser-To-Cache-----------");
	}

	/**
	 * 清空全局用户配置信息。
	 */
	public static void clearUserCache()
	{
		// Unlike newClearUserCache, this leaves the database helper, the red-info keys, the
		// broadcast and the event untouched.
		MobileUser user = MobileUser.getInstance();
		user.clean();
		BaseApp.mApp.kv.put("user", "");
		BaseApp.mApp.kv.put("userName", "");
		BaseApp.mApp.kv.put("password", "");
		BaseApp.mApp.kv.commit();
	}

    public static void newClearUserCache(){
        // 释放 OpenHelperManager
        OpenHelperManager.releaseHelper();

		// This key is built from the current id before user.clean() is called below.
		BaseApp.mApp.kv.put(MobileUser.getInstance().id+"_red_info", "");
        MobileUser user = MobileUser.getInstance();
        user.clean();
        BaseApp.mApp.kv.put("user", "");
		BaseApp.mApp.kv.put("circle_red_info_cache", "");
        BaseApp.mApp.kv.put("userName", "");
        BaseApp.mApp.kv.put("password", "");
        BaseApp.mApp.kv.put("thirdUserInfo", "");
        BaseApp.mApp.kv.commit();

        Intent intent = new Intent();
        // The broadcast and the UserUpdateEvent notify other parts of the app that the stored user
        // was cleared; the event carries the MobileUser singleton in its state after clean().
        intent.setAction("com.fm1031.app.msg.MsgMainActivity.DbChangeBroadCast");
        BaseApp.mApp.sendBroadcast(intent);


        EventBus.getDefault().post(new UserUpdateEvent(MobileUser.getInstance()));

    }

	/**
	 * 初始化全局用户的唯一方法， 进行静态配置的初始化。初始化了 全局所有用户的配置信息。 * 经过这个成员函数初始化后的所有静态配置都可以默认为不为空
	 * ，可以直接用来使用。
	 */
	public static void initUser()
	{
		MobileUser user = MobileUser.getInstance();
		// The cache is read only when the in-memory id is empty, so a user already held in memory
		// is never overwritten by the stored JSON. An empty or unparsable string leaves the
		// singleton as it is.
		if (user == null || StringUtil.isUserEmpty(user.id)) {
			String userStr = BaseApp.mApp.kv.getString("user",
					null);
			if (!StringUtil.emptyAll(userStr))
			{
				User nUser = (User) GsonUtil.json2Object(userStr, User.class);
				if (nUser != null)
				{
					user.convertToThis(nUser);
					Log.e(TAG, "--------------User--From--Cache-----------");
				}
			}
			else
			{
				Log.e(TAG, "--------------UserStr IS EMPTY----------");
			}
		}
		else
		{
			Log.e(TAG, "------------Static--User--Normal----------");
		}
	}

	/**
	 * 原样返回密码，不再进行二次加密
	 */
	public static String encryptPwd(String password)
	{
		String pwd = "";
		pwd = password;
		return pwd;
	}

	/**
	 * 返回本地缓存的密码，没有则返回空字符串。
	 */
	public static String decodePwd(Context context)
	{
		String localPwdStr = BaseApp.mApp.kv.getString(
				"password", "");
		return localPwdStr;
	}

	/**
	 * 判断发布信息的用户ID 是否是自己的ID
	 */
	public static boolean isMyself(int userId)
	{
		boolean isMyself = false;
		// A zero id is never treated as the current user, even when MobileUser.id is also zero.
		if (userId != 0)
		{
			initUser();
			MobileUser user = MobileUser.getInstance();
			if (userId == user.id)
			{
				isMyself = true;
			}
		}
		return isMyself;
	}

	/**
	 * String类型 userId判断是否是本人
	 */
	public static boolean isMyself(String userId)
	{
		boolean isMyself = false;
		int id = 0;
		try
		{
			// Null or non-numeric input throws NumberFormatException, which is caught below, so
			// the method returns false. The value "0" is also treated as not the current user.
			id = Integer.valueOf(userId);
			if (id == 0)
			{
				Log.d(TAG, "非本人提问的");
			}
			else
			{
				initUser();
				MobileUser user = MobileUser.getInstance();
				if (id == user.id)
				{
					Log.d(TAG, "是本人提问的");
					isMyself = true;
				}
				else
				{
					Log.d(TAG, "非本人提问的");
				}
			}
		}
		catch (NumberFormatException e)
		{
		}
		return isMyself;
	}

	/**
	 * 上传用户爱车图片，成功后保存到全局信息中。
	 */
	public static void saveUserCarImgs(final ArrayList<ImageInfoModel> uploadImages ,final Handler handler)
	{
		// A null or empty list sends no request and no Handler message.
		if(uploadImages!=null&&uploadImages.size()>0){
			
			initUser();
			final MobileUser mobileUser = MobileUser.getInstance();
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			// All images are sent together as one JSON array in the pic field.
			params.put("pic",GsonUtil.objectToJson(uploadImages));
			Log.d(TAG, " 修改爱车图片:" + params.toString());
			NewGsonRequest<JsonHolder<User>> getDataResponse = new NewGsonRequest<JsonHolder<User>>(
					1,
					"http://api.app.example:81/v33/User/UploadCarPic",
					new TypeToken<JsonHolder<User>>()
					{
					}, new Response.Listener<JsonHolder<User>>()
					{
						@Override
						public void onResponse(JsonHolder<User> response)
						{
							Log.d(TAG, "修改爱车图片成功:" + response.toString());
							if(response.state == 200){
								// The local MobileUser is changed only on state 200, and only when
								// the user has no avatar; in that case the first uploaded image's
								// pic_url becomes both Brand_logo_name and userPic.
								if(StringUtil.empty(mobileUser.avatar)){//不存在头像时，选取爱车的为头像
									mobileUser.Brand_logo_name = uploadImages.get(0).pic_url ;
									mobileUser.userPic = mobileUser.Brand_logo_name;
								}
								if (handler!=null) {
									handler.sendEmptyMessage(CHANGE_CAR_IMG_SUCCESS);
								}
							}else {
								if (handler!=null) {
									handler.sendEmptyMessage(CHANGE_CAR_IMG_FAILED);
								}
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (handler!=null) {
								handler.sendEmptyMessage(CHANGE_CAR_IMG_FAILED);
							}
						}
					}, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	public static void doUpdateUser()
	{
		initUser();
		final MobileUser mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
	
		Log.i(TAG, "userId:" + params);
		// No error listener is given, so a failed request changes nothing. On success,
		// MyCarFriend.updateUser applies the returned data.
		NewGsonRequest<JsonHolder<MyCarFriend>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarFriend>>(
				1, "http://api.app.example:81/v33/User/UserInfoiPhone",
				new TypeToken<JsonHolder<MyCarFriend>>()
				{
				}, new Response.Listener<JsonHolder<MyCarFriend>>()
				{
					@Override
					public void onResponse(JsonHolder<MyCarFriend> response)
					{
						if(response!=null&&response.data!=null){
							response.data.updateUser();
						}
						
					}
				}, null, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
		
	}
	/**
	 * 生成公共加密字符串：内容为“id小”（9位数字，不足补零） + “id大”（9位数字，不足补零），
	 * 以密码的MD5进行AES加密
	 * @param pwd 密码
	 * @param targetId 
	 */
	public static String getEncryptStr(String pwd,int targetId,int userId){
		StringBuilder sb = new StringBuilder();//保存拼接的加密字串
		int bigid = 0;
		int smallid = 0;
		
		
		// Ordering the two ids makes the result the same whichever side is the target. For
		// example, (target 42, user 7) and (target 7, user 42) both give "000000007000000042"
		// before encryption.
		if(targetId>userId){
			bigid = targetId;
			smallid = userId;
		}else{
			bigid = userId;
			smallid = targetId;
		}
		
		//位数
		int len = String.valueOf(smallid).length();
		// Each id is left-padded with zeros to 9 characters. A 10-digit id gets no padding, so the
		// plaintext is then longer than 18 characters.
		for (int i = 9; i	> len; i--) {
			sb.append("0");
		}
		sb.append(smallid);
		//位数
		len = String.valueOf(bigid).length();
		for (int i = 9; i	> len; i--) {
			sb.append("0");
		}
		sb.append(bigid);
		String str = sb.toString();
		// The key is the MD5 string of pwd, and the padded id pair is the plaintext.
		str = AESEncrypt.encrypt(MD5.getMD5Str(pwd), str);
		
		return str;
		
	}

}
