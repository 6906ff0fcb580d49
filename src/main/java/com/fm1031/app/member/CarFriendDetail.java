/*
 * Shows one car-club member's profile and, when it is the viewer's own profile, lets them replace
 * the background image. The member id comes from the "car_friend_id" extra, and doAction posts it
 * to the user-info endpoint. The reply is stored in carFriend and drives the header, the nav
 * button, both image grids and the role-specific rows. The background change is a chain of
 * activity results: the camera (request 1) or the gallery (request 2) leads to crop (request 0),
 * then compression, then an upload that reports back to mHandler, and finally doMyPost saves it.
 * The follow, unfollow and block actions post small requests and update the UI or finish the page
 * from their listeners.
 */
package com.fm1031.app.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alletor.im.sdk.ui.ConversationActivity;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.faq.circle.InfoAddCircleActivity;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarFriend;
import com.fm1031.app.model.RecentlyActivity;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.discover.activity.ActivityWeb;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.my.LoveCar;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.Response.ErrorListener;
import com.zm.telbefen.http.Response.Listener;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户信息页
 * 
 */
public class CarFriendDetail extends APubActivity implements OnClickListener {

	/**
	 * Used as the log tag and also passed to BaseApp.exitActivity when this page is closed or
	 * restarted.
	 */
	public static final String TAG = "CarFriendDetail";

	/**
	 * Snapshot of the logged-in user; several handlers re-read MobileUser.getInstance() before
	 * comparing ids, so they use the current value.
	 */
	MobileUser mobileUser = MobileUser.getInstance();

	private FrameLayout mainFl;

	private ProgressBar pb;
	private View topV;// top_v所在view
	private View bodyV;

	/**
	 * Read from the "car_friend_id" extra, defaulting to 0. It is sent as "userId" in the profile
	 * request, copied into carFriend.userId, and reused when the page restarts.
	 */
	private int myCarFriendId;// 车友id

	private TableLayout tableV;// table所在的view
	private RelativeLayout tableRL;// table_rl

	/**
	 * Backs the car photo grid's UrlCoverImageAdapter; it is filled once when the profile arrives.
	 */
	private ArrayList<ImageInfoModel> carImgs = new ArrayList<ImageInfoModel>();
	/**
	 * Backs RecentActAdapter; it is filled from carFriend.activity when the profile arrives.
	 */
	private ArrayList<RecentlyActivity> recentActImgs = new ArrayList<RecentlyActivity>();

	private UrlCoverImageAdapter adapter;

	private ImageView headImage;// 头像

	private TextView uName;// 用户名

	private MemberLevelView level;

	private ImageView infoBgIv;// 背景图片

	private TextView sendPersonalBtn;// 发私信

	private NoScrollGridView carPhoto;// 爱车图片

	/**
	 * Optional location text from the "address" extra; initData shows the position row only when
	 * it is non-blank.
	 */
	private String address;// 位置

	private NoScrollGridView recentActGv;// 最近参加活动

	private TextView circle;// 圈子名字

	private LinearLayout bottomViewHolder;
	private TextView blackListBtn;
	private View positionView;// 当前位置所在的行
	private View divider;

	// 语音介绍
	private LinearLayout audioLayout;// 语音所在布局
	private TextView audioTag;
	private TextView audioTime;// 语音时间
	private ImageView audio;// 语音图标

	private View recentActV;// 最近参加活动v
	private TextView recentActTag;// 最近参加活动tag
	private View recentActDv;// 最近参加活动分隔符
	private TextView actProbTag;// 参加活动概率tag
	private View actProbV;// 参加活动概率v
	private TextView actProbTv;// 参加活动概率
	private View actProbDv;// 参加活动的分隔符
	private TextView signatureTag;
	private TextView signature;
	private TextView carModleTag;
	private TextView carModle;
	private TextView carPhotoTag;
	private TextView curPositionTag;
	private TextView curPosition;
	private RecentActAdapter recentAdapter;
	/**
	 * Holds the cover image for a single getView call only, because it is never attached to the
	 * view as a tag.
	 */
	private class ViewHolder {
		ImageView coverIv;
	}

	/**
	 * Grid adapter for recently joined activities; each cell shows an activity cover and opens
	 * that activity's detail when tapped.
	 */
	class RecentActAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty list still reports one cell, so the grid shows a single blank placeholder;
			// for example, 0 activities give 1 cell and 3 give 3.
			return recentActImgs.size() == 0 ? 1 : recentActImgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns "" for the position equal to the list size, which is the placeholder index
			// when the list is empty.
			return position == recentActImgs.size() ? "" : recentActImgs
					.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh item view is inflated on every call and convertView is not reused, so each
			// returned cell starts from the layout's default image.
			View view = getLayoutInflater().inflate(
					R.layout.user_detail_act_item_v, null);
			ViewHolder itemHolder = new ViewHolder();
			itemHolder.coverIv = (ImageView) view.findViewById(R.id.image);
			
			// Covers and click handlers are bound only while there are at most four activities;
			// with five or more, every cell is left as the bare inflated layout.
			if (recentActImgs.size() <= 4) {
				if(position < recentActImgs.size())
				{
					final RecentlyActivity activity =recentActImgs.get(position); 
					// An empty pic_url skips the load, and the cell keeps the layout's default
					// image.
					if(!StringUtil.empty(activity.pic_url)) {
						Log.i(TAG, "pic_url:"+activity.pic_url);
						imageLoader.displayImage("http://media.carclub.example/get.php?id="
								+ activity.pic_url, itemHolder.coverIv, options,
								animateFirstListener);
					}
					
					itemHolder.coverIv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Checks the position against carFriend.activity, the same list that
							// recentActImgs was copied from, so the tap is ignored if that entry
							// is null.
							if(position < carFriend.activity.size() && carFriend.activity.get(position) !=null) {
								UserUtil.initUser();
								Intent it = new Intent();
								if(activity.status == 1 || activity.status ==2) {
									it.setClass(CarFriendDetail.this,RadioActivityDetail.class);
									it.putExtra("id", activity.id);
									it.putExtra("actStatus", activity.status);
								} else if(activity.status == 0) {
									it.setClass(CarFriendDetail.this, ActivityWeb.class);
									String tmpUrl = null;
									Log.i(TAG, "tmpUrl:"+tmpUrl);
									HashMap<String,String> params = AHttpParams.getInstance();
									params.put("id", activity.id+"");
									tmpUrl =UrlProduce.getUrl("http://api.carclub.example:81/v31/Activity/Album/", params);
									it.putExtra("title", "活动剪影");
									it.putExtra("todo", 5);
								   Log.e(TAG, "url is :"+tmpUrl);
									it.putExtra("cur_url", tmpUrl);
								}
								startActivity(it);
							}
						}
					});
				}
			}
			return view;
		}

	}

	/**
	 * Receives results on the main thread: 0 and 1 are edit outcomes, 2049 carries the uploaded
	 * ImageInfoModel from ImageHelper.uploadImage, and 2050 reports an upload failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastFactory.toast(CarFriendDetail.this, "修改失败", "error");
				// An empty path makes setHeadImgBg(String) do nothing, so the background shown
				// stays as it is.
				setHeadImgBg("");
				break;
			case 1:
				ToastFactory.toast(CarFriendDetail.this, "修改成功", "info");
				break;
			case 2049:
			{
				// Keeps the uploaded image model so that doMyPost can send it; the save request is
				// sent only when the server returned a pic_url.
				headImgBg = (ImageInfoModel) msg.obj;
				Log.i(TAG, headImgBg.toString());
				if(headImgBg.pic_url!=null) {
					doMyPost();
				}
				// Temporary camera, crop and compress files are cleared once the upload result has
				// been handled.
				ImageUtils.cleanTmpImage();
			}
				break;
			case 2050:
				ToastFactory.toast(CarFriendDetail.this, "图片上传失败,请重新上传", "info");
				setHeadImgBg("");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Uploaded background image model, set from message 2049 and serialized by doMyPost.
	 */
	private ImageInfoModel headImgBg;//背景图片 
	/**
	 * Camera output path, set by getCameraTempFile before the capture intent starts; orignUri is
	 * later handed to the crop step.
	 */
	String orignPath;//原图保存的path
	private File orignFile;//原图保存的File
	private Uri orignUri;//原图保存的Uri
	/** 裁剪后图片的路径 **/
	String cropPath;
	/** 选图进行裁剪后产生的文件 **/
	File cropFile;
	/**
	 * Crop output URI, matching cropPath and cropFile, all three set together by
	 * getUploadTempFile.
	 */
	private Uri cropUri;
	/** 对cropFile进行压缩后生成的图片路径 **/
	String compressPath;
	/** 对cropFile进行压缩后生成的图片 **/
	private File afterCropCompressFile;
	/**
	 * Shared image loader, used with options profile 2 and animation listener 1 for avatars,
	 * covers and backgrounds.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);

	/**
	 * Values of carFriend.is_friend: "0" means not followed and "1" means followed; they pick the
	 * follow or unfollow endpoint and the nav button label.
	 */
	public static final String NO_FRIEND = "0";
	public static final String IS_FRIEND = "1";
	private boolean isVisible;

	/**
	 * Request code for the car edit screen; any return with this code restarts the profile so the
	 * edits are reloaded.
	 */
	public static final int REQUEST_UPDATE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_car_friend_detail);
	}

	private static final int HAVE_CAR_IMG = 1;
	private static final int MAN_ICON = 1;

	/**
	 * Looks up every view in the layout and hides the nav button until the profile decides whether
	 * it reads edit, follow or unfollow.
	 */
	public void initUi() {
		super.initUi();
		bodyV = (View) findViewById(R.id.body_v);
		topV = (View) findViewById(R.id.top_v);
		navRightBtn.setSingleLine(true);
		float td = getResources().getDimension(R.dimen.top_nav_size);
		Log.i(TAG, "------尺寸大小----"+td);
		// Sets the size in raw pixels, because getDimension has already converted the dimen
		// resource to pixels.
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.top_nav_size));
		navRightBtn.setVisibility(View.GONE);

		mainFl = (FrameLayout) findViewById(R.id.main_id);
		pb = (ProgressBar) findViewById(R.id.qst_progress);
		infoBgIv = (ImageView) findViewById(R.id.info_bg_iv);
		tableRL = (RelativeLayout) findViewById(R.id.table_rl);
		tableV = (TableLayout) findViewById(R.id.table);

		headImage = (ImageView) findViewById(R.id.qdh_avatar_iv);
		uName = (TextView) findViewById(R.id.qdh_uname_tv);
		level = (MemberLevelView) findViewById(R.id.qdh_user_level_v);
		
		signatureTag = (TextView) findViewById(R.id.signature_tag_tv);
		signature = (TextView) findViewById(R.id.signature_content);
		circle = (TextView) findViewById(R.id.circle_content);
		
		carModleTag = (TextView) findViewById(R.id.mcfd_id_tag_tv);
		carModle = (TextView) findViewById(R.id.car_modle_content);
		carPhotoTag = (TextView) findViewById(R.id.mcfd_img_tag_tv);
		carPhoto = (NoScrollGridView) findViewById(R.id.lcv_img_gv);
		
		recentActDv = (View) findViewById(R.id.recently_take_act_dv);
		recentActV = (View) findViewById(R.id.recently_take_act_v);
		recentActTag = (TextView) findViewById(R.id.recently_take_act_tag_tv);
		recentActGv = (NoScrollGridView) findViewById(R.id.recently_take_act_gv);
		
		actProbDv = (View) findViewById(R.id.take_act_dv);
		actProbV = (View) findViewById(R.id.take_act_row);
		actProbTag = (TextView) findViewById(R.id.take_act_tag_tv);
		actProbTv = (TextView) findViewById(R.id.take_act_probability_tv);
		
		positionView = (View) findViewById(R.id.current_position_row);
		curPositionTag = (TextView) findViewById(R.id.position_tag_tv);
		curPosition = (TextView) findViewById(R.id.current_position_content);

		bottomViewHolder = (LinearLayout) findViewById(R.id.bottom_view_holder_ll);
		sendPersonalBtn = (TextView) findViewById(R.id.send_personal_btn);
		blackListBtn = (TextView) findViewById(R.id.black_list_btn);
		divider = (View) findViewById(R.id.divider);

		//语音介绍
		audioLayout = (LinearLayout) findViewById(R.id.tweet_audio_layout);
		audioTag = (TextView) findViewById(R.id.voice_introdution_tv);
		audio = (ImageView) findViewById(R.id.tweet_audio_controller);
		audioTime =(TextView) findViewById(R.id.tweet_audio_time);
		
		// These three views all route to this activity's onClick, which tells them apart by
		// identity.
		sendPersonalBtn.setOnClickListener(this);
		blackListBtn.setOnClickListener(this);
		circle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sendPersonalBtn) {
			if (UserUtil.isUserLogin(this)) {
				// An id of 0 means the profile has not loaded, so no conversation is opened; a
				// user who is not logged in is not sent on either.
				if (carFriend != null && carFriend.id != 0) {
					Intent intent = new Intent(this, ConversationActivity.class);
					intent.putExtra("cur_target_id", carFriend.id + "");
					startActivity(intent);
				}
			}

		} else if (v == blackListBtn) {
			showBlackListDialog();
		} else if(v == circle) {
			// Opens the circle page only when the profile has a circle name; the id, name and logo
			// are passed as extras.
			if(carFriend != null && !StringUtil.empty(carFriend.circleId+"") &&!StringUtil.empty(carFriend.circle)) {
				Intent intent = new Intent(this, InfoAddCircleActivity.class);
				intent.putExtra("circle_id", carFriend.circleId+"");
				intent.putExtra("circle_name", carFriend.circle);
				intent.putExtra("circle_icon", carFriend.circleLogo);
				startActivity(intent);
			}
		}

	}

	@Override
	public void initListener() {
		super.initListener();
		// Tapping the background opens the picture chooser only when the loaded profile id equals
		// the logged-in user's id.
		infoBgIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onLongClick");
			    mobileUser = MobileUser.getInstance();
			    if(mobileUser!=null && carFriend!=null) {
			    	if(carFriend.id==mobileUser.id) {
			    		selectPicDilog();
			    	}
			    }
			    				
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the car edit screen, this page is closed and reopened with the same member id,
		// whatever the result code was.
		if(requestCode == REQUEST_UPDATE) {
			BaseApp.exitActivity(TAG);
			Intent intent = new Intent(this, CarFriendDetail.class);
			intent.putExtra("car_friend_id", myCarFriendId);
			startActivity(intent);
		} 
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Crop finished: the crop file is compressed into a new timestamped file under the
			// temp image directory, shown locally, then uploaded.
			case 0:
			{	String compressName = "compress_" + MyTime.getCurTime() + ".jpg";
				compressPath =ImageUtils.getTmpImgPath() + compressName;
				afterCropCompressFile = new File(compressPath);
				try {
					if(!StringUtil.empty(cropPath)) {
						ImageUtils.createImageThumbnail(this,cropPath, compressPath, 720, 80);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The compressed file is missing if cropPath was empty or compression threw, and
				// then nothing is shown or uploaded.
				if(afterCropCompressFile!=null&&afterCropCompressFile.exists()) {
					// The compressed path gets a file scheme prefix so the image loader can
					// display the local file at once, before the upload finishes.
					String afterCropCompressPath="file:///"+compressPath;
					setHeadImgBg(afterCropCompressPath);
					uploadImage();
				}  
				break;
			}
			case 1:
			{
				try {
					// Camera result: the photo was written to orignUri, which getCameraTempFile
					// prepared before the capture started.
					startActionCrop(orignUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
			case 2:
			{
				try {
					// Gallery result: the picked content URI comes in the result intent and is
					// passed straight to the crop step.
					startActionCrop(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
			default:
				break;
			}
		
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Uploads only a compressed file that exists; the result arrives in mHandler as message 2049
	 * or 2050.
	 */
	private void uploadImage() {
		if(afterCropCompressFile!=null&&afterCropCompressFile.exists()) {
			ImageHelper.uploadImage(this, afterCropCompressFile, mHandler,0,4);
		}
	}

	/**
	 * Saves the uploaded background to the logged-in user's profile under a loading dialog; the
	 * result is only logged, and the dialog closes on both success and error.
	 */
	private void doMyPost(){
		Log.i(TAG, "-----doMyPost-----");
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText("正在修改");
		postDataPgb.show();
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id+"");
		
		ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
		// The server expects a JSON array under "pic", so the single image is wrapped in a
		// one-element list.
		pic.add(headImgBg);
		
		params.put("pic", GsonUtil.objectToJson(pic));
		Log.i(TAG, "--------修改背景图片params:"+params.toString());
		GsonRequest<?> getDataRequest = new GsonRequest<JsonHolder<String>>(
				1, "http://api.carclub.example:81/v31/User/EditBack/",
				new TypeToken<JsonHolder<String>>() {
				}, new Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						if (response != null && response.state == 200) {
							Log.i(TAG, "-----成功----");
						}else {
							Log.i(TAG, "------失败------");
						}
					}
				},new ErrorListener() {
		
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						Log.i(TAG, "------失败------");
					}
				}, params);
		// Tagged 1001 like the profile and follow requests; caching is off so every save reaches
		// the server.
		getDataRequest.setTag(1001);
		getDataRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataRequest);
	
	}

	/**
	 * Shows a local or remote image as the background; empty input is ignored, which the failure
	 * paths in mHandler rely on.
	 */
	public void setHeadImgBg(String afterCropCompressPath) {
		if(!StringUtil.empty(afterCropCompressPath)) {
			imageLoader.displayImage(afterCropCompressPath, infoBgIv,animateFirstListener);
		}
	}

	private void showHeadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(R.string.upload_head_tag);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Item 0 starts the camera (request 1) and item 1 starts the gallery (request 2); both results
	 * end up in the crop step.
	 */
	private void selectPicDilog() {
		CharSequence[] items = { "相机拍摄", "手机相册" };
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取背景图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: {
							startActionCamera();
							break;
						}
						case 1: {
							startImagePick();
							break;
						}
						}
					}
				}).create();
		dialog.show();
	}	
	 /**
	  * 选择图片
	  */

	private void startImagePick() {
		// Asks for any openable image through a chooser; the result returns under request code 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	private void startActionCamera() {
		// The capture writes to the URI from getCameraTempFile; if storage is not mounted that URI
		// is null and a toast has already been shown.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * Creates the temp directory if needed and names the photo camera_<timestamp>.jpg, storing its
	 * path, File and Uri for onActivityResult.
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
			this.orignPath = ImageUtils.getTmpImgPath() + tempFileName;
			this.orignFile = new File(this.orignPath);
			this.orignUri = Uri.fromFile(this.orignFile);
			return this.orignUri;

		} else {
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
			return null;
		}
	}
	 /**
	  * 选照片进行裁剪。
	  */
	private void startActionCrop(Uri data) {
		// Runs the system crop action on the image and writes the output to the URI from
		// getUploadTempFile; the result returns under request code 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// The 7:3 aspect matches the 350x150 output: 350/150 reduces to 7/3, so the crop box and
		// the scaled output agree.
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 150);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);

	}
	 /**
	  * 选照片进行裁剪后产生的文件。
	  */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// The absolute path is tried first from the URI itself and then through a content
			// lookup; it is used only for its extension.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (StringUtil.empty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtil.getFileFormat(thePath);
			ext = StringUtil.empty(ext) ? "jpg" : ext;
			String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
			this.cropPath =ImageUtils.getTmpImgPath() + cropFileName;
			this.cropFile = new File(this.cropPath);
			this.cropUri = Uri.fromFile(this.cropFile);
			return this.cropUri;

		} else {
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
			return null;
		}
	}
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		mobileUser = MobileUser.getInstance();
		if (mobileUser.id == carFriend.id) {
			Intent intent = new Intent(this, LoveCar.class);
			startActivityForResult(intent,REQUEST_UPDATE);
		} else {
			String postUrl = "";
			// "0" follows; any other value, including "1" or null, sends the unfollow request.
			if (carFriend != null && NO_FRIEND.equals(carFriend.is_friend)) {
				postUrl = "http://api.carclub.example:81/v31/Friends/Add/";
			} else {
				postUrl = "http://api.carclub.example:81/v31/Friends/Delete/";
			}

			postDataPgb.setLoadText("正在更新");
			postDataPgb.show();
			mobileUser = MobileUser.getInstance();
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			params.put("friendId", carFriend.id + "");
			GsonRequest<?> getDataResponse = new GsonRequest<JsonHolder<String>>(
					1, postUrl,
					new TypeToken<JsonHolder<String>>() {
					}, operationResponseListener(),
					operationErrorListener, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * Shared failure handler for follow and unfollow: closes the dialog and shows a generic
	 * failure toast.
	 */
	private ErrorListener operationErrorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			postDataPgb.dismiss();
			ToastFactory.toast(CarFriendDetail.this, "请求失败",
					"error");
			
		}
	};
	
	/**
	 * On status 200 the follow state and the button label are flipped together, and the new state
	 * is returned to the caller through setResult.
	 */
	private Listener<JsonHolder<String>> operationResponseListener() {
		return new Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				String msg = null;
				if (response != null) {
					msg = response.msg;
				}
				if (response != null
						&& response.state == 200) {
					// Flips based on the state before the request, so a successful unfollow on "1"
					// leaves "0" with the label offering to follow again.
					if (IS_FRIEND.equals(carFriend.is_friend)) {
						navRightBtn.setText("关注");
						carFriend.is_friend = NO_FRIEND;
					} else {
						navRightBtn.setText("取消关注");
						carFriend.is_friend = IS_FRIEND;
					}
					Intent intent = new Intent();
					intent.putExtra("is_friend", carFriend.is_friend);
					CarFriendDetail.this.setResult(RESULT_OK, intent);
				} else {
					// Uses the server's msg when present and a generic failure text otherwise.
					if (msg == null) {
						msg = "请求失败";
					}
					ToastFactory.toast(CarFriendDetail.this, msg,
							"error");
				}

			}
		};
	}
	
	/**
	 * Loads the stored background key from the profile through the media URL; with no key, the
	 * layout's default background stays.
	 */
	private void setHeadImgBg() {
		Log.i(TAG, "------setHeadImgBg-------");
		if (!StringUtil.empty(carFriend.background)) {
			imageLoader
					.displayImage("http://media.carclub.example/get.php?id=" + carFriend.background, infoBgIv,
							options);
		}
	}
	
	/**
	 * Profile returned by the server; it is null until the first successful load, and most click
	 * handlers read it.
	 */
	private MyCarFriend carFriend;

	/**
	 * Created once in initData, shared with AudioRecordUtils for the voice intro, paused in
	 * onPause and released in onDestroy.
	 */
	private MediaPlayer player;
	private AnimationDrawable anima;

	/**
	 * Reads the member id and optional address before the base class continues its own bundle
	 * handling.
	 */
	public void doGetBundleData() {
		myCarFriendId = getIntent().getIntExtra("car_friend_id", 0);
		address = getIntent().getStringExtra("address");
		super.doGetBundleData();
	}

	/**
	 * Sets up static UI state and both grid adapters before doAction fires the profile request,
	 * because the response listener fills those adapters.
	 */
	public void initData() {
		super.initData();
		navTitleTv.setText("个人资料");

		// Follow, message and block actions are hidden for guests.
		if (!UserUtil.isUserLogin()) {
			bottomViewHolder.setVisibility(View.GONE);
		}
		if (address != null && address.trim().length() > 0) {
			positionView.setVisibility(View.VISIBLE);
			curPosition.setText(address);
		} else {
			curPosition.setText("未知");
		}

		// A transparent selector removes the press highlight on both grids.
		carPhoto.setSelector(new ColorDrawable(0));
		recentActGv.setSelector(new ColorDrawable(0));
		adapter = new UrlCoverImageAdapter(this,
				R.layout.user_detail_car_img_item_v, carImgs);

		recentAdapter = new RecentActAdapter();
		carPhoto.setAdapter(adapter);
		recentActGv.setAdapter(recentAdapter);
		// The voice icon's drawable must be an AnimationDrawable; it is passed to AudioRecordUtils
		// to animate playback.
		anima = (AnimationDrawable) audio.getDrawable();
		if (player == null) {
			player = new MediaPlayer();
		}
		doAction();
	}

	/**
	 * Fetches the profile only when the network is connected; otherwise no request is made and the
	 * progress bar stays visible.
	 */
	private void doAction() {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", myCarFriendId  + "");
			// Sends the viewer's id as "uid" next to the viewed member's "userId".
			params.put("uid", mobileUser.id  + "");
			Log.i(TAG,"获取车友信息参数:" + params+",api:http://api.carclub.example:81/v31/User/UserInfoiPhone");
			getDataResponse = new GsonRequest<JsonHolder<MyCarFriend>>(
					1, "http://api.carclub.example:81/v31/User/UserInfoiPhone",
					new TypeToken<JsonHolder<MyCarFriend>>() {
					},
					new Listener<JsonHolder<MyCarFriend>>() {
						@Override
						public void onResponse(JsonHolder<MyCarFriend> response) {
							pb.setVisibility(View.GONE);
							mainFl.setVisibility(View.VISIBLE);
							// A null response or null data hides the progress bar but fills
							// nothing and shows no toast.
							if(response != null && response.data !=null) {
								carFriend = response.data;
								// Overwrites userId with the requested id; the block dialog later
								// compares this value with the viewer's id.
								carFriend.userId = myCarFriendId;
								Log.i(TAG, "------------"+carFriend.toString());
								setHeadImgBg();
								// Logged-in users see edit on their own profile and follow or
								// unfollow on others'; guests keep the button hidden.
								if(UserUtil.isUserLogin() &&carFriend.id == mobileUser.id) {
									navTitleTv.setText("我");
									navRightBtn.setVisibility(View.VISIBLE);
									navRightBtn.setText("编辑");
								} else if(UserUtil.isUserLogin() && carFriend.id != mobileUser.id ) {
									navRightBtn.setVisibility(View.VISIBLE);
									if(NO_FRIEND.equals(carFriend.is_friend)){
										navRightBtn.setText("关注");
									} else if(IS_FRIEND.equals(carFriend.is_friend)) {
										navRightBtn.setText("取消关注");
									}
								}
								// With no car photos, one empty ImageInfoModel is added so the
								// grid still shows a single placeholder cell.
								if(carFriend.pic == null) {
									carFriend.pic = new ArrayList<ImageInfoModel>();
								}
								if(carFriend.pic.size() == 0) {
									carFriend.pic.add(new ImageInfoModel());
								}
								if(carFriend.pic != null && carFriend.pic.size() > 0) {
									carImgs.addAll(carFriend.pic);
									adapter.notifyDataSetChanged();
								}
								if(carFriend.activity !=null) {
									recentActImgs.addAll(carFriend.activity);
									Log.i(TAG,"recentActImgs:"+recentActImgs.toString());
									recentAdapter.notifyDataSetChanged();
								}
								// Shows the enrollment ratio with a percent sign, so "35" becomes
								// "35%"; an empty value keeps the layout text.
								if(!StringUtil.empty(carFriend.EnrollRatio)) {
									actProbTv.setText(carFriend.EnrollRatio+"%");
								}
								addFriendInfo();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pb.setVisibility(View.GONE);
							mainFl.setVisibility(View.VISIBLE);
							ToastFactory.toast(CarFriendDetail.this,
									R.string.net_data_error, "error");
						}
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

	}

	/**
	 *添加车友信息
	 * 
	 */
	private void addFriendInfo() {
		if(!StringUtil.empty(carFriend.Brand_logo_name)) {
			// Members with a non-zero role get their avatar from the compere thumbnail URL, and
			// others from the standard thumbnail URL.
			if(carFriend.role!=0) {
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(carFriend.Brand_logo_name), headImage, options,animateFirstListener);
			} else{
				imageLoader.displayImage(ImageHelper.getThumbImageUrl(carFriend.Brand_logo_name), headImage, options,animateFirstListener);
			}
		} 
		uName.setText(carFriend.userName);
		// Sex 1 shows the male icon; any other value, including 0, shows the female icon.
		if(1 ==carFriend.sex) {
			uName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.comment_male,0);
		} else {
			uName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.comment_femal,0);
		}
		// Only a four-character level is applied, and the view is reset to "0000" first so the new
		// value starts from a cleared state.
		if(!StringUtil.empty(carFriend.level) && carFriend.level.length() == 4) {
			level.setLevel("0000");
			level.setLevel(carFriend.level);
		}
		signature.setText(carFriend.signature);
		circle.setText(carFriend.circle);
		String s = StringUtil.emptyAll(carFriend.Brand_Series_type)?"未知车型":carFriend.Brand_Series_type;
		carModle.setText(s);
		// The voice row appears only when a voice key exists; each tap hands the shared player and
		// animation to AudioRecordUtils with the media URL.
		if(carFriend.audio!=null && carFriend.audio.voiceKey!=null) {
			final String attach = "http://media.carclub.example/get.php?id=" + carFriend.audio.voiceKey;
			audioLayout.setVisibility(View.VISIBLE);
			audioTime.setText(carFriend.audio.voiceLen);
			audioLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudioRecordUtils.loadVoice(CarFriendDetail.this,player, anima, attach,audio,audioLayout,audioTime);
				}
			});
		}
		Log.e(TAG,"role" + carFriend.role + " uid" + carFriend.userId);
		// A non-zero role relabels the car rows, changes the message button text, and hides
		// blocking plus every activity row.
		if(carFriend.role!=0) {
			sendPersonalBtn.setText("发消息");
			ViewUtils.setGone(true, blackListBtn,divider);
			carModleTag.setText("身份");
			carPhotoTag.setText("主播靓照");
			actProbDv.setVisibility(View.GONE);
			actProbV.setVisibility(View.GONE);
			recentActV.setVisibility(View.GONE);
			recentActDv.setVisibility(View.GONE);
		} 
		// Without activities the recent-activity section is hidden, even though the adapter would
		// show one placeholder cell.
		if(carFriend.activity ==null ||carFriend.activity.size() ==0) {
			recentActDv.setVisibility(View.GONE);
			recentActV.setVisibility(View.GONE);
		}
		// Own profile: the message and block bar is removed.
		if (UserUtil.isMyself(myCarFriendId)) {
			ViewUtils.setGone(true, bottomViewHolder);
		}
	}

	

	/**
	 * After confirmation, blocks the viewed member and closes this page on success; blocking
	 * oneself is refused before any request.
	 */
	private void showBlackListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("屏蔽此人，你将不再看到对方的任何帖子和回复，也不再收到对方发来的私信");
		builder.setTitle("屏蔽此人");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Compares against carFriend.userId, which doAction set to the requested member
				// id.
				if (mobileUser.id == carFriend.userId) {
					ToastFactory.toast(CarFriendDetail.this, "不能将自己屏蔽",
							"error");
				} else {
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("userId", mobileUser.id
							+ "");
					params.put("blackId",
							carFriend.userId + "");
					Log.d(TAG, "请求屏蔽某人params is :" + params.toString());
					postDataPgb.show();
					getDataResponse = new GsonRequest<JsonHolder<String>>(
							1, "http://api.carclub.example:81/v31/BlackList/Add",
							new TypeToken<JsonHolder<String>>() {
							}, new Listener<JsonHolder<String>>() {
								public void onResponse(
										JsonHolder<String> response) {
									postDataPgb.dismiss();
									if (response != null
											&& response.state == 200) {
										ToastFactory.toast(
												CarFriendDetail.this, "添加成功",
												"success");
										// On success the page is closed, because the blocked
										// member should no longer be shown.
										BaseApp.exitActivity(TAG);
									} else if (response != null
											&& !StringUtil.empty(response.data)) {
										ToastFactory.toast(
												CarFriendDetail.this,
												response.data,
												"error");

									} else {
										ToastFactory.toast(
												CarFriendDetail.this,
												"添加失败，稍后再试",
												"error");
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									ToastFactory.toast(CarFriendDetail.this,
											R.string.request_out_time,
											"info");
									postDataPgb.dismiss();
								}
							}, params);
					// Unlike the other requests this one is not tagged; caching is off so the
					// block always reaches the server.
					getDataResponse.setShouldCache(false);
					AHttp.getRequestQueue().add(getDataResponse);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false).create().show();
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void doPost() {

	}

	@Override
	protected void onPause() {
		isVisible = false;

		if (player != null && player.isPlaying() && anima != null) {
			player.pause();
			anima.stop();
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	public interface OnCarLogoCoverClick {
		public void onclick(View v, int position);
	}

}
