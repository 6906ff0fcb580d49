/*
 * Static shortcuts that open the registration or login screen from a given context, using a plain
 * explicit intent with no extras or flags.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.Intent;

import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.member.Register;

public class ActivityHelper {

	/**
	 * 跳转至注册界面
	 * @param context
	 */
	public static void startRegActivity(Context context){
		Intent it = new Intent(context, Register.class);
		context.startActivity(it);


	}

	/**
	 * 跳转至登录界面
	 * @param context
	 */
	public static void startLoginActivity(Context context){

		Intent it = new Intent(context, Login.class);
		context.startActivity(it);
	}
}
