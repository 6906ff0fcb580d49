/*
 * Sends the user id and mobile number as form parameters to the server's checkMobile call and
 * reports the outcome only through a toast on the application context.
 */
package com.fm1031.app.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class VcodeUtil {

	public static final String TAG = "VcodeUtil";

	public static void requstGetVcode(String uid,String phoneNum){
	
		HashMap<String, String> params = null;
		params = AHttpParams.getInstance();
		
		//拼接参数
		params.put("userId", uid);
		params.put("mobile", phoneNum);
		
	
		Log.d(TAG, " params is :" + params.toString());
	
		NewGsonRequest<JsonHolder<String>> gr = new NewGsonRequest<JsonHolder<String>>(
				1,
				"http://api.app.example:81/v33/User/checkMobile",			
				new TypeToken<JsonHolder<String>>(){
				}, 
				new Response.Listener<JsonHolder<String>>() {        
					@Override
					public void onResponse(JsonHolder<String> response) {
						
						Log.d(TAG, " http response :" +response);

						String msg = "";

						// State 200 shows the success string. Any other state shows the server's
						// msg, falling back to com_del_failed when msg is empty.
						if (response.state==200) {
							//获取成功
							ToastFactory.toast(BaseApp.mApp,R.string.com_vcode_success,"success");
						} else {
							//获取失败
							msg = StringUtil.empty(response.msg)?BaseApp.mApp.getString(R.string.com_del_failed):response.msg;							
							ToastFactory.toast(BaseApp.mApp,msg,"error");
						}
					}
				}, 
				null,
				params);
		
		// No error listener is passed above, so a network failure shows no toast at all.
		gr.setShouldCache(false);
		AHttp.getRequestQueue().add(gr);
	
	
	}
	
}
