/*
 * Builds a Volley JSON request whose response is a JsonHolder. The constructor adds a token to the
 * params. verifyParams can reject a request that lacks a logged-in userId. verifyResult maps the
 * holder's state to status codes, turning 300 into 605 and 310 into 604, with an optional check
 * for null data.
 */
package com.fm1031.app.util.request;

import android.support.annotation.NonNull;

import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 通过构件传递param或者手动添加param
 * 请直接对不同的构建添加含义, 使用不通项目时也应重新进行修改
 */
class VolleyJsonHolderRequest<T> extends VolleyJsonRequest<JsonHolder<T>> {
    private boolean mCheckLogin = false;
    private boolean mCheckDataNull = false;

    VolleyJsonHolderRequest(String url, Map<String, String> params, boolean ensureLogin, TypeToken<JsonHolder<T>> typeToken) {
        super(url, params, typeToken);
        mCheckLogin = ensureLogin;
        // Decoration runs after super has stored the params, so the token-bearing map replaces
        // them; setCheckDataNull only matters if it is called before the result is verified.
        setParams(decorateParam(getParams()));
    }

    /**
     * 构造不检测是否登陆的请求
     */
    VolleyJsonHolderRequest(String url, Map<String, String> params, TypeToken<JsonHolder<T>> typeToken) {
        this(url, params, false, typeToken);
    }

    @Override
    protected boolean verifyParams(Map<String, String> params) {
        if (mCheckLogin) {
            String userId = params.get("userId");
            //0也算没登陆过
            if (userId == null || userId.equals("0")) {
                Log.e("Request", "request fail, not login. userId : " + userId);
                return false;
            }
        }
        return super.verifyParams(params);
    }

    @Override
    protected int verifyResult(@NonNull JsonHolder<T> result) {
        int status;
        // States 300 and 310 win over every other check, even when data is null.
        switch (result.state) {
            case 300:
                status = 605;
                break;
            case 310:
                status = 604;
                break;
            default:
                //需要检测data时, data为空返回703
                status = mCheckDataNull && result.data == null ? 703 : super.verifyResult(result);
                break;
        }
        return status;
    }

    /*************************************************************************
     * Decorate
     ************************************************************************/
    protected Map<String, String> decorateParam(Map<String, String> params) {
        return ParamBuilder.newInstance(params).putToken().build();
    }
    
    /*************************************************************************
     * setter
     ************************************************************************/
    public void setCheckLogin(boolean checkLogin) {
        // Overrides the ensureLogin value the constructor received.
        mCheckLogin = checkLogin;
    }

    public void setCheckDataNull(boolean checkDataNull) {
        mCheckDataNull = checkDataNull;
    }
}
