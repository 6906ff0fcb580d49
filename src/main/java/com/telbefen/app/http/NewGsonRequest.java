/*
 * Network request whose body is decoded with Gson into the type given by a TypeToken. That type
 * must describe a JsonHolder, since the result is cast to one. A server state of 310 is turned
 * into an ordinary failure payload and triggers an automatic re-login. Parsed results reach the
 * listener through deliverResponse, and any decoding failure becomes a ParseError.
 */
package com.telbefen.app.http;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.UserHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.http.AuthFailureError;
import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;
import com.zm.telbefen.util.ALog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class NewGsonRequest<T> extends Request<T> {
	public static final String TAG = "GsonRequest";
	protected Gson mGson;
	protected TypeToken<T> mJavaClass;
	protected final Response.Listener<T> mListener;
	
	/**
	 * Form parameters from the second constructor; they stay null when the first constructor is
	 * used.
	 */
	protected Map<String, String> params;
	public NewGsonRequest(int method, String url, TypeToken<T> cls,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mGson = new Gson();
		this.mJavaClass = cls;
		this.mListener = listener;
	}

	public NewGsonRequest(int method, String url,  TypeToken<T> cls,
						  Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> mParmas) {
		super(method, url, errorListener);
		this.params = mParmas;
		this.mGson = new Gson();
		this.mJavaClass = cls;
		this.mListener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		this.mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		super.getParams();
		// Returns the constructor map as it is, so requests built without one return null here.
		return  params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;
		try {
			// Decodes the body with the charset that parseCharset reads from the response headers.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			ALog.e(TAG, jsonString+"");
			JsonHolder<T> parsedGSON = (JsonHolder<T>)mGson.fromJson(
					jsonString,
					mJavaClass.getType());
			// 310：会话超时，转成失败结果并自动重新登录
			if (parsedGSON != null && parsedGSON.state == 310) {
				// Example: a body with state 310 reaches the listener as state 300, code 310, no
				// data and a timeout message, while autoLogin is started.
				parsedGSON.data = null;
				parsedGSON.state = 300;
				parsedGSON.code = 310;
				parsedGSON.msg = "会话超时，正在重新登录...";
				UserHelper.getInstance().autoLogin(BaseApp.mApp);
			}
			
			result = Response.success((T) parsedGSON,
					HttpHeaderParser.parseCacheHeaders(response));
			
			return result;
		} catch (UnsupportedEncodingException e) {
			ALog.e(TAG, "--erro-a-");
			result = Response.error(new ParseError(e));
		}catch (JsonSyntaxException je) {
			ALog.e(TAG, "--erro-b-"+ je.getMessage()+"  || " +je.getStackTrace());
			result = Response.error(new ParseError(je));
		}catch (Exception e) {
			ALog.e(TAG, "--erro-c-"+ e.getMessage()+"  || " +e.getStackTrace());
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
