/*
 * Appends parameter maps to URLs as an encoded query string, adding the current user's id as uid
 * when the map lacks one. Both methods insert uid into the caller's map. getUrl rebuilds the query
 * with the new parameters first and keeps the existing ones, while getActionUrl appends after
 * whatever query is already present.
 */
package com.telbefen.app.http;

import android.net.Uri;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlProduce {

	public static final String TAG = "UrlProduce";

    public static String getUrl(String url, Map<String,String> map) {
        if (url != null ) {
            String srcUrl = url;
            Uri srcUri = Uri.parse(url);
            String query = srcUri.getEncodedQuery();
            if ( query!=null )
                url = url.substring(0, url.length()-query.length()-1);
            StringBuilder strB = new StringBuilder(url);
            if (map != null && map.size() > 0) {
                if ( !map.containsKey("uid")) {
                    UserUtil.initUser();
                    map.put("uid", MobileUser.getInstance().id + "");
                }
                Set<String> mapKS = map.keySet();
                if (!strB.toString().contains("?"))
                    strB.append("?");
                // 已在原查询串中出现的参数不重复添加
                for (String key : mapKS) {
                    // A substring test, so key "id" is skipped if the query holds "uid=". Values
                    // are URL-encoded.
                    if ( query!=null && query.contains(key+"=") )
                        continue;
                    strB.append(key);
                    strB.append("=");
                    strB.append(Uri.encode(map.get(key)));
                    strB.append("&");
                }
                // Without an original query the trailing '&' is dropped; otherwise the old query
                // fills that slot. Example: a?x=1 with map {k=v} and uid 5 gives a?k=v&uid=5&x=1,
                // though HashMap order can swap k and uid.
                if ( query==null )
                    url = strB.substring(0, strB.length()-1);
                else {
                    url = strB.append(query).toString();
                }
            } else {
                // A null or empty map leaves the URL untouched, and no uid is added.
                url = srcUrl;
            }
        }
        return url;
    }


	public static String getActionUrl(String url, HashMap<String, String> map) {
		if (url != null ) {
			Log.i(TAG, "------url:"+url);
			StringBuilder strB = new StringBuilder(url);
			if (map != null && map.size() > 0) {
				if ( !map.containsKey("uid")) {
					UserUtil.initUser();
					map.put("uid", MobileUser.getInstance().id + "");
				}
				Set<String> mapKS = map.keySet();
				// If url already has a query, parameters follow it after an '&',
				// so "a?x=1" gives "a?x=1&k=v".
				if (!strB.toString().contains("?"))
					strB.append("?");
				else if (!url.endsWith("?") && !url.endsWith("&"))
					strB.append("&");
				for (String key : mapKS) {
					strB.append(key);
					strB.append("=");
					strB.append(Uri.encode(map.get(key)));
					strB.append("&");
				}
				// Drops the trailing '&'; keys already present in the query are not checked for
				// duplicates here.
				url = strB.substring(0, strB.length()-1);
				Log.i(TAG, "--222---url:"+url);
			}
		}
		return url;
	}

}
