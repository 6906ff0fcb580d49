/*
 * Wraps the app's question-and-answer server calls behind static helpers: confirmed deletes of
 * questions, private messages and answers; marking a question as read; posting questions and
 * photos; and reporting content. Each network helper fills a parameter map from
 * AHttpParams.getInstance(), adds the current user id after UserUtil.initUser() where needed, and
 * queues a non-cached request on AHttp.getRequestQueue(). The delete helpers first show a confirm
 * dialog, then a LoadingDialog, and close it on both success and error paths. The last few helpers
 * are pure checks on image lists, state strings and a question's is_public value.
 */
package com.fm1031.app.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AStringRequest;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqHelper {

	/**
	 * Used as the log tag by the helpers that take no tag argument; the delete dialogs log under
	 * the caller's tag instead.
	 */
	public static final String TAG = "FaqHelper";

	// 问题类型
	public static final int PUB_QUSTION = 1;
	/**
	 * These match the is_public codes sent to the server; every helper here turns an unset value
	 * of 0 into 1, the same as PUB_QUSTION.
	 */
	public static final int PRIVATE_QUSTION = 2;

	/**
	 * 删除问题提示框
	 * 
	 * @param activity
	 *            当前activity
	 * @param question
	 *            问题
	 */
	public static void delQuestionDialog(final Activity activity, final Question question, final String tag) {
		// The confirming action is wired to the negative button and the positive button only
		// dismisses, so the request is sent only from the second listener below.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del).setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading dialog is created per click and captured by both response
						// listeners, which dismiss it whichever way the request ends.
						final LoadingDialog probar = new LoadingDialog(activity);
						probar.setLoadText(R.string.com_pud_uploading);
						probar.show();
						// initUser runs before MobileUser.getInstance(), so the userId sent is the
						// one read after that call.
						UserUtil.initUser();
						MobileUser mobileUser = MobileUser.getInstance();
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("userId", mobileUser.id + "");
						params.put("id", question.id + "");
						// An unset is_public of 0 is sent as 1, while any other value passes
						// through, e.g. 0 gives "1" and 2 gives "2".
						int isPublic = question.is_public == 0 ? 1 : question.is_public;
						params.put("is_public", isPublic + "");
						Log.d(tag, " params is :" + params.toString());
						// Method code 1 to Questions/delete; the body is parsed by Gson into
						// JsonHolder<String> through the anonymous TypeToken, which keeps the
						// generic type at runtime.
						GsonRequest<JsonHolder<String>> ugr = new GsonRequest<JsonHolder<String>>(1,
								"http://api.service.example:81/v31/Questions/delete", new TypeToken<JsonHolder<String>>() {
								}, new Response.Listener<JsonHolder<String>>() {
									@Override
									public void onResponse(JsonHolder<String> response) {
										probar.dismiss();
										Log.d(tag, " http response :" + response);

										// Only state 200 counts as success; any other state is
										// treated as a server-side refusal even though the HTTP
										// call itself succeeded.
										if (response.state == 200) {
											ToastFactory.toast(activity, R.string.com_del_success, "success");
											// The static FaqHome.questions list is replaced with a
											// new empty list before the caller's tag is passed to
											// BaseApp.exitActivity.
											FaqHome.questions = new ArrayList<Question>();
											BaseApp.exitActivity(tag);
										} else {
											String s = "";
											// The server's msg is shown when present; an empty msg
											// falls back to the generic delete-failed string.
											if (StringUtil.empty(response.msg)) {
												s = activity.getString(R.string.com_del_failed);
											} else {
												s = response.msg;
											}
											ToastFactory.toast(activity, s, "error");
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										probar.dismiss();
										// Transport errors never show the server message, only the
										// generic delete-failed string.
										ToastFactory.toast(activity, R.string.com_del_failed, "error");
									}
								}, params);
						// Caching is turned off so a repeated delete always reaches the server
						// instead of reusing a stored response.
						ugr.setShouldCache(false);
						AHttp.getRequestQueue().add(ugr);
					}
				});
		Dialog dialog = builder.create();
		// Not cancelable, so back or an outside touch cannot close it; only the two buttons end
		// the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * 删除私有消息
	 * 
	 * @param activity
	 *            当前activity
	 * @param question
	 *            问题
	 */
	public static void delPrivateMsg(final Activity activity, final Question question, final String tag) {
		// Same confirm, load and response flow as delQuestionDialog, with the same id and
		// is_public parameters, but sent to Questions/deleteMessage.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del).setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final LoadingDialog probar = new LoadingDialog(activity);
						probar.setLoadText(R.string.com_pud_uploading);
						probar.show();
						UserUtil.initUser();
						MobileUser mobileUser = MobileUser.getInstance();
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("userId", mobileUser.id + "");
						params.put("id", question.id + "");
						int isPublic = question.is_public == 0 ? 1 : question.is_public;
						params.put("is_public", isPublic + "");
						Log.d(tag, " params is :" + params.toString());
						GsonRequest<JsonHolder<String>> ugr = new GsonRequest<JsonHolder<String>>(1,
								"http://api.service.example:81/v31/Questions/deleteMessage",  new TypeToken<JsonHolder<String>>() {
								}, new Response.Listener<JsonHolder<String>>() {
									@Override
									public void onResponse(JsonHolder<String> response) {
										probar.dismiss();
										Log.d(tag, " http response :" + response);

										if (response.state == 200) {
											ToastFactory.toast(activity, R.string.com_del_success, "success");
											// As with question deletes, success empties
											// FaqHome.questions and then hands the tag to
											// BaseApp.exitActivity.
											FaqHome.questions = new ArrayList<Question>();
											BaseApp.exitActivity(tag);
										} else {
											String s = "";
											if (StringUtil.empty(response.msg)) {
												s = activity.getString(R.string.com_del_failed);
											} else {
												s = response.msg;
											}
											ToastFactory.toast(activity, s, "error");
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										probar.dismiss();
										ToastFactory.toast(activity, R.string.com_del_failed, "error");
									}
								}, params);
						ugr.setShouldCache(false);
						AHttp.getRequestQueue().add(ugr);
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Called on success with the list index given to delAnswerDialog, so the caller can remove
	 * that row itself.
	 */
	public static interface OnDelAnswerSuccessListener {
		public void delSuccess(int index);
	}

	/**
	 * 删除回答提示框
	 * 
	 * @param activity
	 *            当前activity
	 * @param aid
	 *            回答ID
	 * @param qtype
	 *            question isPublic
	 * @param index
	 *            list索引位置
	 * @param onDelAnswerSuccess
	 *            删除成功后回调
	 */
	public static void delAnswerDialog(final Activity activity, final int aid, final int qtype, final int index, final String tag, final OnDelAnswerSuccessListener onDelAnswerSuccess) {
		// Unlike the question deletes, the answer id and the owning question's is_public come in
		// as plain ints, and success goes to the listener rather than to BaseApp.exitActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del_answer).setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						final LoadingDialog probar = new LoadingDialog(activity);
						probar.setLoadText(R.string.com_pud_uploading);
						probar.show();
						UserUtil.initUser();
						MobileUser mobileUser = MobileUser.getInstance();
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("userId", mobileUser.id + "");
						params.put("id", aid + "");
						// Same mapping as for questions: qtype 0 becomes 1, other values are sent
						// unchanged.
						int isPublic = qtype == 0 ? 1 : qtype;
						params.put("is_public", isPublic + "");
						Log.d(tag, " params is :" + params.toString());
						GsonRequest<JsonHolder<String>> ugr = new GsonRequest<JsonHolder<String>>(1,
								"http://api.service.example:81/v31/Answer/delete",
								new TypeToken<JsonHolder<String>>() {
						}, new Response.Listener<JsonHolder<String>>() {
									@Override
									public void onResponse(JsonHolder<String> response) {
										probar.dismiss();
										Log.d(tag, " http response :" + response);

										if (response.state == 200) {
											ToastFactory.toast(activity, R.string.com_del_success, "success");
											// onDelAnswerSuccess is called without a null check,
											// so callers must always supply a listener.
											onDelAnswerSuccess.delSuccess(index);
										} else {
											String s = "";
											if (StringUtil.empty(response.msg)) {
												s = activity.getString(R.string.com_del_failed);
											} else {
												s = response.msg;
											}
											ToastFactory.toast(activity, s, "error");
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										probar.dismiss();
										ToastFactory.toast(activity, R.string.com_del_failed, "error");
									}
								}, params);
						ugr.setShouldCache(false);
						AHttp.getRequestQueue().add(ugr);
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 标记问题为已读
	 * 
	 * @param question
	 */
	public static void doMarkedQuestion(final Question question) {
		HashMap<String, String> params = AHttpParams.getInstance();
		// The push record id goes in "id" and the question's own id in "questionId"; both are
		// needed to mark the right notification.
		params.put("id", question.pushId + "");
		params.put("questionId", question.id + "");
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		int isPublic = question.is_public == 0 ? 1 : question.is_public;
		params.put("is_public", isPublic + "");
		Log.d(TAG, " 标记问题已读参数:" + params.toString());
		// Fire-and-forget: the string reply is only logged and nothing is shown to the user.
		AStringRequest asr = new AStringRequest(1, "http://api.service.example:81/v31/Message/ReadNew", new Response.Listener<String>() {
			@Override
			public void onResponse(String t) {
				Log.d(TAG, " 标记问题返回数据:" + t);
			}
		}, new Response.ErrorListener() {

			// Failures are dropped silently, so a failed mark leaves no trace in the UI or the
			// log.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		asr.setShouldCache(false);
		AHttp.getRequestQueue().add(asr);
	}

	/**
	 * 提交问题 PUD
	 * 
	 * @param context
	 * @param params
	 * @param pgb
	 */
	public static void postQuestion(final Context context, HashMap<String, String> params, Response.Listener<JsonHolder<String>> listener, final LoadingDialog pgb) {
		// Success handling, including any dismissal of pgb and any check of the state field, is
		// left to the caller's listener; this helper only reacts to transport errors.
		GsonRequest<JsonHolder<String>> getDataResponse = new GsonRequest<JsonHolder<String>>(1, "http://api.service.example:81/v31/Questions/iPhoneAsk",
				new TypeToken<JsonHolder<String>>() {
				}, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// pgb may be null, in which case only the failure toast is shown.
						if (pgb != null) {
							pgb.dismiss();
						}
						ToastFactory.toast(context, "发布失败", "error");
					}
				}, params);
		Log.i(TAG, "---------tag:" + "PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * 提交照片 PUD
	 * 
	 * @param context
	 * @param params
	 * @param pgb
	 */
	public static void postPhoto(final Context context, HashMap<String, String> params, Response.Listener<JsonHolder<String>> listener, final LoadingDialog pgb) {
		// Same contract as postQuestion, sent to Snapshot/Add instead.
		GsonRequest<JsonHolder<String>> getDataResponse = new GsonRequest<JsonHolder<String>>(1, "http://api.service.example:81/v31/Snapshot/Add",
				new TypeToken<JsonHolder<String>>() {
				}, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (pgb != null) {
							pgb.dismiss();
						}
						ToastFactory.toast(context, "发布失败", "error");
					}
				}, params);
		Log.i(TAG, "---------tag:" + "PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	

	/**
	 * 举报不文明内容
	 * 
	 * @param params
	 */
	public static void reportRubbishMsg(HashMap<String, String> params) {
		Log.e(TAG, "----举报参数---：" + params.toString());
		// Posts the caller's params unchanged to Questions/Accusation; the success toast uses
		// BaseApp.mApp, so no Activity is required.
		GsonRequest<JsonHolder<String>> getDataResponse = new GsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v31/Questions/Accusation",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.e(TAG, "-----举报----");
						// A null body or any state other than 200 produces no toast at all.
						if (response != null && response.state == 200) {
							ToastFactory.toast(BaseApp.mApp, "举报成功", "success");
						}
					}
				}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 检查单个图片是否存在
	 */
	public static boolean isSingleImageExist(ArrayList<ImageInfoModel> pics) {
		// Only the first entry is checked: a null or empty list, or a first picture with an empty
		// pic_url, counts as no image.
		if (pics == null || pics.size() <= 0 || StringUtil.empty(pics.get(0).pic_url)) {
			return false;
		}
		return true;
	}

	/**
	 * 获取单个图片url
	 */
	public static String getSingleImageUrl(ArrayList<ImageInfoModel> pics) {
		// Returns "" rather than null when there is no usable first image, so callers can use the
		// result directly.
		return isSingleImageExist(pics) ? pics.get(0).pic_url : "";
	}

	public static boolean isForbited(String curState) {
		// True for any value other than exactly "1", including null, e.g. "0" or "2" both return
		// true.
		return !"1".equals(curState);
	}

	/**
	 * 获取问题状态，未设置时默认为1
	 * 
	 * @param question
	 * @return
	 */
	public static int getQuestionState(Question question) {
		// A null question or an unset is_public of 0 both give 1; any other value is returned as
		// is, e.g. 2 stays 2.
		if (question == null || question.is_public == 0) {
			return 1;
		}
		return question.is_public;
	}
	
	
	
	
}
