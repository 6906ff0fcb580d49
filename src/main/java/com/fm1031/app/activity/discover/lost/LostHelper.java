/*
 * Sends a delete request for one lost-property entry on behalf of the current user, and declares
 * three package-private click callbacks that receive the clicked view and its list position. The
 * delete runs only when NetUtil reports a connection. It fills the shared AHttpParams map with the
 * user and entry ids and queues a POST whose JSON reply is parsed into a JsonHolder.
 */
package com.fm1031.app.activity.discover.lost;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class LostHelper {
	public static final String TAG="LostHelper";
	

	/**
	 * 删除
	 * @param context
	 * @param id
	 */
	public static void del(Context context,int id){
		// Without a connection the method returns silently: nothing is queued and the caller gets
		// no signal.
		if (NetUtil.isConnected(context, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			// initUser is called before MobileUser.getInstance so that the id read on the next
			// lines comes from the user state it sets up.
			UserUtil.initUser();
			MobileUser cUser=MobileUser.getInstance();
			params.put("userId", cUser.id+"");
			params.put("id", id+"");
			Log.d(TAG, "--lost-- praise params:" + params.toString()
					+ " || url:" + "http://api.app.example:81/v33/LostProperty/Delete");
			// method 1 = POST
			NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, "http://api.app.example:81/v33/LostProperty/Delete",
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {
						@Override
						public void onResponse(JsonHolder<String> response) {
							// A reply with state 200 is accepted without further action; any other
							// state, or a null reply, is only written to the debug log.
							if (response != null&& response.state==200) {
								
							}else {
								Log.d(TAG, "del --response："+response);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {}
					}, params);
			// Caching is disabled so that Volley cannot answer this delete from a stored response,
			// and each call reaches the server.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	
	/**
	 * The three callbacks share one signature (view, position), so an adapter can route each
	 * button's click to a separate handler.
	 */
	interface OnGoodClick{
		void onclick(View v, int position);
	}

	interface OnMoreClick{
		void onclick(View v, int position);
	}
	
	interface OnShareClick{
		void onclick(View v, int position);
	}
	
	
}
