/*
 * Runs the first step of password recovery. It checks the phone number the user typed and posts it
 * to the server's send-code endpoint. On success it opens VerificationCodeCheck with the number
 * and closes itself. Control runs rightBtnClick → doMoblicChecktheUser → phoneNumValidate, then
 * the request's listeners, which close the shared loadingDialog created in initData. When the
 * server refuses the number, the server's text is shown in tagDialog, which offers a
 * customer-service call; the left button goes back to Login.
 */
package com.fm1031.app.activity.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.my.VerificationCodeCheck;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * DES: 校验当前用户是否正确
 */
public class FindPwdRight extends APubActivity {
    /**
     * Has the same value as the key passed to BaseApp.exitActivity below, so both name this screen
     * the same way.
     */
    public static final String TAG = "FindPwdRight";

    @ViewInject(id = R.id.fpw_user_name_telephoneNumber_right_et)
    EditText telephoneNumberEt;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd_right_v);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("找回密码");
        navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.top_nav_size));
        navRightBtn.setText("下一步");

        // Must be built before any request is sent, because both response listeners dismiss it
        // without a null check.
        loadingDialog = new LoadingDialog(FindPwdRight.this);
        // Opens the keyboard on the phone field so the user can type at once.
        ViewUtils.showKeyboard(telephoneNumberEt);
    }

    @Override
    protected void leftBtnClick(View v) {
        // Going back starts Login explicitly rather than relying on the back stack, then removes
        // this screen through BaseApp.
        Intent it = new Intent(this, Login.class);
        startActivity(it);
        BaseApp.exitActivity("FindPwdRight");
    }

    @Override
    protected void rightBtnClick(View v) {
        doMoblicChecktheUser();
    }

    /**
     * 第一步 核对输入用户名和手机号码
     */
    private void doMoblicChecktheUser() {
        // The && short-circuits, so no connectivity check and no request happen when the number
        // fails validation.
        if (phoneNumValidate() && NetUtil.isConnected(FindPwdRight.this, null)) {
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("mobile", telephoneNumberEt.getText()
                    .toString().trim());

            loadingDialog.setLoadText("正在核对手机号");
            loadingDialog.show();

            // The trimmed number is sent as "mobile"; the response is parsed by Gson into
            // JsonHolder<String> through the anonymous TypeToken.
            getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.appserver.example:81/v33/ForgetPass/SendCode",
                    new TypeToken<JsonHolder<String>>() {
                    }, new Response.Listener<JsonHolder<String>>() {
                @Override
                public void onResponse(JsonHolder<String> response) {
                    loadingDialog.dismiss();
                    // Only state 200 counts as success; a null response or any other state falls
                    // through to the two branches below.
                    if (response != null && response.state == 200) {
                        Intent it = new Intent(FindPwdRight.this,
                                VerificationCodeCheck.class);
                        it.putExtra("phone", telephoneNumberEt.getText()
                                .toString());
                        startActivity(it);

                        BaseApp.exitActivity("FindPwdRight");
                    } else if (response != null && !StringUtil.empty(response.data)) {
                        tagDialog(response.data);
                    } else {
                        // Reached when the response is null or carries no text, so the user still
                        // gets feedback.
                        ToastFactory.toast(FindPwdRight.this, "数据异常", "error");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissed on network failure too, so the loading dialog never stays up after
                    // a request ends.
                    loadingDialog.dismiss();
                    ToastFactory.toast(FindPwdRight.this, R.string.net_busy,
                            "error");
                }
            }, params);
            // Tag 1001 marks the request in the queue; caching is off so every tap reaches the
            // server and a code is really sent.
            getDataResponse.setTag(1001);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    /**
     * 电话号码验证
     */
    private boolean phoneNumValidate() {
        String phoneString = telephoneNumberEt.getText().toString();
        // An empty field shows an info toast and falls through to return false.
        if (StringUtil.empty(phoneString)) {
            ToastFactory.toast(FindPwdRight.this, R.string.om_toast_tel_null,
                    "info", false);
        } else {
            Log.d(TAG, "长度：" + phoneString.length());
            // Only length is checked: "13800000000" (11 characters) passes, "1380000000" (10)
            // fails, and longer input also passes.
            if (phoneString.length() < 11) {
                ToastFactory.toast(FindPwdRight.this, R.string.om_toast_tel_error, "error", false);
            } else {
                Log.d(TAG, "电话号码正确");
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a two-button confirm dialog with the server message; per the inline comments the
     * first listener cancels and the second starts a dial intent to the service line.
     */
    private void tagDialog(String tagStr) {
        DialogFactory.getConfirmDialog(FindPwdRight.this, "提示", tagStr,
                "拨打客服", "取消", new DialogInterface.OnClickListener() {//取消
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {//拨打客服
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = IntentFactory.getDialIntent("400-000-0000");
                        startActivity(it);
                    }
                }, true).show();
    }

    /**
     * The base-class hooks are left empty; the request path here goes through rightBtnClick
     * instead.
     */
    @Override
    public void doPost() {
    }

    @Override
    public boolean filter() {
        return false;
    }
}
