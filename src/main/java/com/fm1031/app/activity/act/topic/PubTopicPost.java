/*
 * Screen for writing a post under a topic: the user types text with an optional emotion panel,
 * attaches up to MAX_IMGSIZE local images and an address, then submits. imageList backs the grid
 * adapter and holds the real images (id 1) plus, while not full, a trailing add item whose id is
 * 0; setImageListForShow re-appends that item after each change. The draft text is mirrored to
 * ACache on every edit and restored on entry. Submitting runs filter, uploads the image paths
 * through mImageUploader, and then doPost sends the text, uploaded pictures, street and topic id,
 * returning is_post_success on success.
 */
package com.fm1031.app.activity.act.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.telbefen.app.im.view.EmotionView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.SelectMyAdrress;
import com.fm1031.app.adapter.LocalImageAdapter;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.upload.ImageUploader;
import com.fm1031.app.util.upload.UploadImageHelper;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户发布帖子
 */
public class PubTopicPost extends APubActivity implements View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener {

	public static final String TAG = PubTopicPost.class.getSimpleName();

	/**
	 * Shown while the keyboard is in use; tapping it swaps to emotionKeyBtn and opens the emotion
	 * panel.
	 */
	@ViewInject(click = "btnClick", id = R.id.pq_emotion_ib)
	Button emotionBtn;
	@ViewInject(click = "btnClick", id = R.id.pq_key_ib)
	Button emotionKeyBtn;
	@ViewInject(id = R.id.aqv_msg_et)
	EmotionEditText contentEt;
	@ViewInject(click = "btnClick", id = R.id.aq_my_address_tv)
	TextView getMyAdressBtn;
	// 最大上传图片数
	public static final int MAX_IMGSIZE = 9;
	/**
	 * Request code handled in onActivityResult by clearing imageList and replacing it with the
	 * returned selectedList.
	 */
	public static final int REQUEST_REMOVE = 4;
	private LocalImageAdapter mAdapter;
	@ViewInject(id = R.id.aqv_pics_gv)
	NoScrollGridView gridView;
	/**
	 * gridView的图片数据
	 */
	private LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();
	/**
	 * Topic id from the topic_id extra; it is sent as broadcastId and kept across recreation
	 * through onSaveInstanceState.
	 */
	private String tid;
	/**
	 * Text passed in with the content_str extra; initUi puts it into contentEt when it is not
	 * empty.
	 */
	private String content;

	private HashMap<String, Integer> uNameTags = new HashMap<String, Integer>();
	private ImageUploader mImageUploader = new ImageUploader(TAG);
	/**
	 * Set by the upload callback only when at least one image uploaded, otherwise it stays null;
	 * doPost sends it as the pic JSON.
	 */
	private ArrayList<ImageInfoModel> uploadList;
	@ViewInject(id = R.id.chat_eiv_inputview)
	EmotionView mInputView;
	// 地图解码
	private GeocodeSearch geocoderSearch;
	/**
	 * Request code for SelectMyAdrress; its address result replaces the label in getMyAdressBtn.
	 */
	public static final int SELECT_ADDRESS_REQUEST_CODE = 848;

	/**
	 * Draft store whose tmp_question_cache key holds the current text; it is written on each edit
	 * and cleared after a successful post.
	 */
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.e(TAG, "----onCreate----");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v_post_topic);

		// 恢复数据
		resumeData(savedInstanceState);

	}



	@Override
	public void initUi() {
		super.initUi();

		 if (!StringUtil.empty(content)) {
		 contentEt.setText(content);
		 }
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();

		// Created here because getAddress in initData and setOnGeocodeSearchListener in
		// initListener both use it.
		geocoderSearch = new GeocodeSearch(this);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		tid = getIntent().getStringExtra("topic_id");
		// The snapshot image and content extras are read only when a topic id was given.
		if (!StringUtil.emptyAll(tid)) {

			// 帖子话题下添加的图片
			String path = getIntent().getStringExtra("snapshot_img_path");
			// 发帖出入的文本内容保存判断
			content = getIntent().getStringExtra("content_str");

			if (!StringUtil.empty(path)) {

				File f = new File(path);
				// A missing file is skipped, so the grid starts empty and setImageListForShow adds
				// only the add item.
				if (f.exists()) {
					ImageInfo m = new ImageInfo();
					// Id 1 marks a real image; id 0 is reserved for the trailing add item that the
					// list checks look for.
					m.setId(1);
					m.setData(path);
					imageList.add(m);
				}
			}
		}
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText(R.string.new_title);
		// Submission stays disabled until the text watcher sees at least 10 characters or a cached
		// draft is restored.
		ViewUtils.setNavRightBtnUnable(navRightBtn);



		initEditTextView();
		getAddress();

		gridView.setNumColumns(ScreenUtil.getGalleryColumns());
		// The adapter is given imageList itself, so later changes to the list show up after
		// notifyDataSetChanged.
		mAdapter = new LocalImageAdapter(this, R.layout.faq_gv_item_three, imageList, MAX_IMGSIZE);
	}

	/**
	 * 处理键盘与表情切换
	 */
	private void initEditTextView() {

		mCache = ACache.get(this);

		// A non-empty cached draft is restored and enables submission without the 10-character
		// check.
		if (!StringUtil.emptyAll(mCache.getAsString("tmp_question_cache"))) {

			contentEt.setText(mCache.getAsString("tmp_question_cache"));
			// 光标设置到输入的最后
			ViewUtils.putCursorAfterLastSymbol(contentEt);
			ViewUtils.setNavRightBtnAble(navRightBtn);
		}

		mInputView.setEditText(this, contentEt);

		// Attached after the draft is restored, so the setText above triggers no cache write or
		// button update.
		contentEt.addTextChangedListener(new MyTextWatch());
	}

	/**
	 * 恢复在拍照
	 * 
	 * @param savedInstanceState
	 */
	private void resumeData(Bundle savedInstanceState) {

		/**
		 * 防止activity被系统回收 拍照后返回
		 */
		if (savedInstanceState != null) {
			Log.e(TAG, "----savedInstanceState != null----");
			// The static imgFileName must come back because request 1 in onActivityResult builds
			// the new image from it.
			LocalImageAdapter.imgFileName = savedInstanceState.getString("img_path");
			mAdapter.choosableCount = savedInstanceState.getInt("choosableCount");

			// The saved list may already end with the add item; setImageListForShow appends one
			// only when the last id is not 0.
			List<ImageInfo> list = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");

			if (list != null && list.size() > 0) {
				reSetImageList(list);
				// 在恢复之前，一处之中的时候会把最后一个item_add移出来
				setImageListForShow();
			}

			tid = savedInstanceState.getString("tid");
		}

		Log.e(TAG, "---setAdapter---");
		this.gridView.setAdapter(mAdapter);

		// With an empty list this appends the add item, giving a single add cell on a fresh start.
		setImageListForShow();

	}

	/**
	 * 设置最后一个Item_add
	 */
	private void setImageListForShow() {

		// Example: 3 real images give size 3 and a last id of 1, so the add item is appended (size
		// 4). With 9 images, or with the add item already last, nothing changes.
		if (imageList.size() == 0 || (imageList.size() < MAX_IMGSIZE && imageList.get(imageList.size() - 1).getId() != 0)) {
			imageList.add(mAdapter.imageAdd);
		}

	}

	/**
	 * 数据恢复，需要重新设置资源列表，来显示出拍照后的图片
	 * 
	 * @param list
	 */
	private void reSetImageList(List<ImageInfo> list) {

		imageList.clear();
		imageList.addAll(list);

	}

	@Override
	public void initListener() {
		super.initListener();

		/**
		 * 地址解码监听
		 */
		geocoderSearch.setOnGeocodeSearchListener(this);

		contentEt.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int i = v.getId();
		// Touching the text field switches the button back to emotion mode and hides the panel.
		// Returning false lets the EditText still handle the touch itself.
		if (i == R.id.aqv_msg_et) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();

		}
		return false;
	}

	@Override
	protected void rightBtnClick(View v) {
		Log.e(TAG, "--------执行点击---------");
		if (filter()) {
				postDataPgb.show();
				ViewUtils.setKeyboardVisible(contentEt, false);
				mInputView.setVisibility(View.GONE);
			// Upload runs only when the first entry is a real image; a list holding just the add
			// item goes straight to doPost.
			if (imageList != null && imageList.size() > 0 && imageList.getFirst().getId() != 0) {
				// 未满时最后一项是添加按钮，不上传
				int len = imageList.size();
				// A trailing add item (id 0) is dropped from the upload;
				// at 9 images all 9 are real, e.g. 4 entries upload 3 paths.
				if (imageList.getLast().getId() == 0)
					--len;
				String s[] = new String[len];
				for (int i = 0; i < s.length; i++) {
					s[i] = imageList.get(i).getData();
				}

				// doPost is called from the callback even when some or all uploads fail; in that
				// case uploadList keeps its previous value.
				mImageUploader.uploadArray(s, UploadImageHelper.Type.INTERACT, new UploadImageHelper.UploadArrayListener() {

					@Override
					public void onUploadComplete(ImageInfoModel[] result, String[] errPath) {
						Log.d(TAG, "upload images complete");
						if (result != null && result.length != 0) {
							uploadList = new ArrayList<ImageInfoModel>(result.length);
							Collections.addAll(uploadList, result);
						}

						doPost();
					}
				});
			} else {
				doPost();
			}
		}
	}

	@Override
	public void btnClick(View v) {
		if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			 contentEt.requestFocus();
			// Hides the soft keyboard before the emotion panel is made visible.
			ViewUtils.setKeyboardVisible(mInputView, false);
			if (!mInputView.isShown()) {
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == emotionKeyBtn) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			 showKeyBoard();
		} else if (v == getMyAdressBtn) {
			Intent intent = new Intent(this, SelectMyAdrress.class);
			startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 显示键盘 关闭表情面板
	 */
	protected void showKeyBoard() {

		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		ViewUtils.showKeyboard(contentEt);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emotion panel and consumes the key; with the panel closed, the
		// screen finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mInputView.isShown()) {
					mInputView.setVisibility(View.GONE);
					return true;
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 当被系统回收，或者app在后台时调用
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "------onSaveInstanceState-----");

		// Saved only when the list is non-empty; the list is stored with its add item, which
		// resumeData accounts for.
		if (imageList != null && imageList.size() > 0) {
			outState.putInt("choosableCount", mAdapter.getChoosableCount());
			outState.putSerializable("imageList", imageList);
			outState.putString("img_path", LocalImageAdapter.imgFileName);

		}

		if (!StringUtil.emptyAll(tid)) {
			outState.putString("tid", tid);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * 拍摄，选择相册回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e(TAG, "onActivityResult");
		if (resultCode != RESULT_OK) {// 此处的RESULT_OK是系统自定义得一个常量
			Log.e(TAG, "return");
		} else {

			switch (requestCode) {
			// Request 1 adds the single file named by LocalImageAdapter.imgFileName. The add item
			// is removed first and re-appended by setImageListForShow, so the new image lands
			// before it, and choosableCount drops by one.
			case 1:
				Log.i(TAG, "mAdataper" + mAdapter.getCount());

				ImageInfo imageInfo = null;

				if (!StringUtil.empty(LocalImageAdapter.imgFileName)) {
					imageInfo = new ImageInfo();
					imageInfo.setId(1);
					imageInfo.setData(LocalImageAdapter.imgFileName);
				} else
					Log.e(TAG, "-------------aaaa--------");
				Log.e(TAG, "imageInfo:" + imageInfo);

				Log.e(TAG, "path:" + mAdapter.photoUri);
				if (imageInfo == null) {
					Log.i(TAG, "-------imageInfo------- null");
					return;
				}

				if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
					Log.i(TAG, "mAdataper------before-----remove" + mAdapter.getCount());
					imageList.removeLast();
				}
				imageList.add(imageInfo);
				mAdapter.choosableCount--;
				setImageListForShow();
				mAdapter.notifyDataSetChanged();

				break;

			// Request 0 removes the add item and appends the returned selectedList; the adapter
			// then recomputes choosableCount and the add item is re-appended.
			case 0:
				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
					return;
				}
				if (imageList.size() > 0 && imageList.getLast().getId() == 0)
					imageList.removeLast();
				updateForData(data);
				break;

			// Unlike request 0, the whole list is replaced, so the returned selectedList becomes
			// the full set of images.
			case REQUEST_REMOVE:
					imageList.clear();
					updateForData(data);
					break;
			case SELECT_ADDRESS_REQUEST_CODE:

				if(data != null && !StringUtil.empty(data.getStringExtra("address"))) {
					getMyAdressBtn.setText(data.getStringExtra("address"));
					// The icon shows the selected state only when the new text differs from the
					// default address label.
					if(isAddressAvailable()) {
						getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
					} else {
						getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon, 0, 0, 0);
					}
				}

				break;
			}
		}
	}

	private void updateForData(Intent data) {
		ArrayList<ImageInfo> list1 = null;
		// 获取返回的图片列表
		if (data != null) {
			// getExtras() is called without a null check, so a non-null result intent must carry
			// extras.
			list1 = (ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList");
		}

		Log.e(TAG, "imageList.size():" + imageList.size());
		if (list1 != null && list1.size() > 0) {
			imageList.addAll(list1);
		}
		mAdapter.setChoosableCount();
		Log.e(TAG, "choosableCount:" + mAdapter.getChoosableCount());
		setImageListForShow();
		mAdapter.notifyDataSetChanged();
	}

	public void getAddress() {

		LatLonPoint start = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));

		// Reverse geocodes the current location within a 200 m radius in AMap coordinates; the
		// answer arrives asynchronously in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(start, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		/**
		 * 逆编码成功
		 */
		if (rCode == 0) {

			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {

				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder address = new StringBuilder();

					address.append(regeocodeAddress.getDistrict()); // 城区 例如：(安阳)市区

					// Only the first road name is used because the loop breaks after one pass, so
					// the label reads district, then first road, then 附近.
					if (regeocodeAddress.getRoads().size() > 0) {
						for (RegeocodeRoad road : result.getRegeocodeAddress().getRoads()) {
							address.append(road.getName()); // 路 例如：(韩陵路)
							break;

						}
					}
					address.append("附近"); // 附近

					// The automatic address is applied only while no address is shown, so a choice
					// made in SelectMyAdrress is not overwritten by a late geocode result.
					if (!isAddressAvailable()) {
						getMyAdressBtn.setText(address.toString());
						getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * True when the label is non-empty and differs from the faq_pub_my_address_tag string, meaning
	 * an address has been set.
	 */
	private boolean isAddressAvailable() {
		return !StringUtil.empty(getMyAdressBtn.getText().toString()) &&
				!getString(R.string.faq_pub_my_address_tag).equals(getMyAdressBtn.getText().toString());
	}

	@Override
	public void doPost() {

		Log.d(TAG, "doPost");
		ViewUtils.setKeyboardVisible(contentEt, false); // 关闭软键盘
		postDataPgb.show();

		ParamBuilder builder = ParamBuilder.newInstance();
		// Pictures are sent only when the upload callback produced results.
		if(uploadList != null && uploadList.size() > 0) {
			builder.putJson("pic", uploadList);
		}
		if(isAddressAvailable()) {
			// Street is added only if an address is set and the location_is_open setting is true;
			// the setting defaults to true when absent.
			if(BaseApp.mApp.kv.getBoolean("location_is_open", true))
				builder.put("street", getMyAdressBtn.getText().toString());

		}

		builder.put("content", contentEt.getText().toString())
				.put("broadcastId", tid)
				.putUserId()
				.putToken()
				;

		// On success the draft cache is cleared and the caller receives RESULT_OK with
		// is_post_success. Status 604 goes to autoLogin, and other failures go to the JSON error
		// handler.
		RequestFactory.Topic.postTopic(builder.build())
				.requestAsync(new RequestCallback() {
					@Override
					public void onRequestComplete(DataHull datahull) {
						postDataPgb.dismiss();

						if (datahull.isRequestSuccess()) {
							ToastFactory.toast(PubTopicPost.this, "发布成功", "success");
							mCache.put("tmp_question_cache", "");

							Intent it = new Intent();
							it.putExtra("is_post_success", true);
							setResult(RESULT_OK, it);
							finish();
						} else {
							if(datahull.getStatus() == 604) {
								autoLogin();
							} else {
								ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
							}
						}
					}
				});
	}

	private void autoLogin() {
		LoadingDialog ld = new LoadingDialog(this);
		ld.setLoadText("正在重新登录...");
		ld.show();
		Log.d(TAG, "start auto login");

	}


	@Override
	public boolean filter() {

		boolean isOK = false;
		// Empty text shows the content-null toast. Otherwise the trimmed text must have a
		// StringUtil.strLength of at least 1, so whitespace-only input is refused.
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
		} else {

			String qString = contentEt.getText().toString();
			qString = qString.trim();// 去除首尾空字符

			int strLength = StringUtil.strLength(qString);
			if (strLength < 1) {
				ToastFactory.toast(PubTopicPost.this, "新建帖子不得少于10个字哦", "error");

			} else {
				isOK = true;
			}

		}
		return isOK;
	}

	@Override
	protected void onDestroy() {
		// Cancels uploads still running on this screen's uploader, which was created with TAG.
		mImageUploader.cancelAll();
		super.onDestroy();
	}

	class MyTextWatch implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Each edit saves the full text as the draft and re-evaluates the submit button.
			setNavPubBtnState(s.length());
			mCache.put("tmp_question_cache", s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		private void setNavPubBtnState(int strCount) {
			// s.length() counts characters, so 10 characters of any kind enable submission; 9
			// leaves the button disabled.
			if (strCount >= 10) {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		}

	}
}
