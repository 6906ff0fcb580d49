/*
 * Keeps a small cache of share tokens fetched from the server, so a caller can often take one
 * without waiting for a request. init starts a background fill. getShareToken() takes a cached
 * token, fetching one on the calling thread first if the cache is empty, and then starts a
 * background refill. The callback variant skips the cache and delivers a fresh server token on the
 * UI thread. All server requests go through one class-synchronized method, so they run one at a
 * time.
 */
package com.fm1031.app.util;

import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;

import java.util.LinkedList;

public class ShareTokenPool {
    private static final String TAG = "ShareTokenPool";

    private static final int POOL_SIZE = 1;
    private static final Object mLock = new Object();

    private static LinkedList<String> sTokenPool = new LinkedList<String>();

    public static void init() {
    	fillPoolAsync();
    }
    
    /**
     * Fetches the token on a pool thread. The callback still runs with null if the request failed.
     */
    public static void getShareToken(final ShareTokenCallback callback) {
    	GlobalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
		    	final String token = getShareTokenFromServer();
		    	if (callback != null) {
		    		GlobalThreadManager.runInUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				callback.onGetShareToken(token);
		    			}
		    		});
		    	}
			}
    	});
    }

    /**
     * When the cache is empty this blocks the calling thread on a server request, and it returns
     * null if that request also fails. Each token taken triggers exactly one background refill.
     */
    public static String getShareToken() {
    	String token = null;
    	
    	/* 如果本地缓存不够，则直接走server获取 */
    	if (sTokenPool.size() == 0) {
    		requestOneToken();
    	}
    	if (sTokenPool.size() > 0) {
    		synchronized(mLock) {
    			token = sTokenPool.poll();
    		}
    		fillPoolAsync();
    	}
    	
    	return token;
    }

    private static void fillPoolAsync() {
    	GlobalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
				fillPool();
			}
		});
    }

    private static void fillPool() {
    	//并发访问时候可能数量不对
    	int count = sTokenPool.size();
    	if (count < POOL_SIZE) {
            // Makes POOL_SIZE minus the current size requests, e.g. 1 - 0 = 1. A null token ends
            // the loop early, so a failing request is not repeated within one fill.
            for (int i=0; i<(POOL_SIZE - count); i++) {
                String token = getShareTokenFromServer();
                Log.d(TAG, "fill share token to pool: " + token);
                if (token == null) {
                    break;
                }
                synchronized(mLock) {
                    sTokenPool.push(token);
                }
            }
    	}
    }

    private static void requestOneToken() {
        String token = getShareTokenFromServer();
        Log.d(TAG, "add share token to pool: " + token);
        if (token != null) {
            synchronized(mLock) {
                sTokenPool.push(token);
            }
        }
    }
    
    /* synchronized for avoid multi-request for server */
    private synchronized static String getShareTokenFromServer() {
    	DataHull d = RequestFactory.User.getShareToken().request();

    	String token = null;
    	if (d.isRequestSuccess()) {
    		JsonHolder<String> jsonHolder = (JsonHolder<String>) d.getParsedData();
    		token = jsonHolder.data;
    	}
    	else {
    		// A 604 status is also passed to the JSON-holder error handler. Every failure is
    		// logged and returns null.
    		if (d.getStatus() == 604) {
    			ErrorHandlerFactory.typeJsonHolder().handleError(d);
    		}
    		Log.e(TAG, "getShareTokenFromServer fail, " + d);
    	}
    	
    	return token;
    }
    
    public interface ShareTokenCallback {
    	void onGetShareToken(String token);
    }
}
