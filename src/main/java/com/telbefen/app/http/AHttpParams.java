/*
 * Builds fresh, mutable request parameter maps that carry a fixed source value, plus session
 * tokens when a user is logged in.
 */
package com.telbefen.app.http;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;

/**
 * 
 * <p>
 * Titile  添加Http请求的参数
 * </p>
 *
 */
public class AHttpParams {

    /**
     * 获取默认参数
     * @return
     */
	public static  HashMap<String, String>  getInstance() {
		// Loads the stored user first so the id check below sees it; an id of 0 means no user, and
		// then no tokens are added.
		UserUtil.initUser();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("source", "130100");
		if(MobileUser.getInstance().id != 0) {
			params.put("token", BaseApp.mApp.getToken() + "");
			params.put("shortToken", BaseApp.mApp.getShortDevNum() +"");
		}
		return params;
	}

    public static HashMap<String, String> getUrlParams() {
        UserUtil.initUser();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("source", "130100");
        if(MobileUser.getInstance().id != 0) {
            // Same map as getInstance, except that the token goes under the key czfw_token.
            params.put("czfw_token", BaseApp.mApp.getToken() + "");
            params.put("shortToken", BaseApp.mApp.getShortDevNum() +"");
        }
        return params;
    }

    public static HashMap<String, String> getNoUserParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "130100");
        return params;
    }

}
