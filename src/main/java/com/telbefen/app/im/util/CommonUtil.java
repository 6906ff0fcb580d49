/*
 * Reports whether the top activity of the foreground task has a class name containing a fixed
 * package string; the check runs only for an Activity context.
 */
package com.telbefen.app.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fm1031.app.util.Log;

public class CommonUtil {

	public static final String TAG = "CommonUtil";
	
	/***
	 * 此方法只针对活动页面
	 * 用于获取当前是否在im聊天页面
	 * @param mContext
	 * @return
	 */
	public static boolean isInIm(Context mContext){
		boolean isInIm = false;
		try{
			if(mContext instanceof Activity){
				ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
				// With no running task, componentName is null, so the toString call below throws
				// and the catch returns false.
				ComponentName componentName = manager.getRunningTasks(1).size()>0?manager.getRunningTasks(1).get(0).topActivity:null;
				Log.e(TAG, "-----componentName----"+componentName.toString());
				if(null != componentName && componentName.getClassName().contains("com.bravalor.czfw.app")){
					isInIm = true;
				}
				
			}
		}catch(Exception e){
			isInIm = false;
		}
	
		return isInIm;
	}
}
