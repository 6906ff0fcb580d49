/*
 * Asks the user to confirm, then sends delete requests for questions, private messages,
 * repair-order questions and answers. It also sends one-way requests that mark a question read,
 * post a question or photo, report a message and block a member. Each network method fills a map
 * from AHttpParams.getInstance(), builds a request with method code 1 and caching turned off, and
 * adds it to AHttp's request queue. Listeners then dismiss the LoadingDialog and show a toast. The
 * question deletes share state with the rest of the app by replacing the static FaqHome.questions
 * with an empty list and calling BaseApp.exitActivity.
 */
package com.fm1031.app.activity.faq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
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
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AStringRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqHelper {

	
	/**
	 * Log tag used by the methods that have no caller-supplied tag: doMarkedQuestion,
	 * postQuestion, postPhoto, reportRubbishMsg and maskMember.
	 */
	public static final String TAG = "FaqHelper";

	/**
	 * Callback for delAnswerDialog; delSuccess receives the index argument passed to
	 * delAnswerDialog, unchanged, and only after the server answers with state 200.
	 */
	public static interface OnDelAnswerSuccessListener {

		void delSuccess(int curIndex);

	}

	// 公共问题
	public final static int PUB_QUSTION = 1;
	// 私有问题
	public final static int PRIVATE_QUSTION = 2;

	/**
	 * 删除私有问题
	 */
	public static void delPrivateMsg(final Activity activity, final Question q, final String tag) {
		// The dialog puts cancel on the positive button and the delete action on the negative
		// button, labeled dialog_ok; whoever swaps these must also swap the labels.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							// Runs only after the user confirms; the loading dialog shown here
							// stays up until one of the two request listeners dismisses it.
							public void onClick(DialogInterface dialog, int id) {

								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								// initUser runs before MobileUser.getInstance() in every method
								// here that reads the user id, so keep that order.
								UserUtil.initUser();
								MobileUser mobile = MobileUser.getInstance();

								HashMap<String, String> params = AHttpParams.getInstance();
								params.put("userId", mobile.id + "");
								params.put("id", q.id + "");
								// A stored is_public of 0 is sent as 1, the PUB_QUSTION value; any
								// other value, for example 2, is sent as it is.
								params.put("is_public", q.is_public == 0 ? 1+"":q.is_public+"");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										"http://api.service.example:81/v33/Questions/deleteMessage",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {

											@Override
											public void onResponse(JsonHolder<String> resp) {
												probar.dismiss();
												Log.d(tag, " http response :" + resp);
												// Only state 200 counts as success; any other state
												// shows the server's msg, or com_del_failed when msg
												// is empty.
												if (resp.state == 200) {
													ToastFactory.toast(activity,
															R.string.com_del_success,
															"success");
													// Replaces the shared static question list with a
													// new empty one rather than removing the single
													// item, so every holder of FaqHome.questions now
													// sees no questions.
													FaqHome.questions = new ArrayList<Question>();
													// The same tag used for logging is passed to
													// BaseApp.exitActivity, so callers must pass the tag
													// that exitActivity expects.
													BaseApp.exitActivity(tag);
												} else {
													String msg = StringUtil
															.empty(resp.msg) ? activity
															.getString(R.string.com_del_failed)
															: resp.msg;
													ToastFactory.toast(
															activity,
															msg,
															"error");
												}
											}

										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

												// A network failure dismisses the loader and shows
												// only the generic failure text; the error details
												// are not logged.
												probar.dismiss();
												ToastFactory.toast(activity,
														R.string.com_del_failed, "error");
											}
										}, params);
								ugr.setShouldCache(false);
								AHttp.getRequestQueue().add(ugr);
							}
						});

		Dialog dialog = builder.create();
		// With cancelable set to false, back and outside taps do nothing, so the user must pick
		// one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 删除维修私有消息
	 */
	public static void delMaintainFixMsg(final Activity activity, final Question q, final String tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								UserUtil.initUser();
								// The singleton is fetched but not used, and this request carries
								// no userId, unlike the other deletes; only id and is_public are
								// sent.
								MobileUser.getInstance();

								HashMap<String, String> params = AHttpParams.getInstance();
								params.put("id", q.id + "");
								params.put("is_public", q.is_public == 0 ? 1+"":q.is_public+"");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										"http://api.service.example:81/v33/BusinessOrder/DeleteQuestion",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {

											@Override
											public void onResponse(JsonHolder<String> resp) {
												probar.dismiss();
												Log.d(tag, " http response :" + resp);
												if (resp.state == 200) {
													ToastFactory.toast(activity,
															R.string.com_del_success,
															"success");
													// Success handling is the same as in delPrivateMsg:
													// it clears the shared question list and exits
													// through the tag.
													FaqHome.questions = new ArrayList<Question>();
													BaseApp.exitActivity(tag);
												} else {
													String msg = StringUtil
															.empty(resp.msg) ? activity
															.getString(R.string.com_del_failed)
															: resp.msg;
													ToastFactory.toast(
															activity,
															msg,
															"error");
												}
											}

										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

												probar.dismiss();
												ToastFactory.toast(activity,
														R.string.com_del_failed, "error");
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
	 * 删除当前问题
	 */
	public static void delQuestionDialog(final Activity activity, final Question q, final String tag) {

		// Same confirm-then-delete flow as delPrivateMsg, but it posts to the Questions/delete
		// endpoint with the same userId, id and is_public parameters.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								UserUtil.initUser();
								MobileUser mobile = MobileUser.getInstance();

								HashMap<String, String> params = AHttpParams.getInstance();
								params.put("userId", mobile.id + "");
								params.put("id", q.id + "");
								params.put("is_public", q.is_public == 0 ? 1+"":q.is_public+"");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										"http://api.service.example:81/v33/Questions/delete",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {

											@Override
											public void onResponse(JsonHolder<String> resp) {
												probar.dismiss();
												Log.d(tag, " http response :" + resp);
												if (resp.state == 200) {
													ToastFactory.toast(activity,
															R.string.com_del_success,
															"success");
													FaqHome.questions = new ArrayList<Question>();
													BaseApp.exitActivity(tag);
												} else {
													String msg = StringUtil
															.empty(resp.msg) ? activity
															.getString(R.string.com_del_failed)
															: resp.msg;
													ToastFactory.toast(
															activity,
															msg,
															"error");
												}
											}

										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

												probar.dismiss();
												ToastFactory.toast(activity,
														R.string.com_del_failed, "error");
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
	 * 删除问题的当前答案
	 */
	public static void delAnswerDialog(final Activity activity, final int aid, final int qtype,
			final int index, final String tag,
			final OnDelAnswerSuccessListener onDelAnswerSuccess) {

		// Uses the answer-specific confirmation text. Here id is the answer id aid, and qtype
		// takes the place of a question's is_public in the same 0-to-1 mapping.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.com_confirm_del_answer)
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								final LoadingDialog probar = new LoadingDialog(
										activity);
								probar.setLoadText(R.string.com_pud_uploading);
								probar.show();

								UserUtil.initUser();
								MobileUser mobile = MobileUser.getInstance();

								HashMap<String, String> params = AHttpParams.getInstance();
								params.put("userId", mobile.id + "");
								params.put("id", aid + "");
								// For example, qtype 0 is sent as "1" and qtype 2 as "2".
								params.put("is_public", qtype == 0 ? 1+"":qtype+"");
								Log.d(tag, " params is :" + params.toString());

								NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
										1,
										"http://api.service.example:81/v33/Answer/delete",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {

											@Override
											public void onResponse(JsonHolder<String> resp) {
												probar.dismiss();
												Log.d(tag, " http response :" + resp);
												if (resp.state == 200) {
													ToastFactory.toast(activity,
															R.string.com_del_success,
															"success");
													// Unlike the question deletes, this does not touch
													// FaqHome.questions or exit; the caller updates its
													// own list through the listener. The listener must
													// be non-null, because it is called without a check.
													onDelAnswerSuccess.delSuccess(index);
												} else {
													String msg = StringUtil
															.empty(resp.msg) ? activity
															.getString(R.string.com_del_failed)
															: resp.msg;
													ToastFactory.toast(
															activity,
															msg,
															"error");
												}
											}

										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {

												probar.dismiss();
												ToastFactory.toast(activity,
														R.string.com_del_failed, "error");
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
	 * 标记问题已读
	 */
	public static void doMarkedQuestion(Question qInfo) {
		// 标记已读
		
		HashMap<String, String> params = AHttpParams.getInstance();
		// id carries the question's pushId and questionId carries the question's own id, so both
		// must be set on qInfo before calling.
		params.put("id", qInfo.pushId + "");
		params.put("questionId", qInfo.id + "");
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("is_public", qInfo.is_public == 0 ? 1+"":qInfo.is_public+"");
		Log.d(TAG, " 标记问题已读参数:"+ params.toString());
		
		// Fire-and-forget: the raw string reply is only logged and errors are ignored, so a failed
		// mark gives the user no sign.
		AStringRequest asr = new AStringRequest(1,
				"http://api.service.example:81/v33/Message/ReadNew",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.d(TAG, " 标记问题返回数据:"+arg0);
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, params);
		
		asr.setShouldCache(false);
		AHttp.getRequestQueue().add(asr);
	}
	
	/**
	 * 发布问题
	 */
	public static void postQuestion(final Context aContext,
			HashMap<String, String> params,
			Response.Listener<JsonHolder<String>> listener, final LoadingDialog probar) {
		
		// The caller supplies params and the success listener; that listener is responsible for
		// dismissing probar on success, since only the error path here dismisses it.
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/Questions/iPhoneAsk",
				new TypeToken<JsonHolder<String>>() {
				}, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// probar may be null, and it is checked before dismissing.
						if (probar != null) probar.dismiss();
						ToastFactory.toast(aContext, "发布失败","error");
					}

				}, params);

		Log.i(TAG, "---------tag:PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	/**
	 * 举报垃圾消息
	 */
	public static void reportRubbishMsg(HashMap<String, String> params) {
		Log.e(TAG, "----举报参数---："+params.toString());
		
		// The error listener is null, so failures give no feedback; the toast uses BaseApp.mApp
		// because no Activity is passed in.
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/Questions/Accusation",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.e(TAG, "-----举报----");
						// The response is null-checked here, and only state 200 shows the success
						// toast; other states are silent.
						if(response != null && response.state == 200){
							ToastFactory.toast(BaseApp.mApp, "举报成功", "success");
						}
						
						}
					}
					, null, params);

		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
		
	}
	
	/**
	 * 检查单一图片是否为可用
	 */
	public static boolean isSingleImageExist(ArrayList<ImageInfoModel> pics) {
		// True only for a non-null, non-empty list whose first image has a non-empty pic_url;
		// later images are never checked.
		return pics != null && pics.size() > 0 && !StringUtil.empty(pics.get(0).pic_url);
	}
	
	public static String getSingleImageUrl(ArrayList<ImageInfoModel> pics){
		// Returns "" instead of null when there is no usable first image, so callers can pass the
		// result on without a null check.
		return isSingleImageExist(pics) ? pics.get(0).pic_url : "";
	}
	
	/**
	 * Returns false only for exactly "1"; null, "0" or any other string counts as forbidden.
	 */
	public static boolean isForbited(String curState) {
		if("1".equals(curState)) return false;
		return true;
	}
	/**
	 * Same normalization as the request parameters: a null question or is_public of 0 gives 1, and
	 * for example 2 stays 2.
	 */
	public static int getQuestionState(Question question){
		if(question != null && question.is_public != 0){
			return question.is_public;
		}else{
			return 1;
		}
	}

	/**
	 * Identical to postQuestion except for the Snapshot/Add endpoint; it even logs the same
	 * PubQuestion tag line.
	 */
	public static void postPhoto(final Context aContext, HashMap<String, String> params,
			Response.Listener<JsonHolder<String>> listener, final LoadingDialog probar) {
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/Snapshot/Add",
				new TypeToken<JsonHolder<String>>() {
				}, listener, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (probar != null) probar.dismiss();
						ToastFactory.toast(aContext, "发布失败","error");
					}

				}, params);

		Log.i(TAG, "---------tag:PubQuestion");
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 请求屏蔽某人
	 * @param curMemId  屏蔽人的id
	 * @param aimId   被屏蔽人的id
	 */
	public static void maskMember(int curMemId, final int aimId) {
		// The blocker comes from the caller rather than from MobileUser, so callers must pass the
		// current member's id themselves.
		HashMap<String, String> params = AHttpParams.getInstance();
		// userId 屏蔽者id
		// blackId  被屏蔽者id
		params.put("userId", curMemId+"");
		params.put("blackId", aimId+"");
		
		Log.d(TAG, "请求屏蔽某人params is :"+params.toString());
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/BlackList/Add",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> result) {
						// Logs the result with the request's params label; there is no null check
						// on result and no error listener, so failures are not reported.
						Log.d(TAG, "请求屏蔽某人params is :"+result.toString());
					}
					
				}, null, params);

		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	

}
