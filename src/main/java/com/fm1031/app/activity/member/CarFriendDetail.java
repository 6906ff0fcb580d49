/*
 * Shows one user's profile, loads it from the server by the id passed in the intent, and lets the
 * viewer act on it. initData ends by calling doAction, whose response listener stores the profile
 * in carFriend and fills the views through setHeadImgBg() and addFriendInfo; most click handlers
 * return early while carFriend is still null. From this screen the viewer can follow or unfollow,
 * block, start a private chat, open the user's circle or question list, and play a voice clip.
 * When viewing their own profile, the viewer can replace the background through a camera or
 * gallery pick, then crop, compress, upload and post, chained through onActivityResult request
 * codes 1, 2 and 0 and the upload Handler. Fields such as orignUri, cropPath and headImgBg carry
 * state from one step of that chain to the next.
 */
package com.fm1031.app.activity.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarFriend;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.media.AudioRecordUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CarFriendDetail extends APubActivity implements View.OnClickListener
{
	private static final int		HAVE_CAR_IMG = 1;
	/**
	 * Compared with carFriend.is_friend from the server: rightBtnClick picks the add or delete
	 * endpoint from it, and a successful response flips the stored value between these two.
	 */
	public static final String		IS_FRIEND = "1";
	private static final int		MAN_ICON = 1;
	public static final String		NO_FRIEND = "0";
	public static final int			REQUEST_UPDATE = 101;
	public static final String		TAG = "CarFriendDetail";
	private TextView				circle;
	private NoScrollGridView		carPhoto;
	private ImageView				headImage;
	private TextView				uName;
	private MemberLevelView			level;
	private TextView				signature;
	private TextView				carModle;
	/**
	 * Backing list for the car photo grid adapter; the profile response appends carFriend.pic to
	 * it, with one empty placeholder entry when the server sends no photos.
	 */
	private ArrayList<ImageInfoModel>	carImgs = new ArrayList<ImageInfoModel>();
	private UrlCoverImageAdapter	adapter;
	private TextView				bgHintTv;
	/**
	 * Read from the "car_friend_id" extra, defaulting to 0; sent as userId in the profile request
	 * and passed on to the question list and to the restart in onActivityResult.
	 */
	private int						myCarFriendId;
	private TextView				sendPersonalBtn;
	private TextView				blackListBtn;
	private MediaPlayer				player;
	private AnimationDrawable		anima;
	/**
	 * Null until the profile response arrives; doAction's listener sets it and also overwrites its
	 * userId with myCarFriendId.
	 */
	private MyCarFriend				carFriend;
	private ImageView				voiceIV;
	private TextView				carModleTag;
	private TextView				carPhotoTag;
	private FrameLayout				mainFl;
	private ProgressBar				pb;
	/**
	 * Optional "address" extra; initData shows it in the position row when it is non-blank.
	 */
	private String					address;
	private View					positionView;
	private TextView				curPosition;
	private LinearLayout			bottomViewHolder;
	private View					divider;
	private View					lastQuestionV;
	private EmotionTextView			lastQuestionETV;
	/**
	 * Singleton user snapshot; several handlers re-read MobileUser.getInstance() before comparing
	 * its id with the profile's id.
	 */
	MobileUser						mobileUser = MobileUser.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_car_friend_detail);
	}
	
	@Override
	public void doGetBundleData()
	{
		// A missing extra gives id 0, which is still sent to the server as "0".
		myCarFriendId = getIntent().getIntExtra("car_friend_id", 0);
		address = getIntent().getStringExtra("address");
		super.doGetBundleData();
	}
	
	@Override
	public void doPost()
	{
		
	}
	
	@Override
	public void initUi()
	{
		super.initUi();
		navRightBtn.setSingleLine(true);
		float td=getResources().getDimension(R.dimen.top_nav_size);
		Log.i(TAG, "------尺寸大小----"+td);
		// getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		// Stays hidden until the profile response shows a logged-in viewer looking at someone
		// else's profile.
		navRightBtn.setVisibility(View.GONE);
		
		
		mainFl = (FrameLayout) findViewById(R.id.main_id);
		pb = (ProgressBar) findViewById(R.id.qst_progress);
		infoBgIv = (ImageView) findViewById(R.id.info_bg_iv);
		bgHintTv = (TextView) findViewById(R.id.bg_hint_tv);
		headImage = (ImageView) findViewById(R.id.qdh_avatar_iv);
		voiceIV = (ImageView) findViewById(R.id.info_voice_iv);
		uName = (TextView) findViewById(R.id.qdh_uname_tv);
		level = (MemberLevelView) findViewById(R.id.qdh_user_level_v);
		signature =  (TextView) findViewById(R.id.signature_content);
		circle =  (TextView) findViewById(R.id.circle_content);
		carModleTag =  (TextView) findViewById(R.id.mcfd_id_tag_tv);
		carModle =  (TextView) findViewById(R.id.car_modle_content);
		carPhotoTag =  (TextView) findViewById(R.id.mcfd_img_tag_tv);
		carPhoto =  (NoScrollGridView) findViewById(R.id.lcv_img_gv);
		lastQuestionV = findViewById(R.id.take_act_row);
		lastQuestionETV = (EmotionTextView) findViewById(R.id.take_act_probability_tv);
		positionView = findViewById(R.id.current_position_row);
		curPosition = (TextView) findViewById(R.id.current_position_content);
		bottomViewHolder = (LinearLayout) findViewById(R.id.bottom_view_holder_ll);
		sendPersonalBtn = (TextView) findViewById(R.id.send_personal_btn);
		blackListBtn = (TextView) findViewById(R.id.black_list_btn);
		divider = findViewById(R.id.divider);
		
		// All five views share the single onClick below, which dispatches by comparing view
		// identity.
		headImage.setOnClickListener(this);
		sendPersonalBtn.setOnClickListener(this);
		blackListBtn.setOnClickListener(this);
		circle.setOnClickListener(this);
		lastQuestionV.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == headImage)
		{
			// Tapping the avatar opens the full-screen browser with a one-item list holding the
			// avatar URL; nothing happens before load or when there is no avatar.
			if (carFriend == null || StringUtil.empty(carFriend.Brand_logo_name)) return;
			ArrayList<ImageInfoModel> imgList = new ArrayList<ImageInfoModel>();
			ImageInfoModel imgIM = new ImageInfoModel();
			imgIM.pic_url = carFriend.Brand_logo_name;
			imgList.add(imgIM);
			Intent intent = new Intent(CarFriendDetail.this, UrlPicBrowser.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ImageInfoModelList", imgList);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if (v == sendPersonalBtn)
		{
			// Without a login or a known non-zero id, the tap is ignored without feedback.
			if (UserUtil.isUserLogin(this) && carFriend!= null && carFriend.id!= 0)
			{
				IM.getInstance().startPrivateConversation(CarFriendDetail.this, carFriend.id);
			}
		}
		else if (v == blackListBtn)
		{
			showBlackListDialog();
		}
		else if (v == circle)
		{
			// Needs a loaded profile and a circle name; the id is passed to the circle screen as a
			// string extra.
			if (carFriend == null || StringUtil.empty(carFriend.circleId + "") || StringUtil.empty(carFriend.circle))
			{
				return;
			}
			Intent intent = new Intent(this, CircleDetailDataActivity.class);
			intent.putExtra("circleId", carFriend.circleId +"");
			intent.putExtra("circle_name", carFriend.circle);
			intent.putExtra("circle_icon", carFriend.circleLogo);
			startActivity(intent);
		}
		else if (v == lastQuestionV)
		{
			// The question list receives the requested user id as a string extra named "userId".
			if (carFriend == null || StringUtil.emptyAll(myCarFriendId+"")) return;
			Intent intent = new Intent(this, CarFriendQuesList.class);
			intent.putExtra("userId", myCarFriendId+"");
			startActivity(intent);
		}
	}
	

	@Override
	public void initListener()
	{
		super.initListener();
		// The background picker opens only when the logged-in user's id equals the profile id, so
		// only owners can change their background.
		infoBgIv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.i(TAG, "onLongClick");
				// Re-read so that a login or logout made since creation is taken into account.
				mobileUser = MobileUser.getInstance();
				if (mobileUser != null && carFriend != null && carFriend.id == mobileUser.id)
				{
					selectPicDilog();
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_UPDATE restarts this screen for the same car friend id so the profile reloads. The
		// restart does not depend on resultCode.
		if (requestCode == REQUEST_UPDATE)
		{
			// Only the id extra is forwarded, so the restarted screen has no address and shows the
			// unknown position text.
			BaseApp.exitActivity(TAG);
			Intent intent = new Intent(this, CarFriendDetail.class);
			intent.putExtra("car_friend_id", myCarFriendId);
			startActivity(intent);
		}
		// Request codes form a chain: 1 (camera) crops the file saved at orignUri, 2 (gallery)
		// crops the returned content Uri, and 0 (crop finished) compresses cropPath and uploads
		// it. super is called only for RESULT_OK.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					try
					{
						// orignUri was stored by getCameraTempFile before the camera launched,
						// because the camera writes to that file instead of returning a Uri in
						// data.
						startActionCrop(orignUri);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 2:
					try
					{
						startActionCrop(data.getData());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 0:
					// The compressed copy gets a time-based name in the temp image directory,
					// apart from the crop file it is made from.
					String compressName = "compress_" + MyTime.getCurTime() + ".jpg";
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile = new File(compressPath);
					try
					{
						if(!StringUtil.empty(cropPath)){
							ImageUtils.createImageThumbnail(this,cropPath, compressPath, 720, 80);
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					// An IOException during compression leaves no file, so neither the preview nor
					// the upload happens.
					if (afterCropCompressFile != null && afterCropCompressFile.exists())
					{
						String afterCropCompressPath = "file:///" + compressPath;
						setHeadImgBg(afterCropCompressPath);
						uploadImage();
					}
					
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void uploadImage()
	{
		if (afterCropCompressFile != null && afterCropCompressFile.exists())
		{
			// The outcome comes back asynchronously as a message to mHandler.
			ImageHelper.uploadImage(this, afterCropCompressFile, mHandler, 0, 4);
		}
	}
	
	/**
	 * Receives the upload outcome. On success it keeps the returned ImageInfoModel in headImgBg
	 * and posts it as the new background if it has a URL, then clears the temp images. On failure
	 * it shows a toast and calls setHeadImgBg(""), which brings back the hint text.
	 */
	private Handler		mHandler	= new Handler()
									{
										public void handleMessage(Message msg)
										{
											switch (msg.what)
											{
												case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
													headImgBg = (ImageInfoModel) msg.obj;
													Log.i(TAG, headImgBg.toString());
													if (headImgBg.pic_url != null)
													{
														doMyPost();
													}
													ImageUtils.cleanTmpImage();//清除图片缓存的文件
													break;
												case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
													ToastFactory.toast(CarFriendDetail.this, "图片上传失败,请重新上传", "info");
													setHeadImgBg("");
													break;
												default:
													break;
											}
										}
									};
	
	private void doMyPost()
	{
		Log.i(TAG, "-----doMyPost-----");
		// Assigns the shared postDataPgb field that this request's callbacks, and later ones,
		// dismiss.
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText("正在修改");
		postDataPgb.show();
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();//修改背景图片
		params.put("userId", mobileUser.id + "");
		ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
		pic.add(headImgBg);
		// The background goes to the server as a JSON array holding the single uploaded image
		// model.
		params.put("pic", GsonUtil.objectToJson(pic));
		Log.i(TAG, "--------修改背景图片params:"+params.toString());
		NewGsonRequest<?> getDataRequest = new NewGsonRequest<JsonHolder<String>>(1, "http://api.appserver.example:81/v33/User/EditBack/", new TypeToken<JsonHolder<String>>()
		{}, new Response.Listener<JsonHolder<String>>()
		{
			@Override
			public void onResponse(JsonHolder<String> response)
			{
				postDataPgb.dismiss();
				// Only state 200 counts as success; anything else clears the preview and reloads
				// the previous background from carFriend.background through setHeadImgBg().
				if (response != null && response.state == 200) {
					Log.i(TAG, "-----成功----");
				}
				else{
					Log.i(TAG, "------失败------");
					ToastFactory.toast(CarFriendDetail.this, "背景保存失败,请重试", "error");
					infoBgIv.setImageDrawable(null);
					setHeadImgBg();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				postDataPgb.dismiss();
				Log.i(TAG, "------失败------");
				ToastFactory.toast(CarFriendDetail.this, "背景保存失败,请重试", "error");
				infoBgIv.setImageDrawable(null);
				setHeadImgBg();
			}
		}, params);
		getDataRequest.setTag(1001);
		getDataRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataRequest);
	}
	
	/**
	 * Picker state kept across activity results: orignUri comes from getCameraTempFile, cropPath
	 * from getUploadTempFile, compressPath and afterCropCompressFile from the crop result, and
	 * headImgBg from the upload handler.
	 */
	private Uri								orignUri, cropUri;
	private File							orignFile, cropFile, afterCropCompressFile;
	String									orignPath, cropPath, compressPath;
	private ImageInfoModel					headImgBg;
	private ImageView						infoBgIv;
	protected ImageLoader					imageLoader					= ImageLoader.getInstance();
	private DisplayImageOptions				options						= ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener			animateFirstListener		= ImageAnimateDisplayFactory.getInstance(1);
	
	/**
	 * Shows a local preview and hides the hint when given a path; an empty path only shows the
	 * hint. The no-argument overload further down loads the saved background from the server
	 * instead.
	 */
	public void setHeadImgBg(String afterCropCompressPath)
	{
		if (!StringUtil.empty(afterCropCompressPath))
		{
			bgHintTv.setVisibility(View.GONE);
			imageLoader.displayImage(afterCropCompressPath, infoBgIv, animateFirstListener);
		}
		else
		{
			bgHintTv.setVisibility(View.VISIBLE);
		}
	}
	
	public interface OnCarLogoCoverClick
	{
		public void onclick(View v, int position);
	}
	
	private void selectPicDilog()
	{
		// The item index matches the switch below: 0 opens the camera and 1 the gallery.
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取背景图片").setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				switch (item)
				{
					case 0:
						startActionCamera();
						break;
					case 1:
						startImagePick();
						break;
				}
			}
		}).create();
		dialog.show();
	}
	
	private void startImagePick()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 2 sends the picked image on to cropping in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}
	
	private void startActionCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If storage is not mounted, getCameraTempFile shows a toast and the output extra is null.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Creates the temp directory if needed and names the file camera_<timestamp>.jpg, keeping the
	 * path, file and Uri in fields for the request 1 result.
	 */
	private Uri getCameraTempFile()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
			String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
			orignPath = ImageUtils.getTmpImgPath() + tempFileName;
			orignFile = new File(orignPath);
			orignUri = Uri.fromFile(orignFile);
			return orignUri;
		}
		ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
		return null;
	}
	
	private void startActionCrop(Uri data)
	{
		// Crops to a 7:3 aspect ratio with a 350x150 output, which is the same ratio (350/150 =
		// 7/3). Request code 0 leads to compression and upload.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also sets cropPath, which the request 0 branch reads as the
		// compression source.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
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
	 * Keeps the source image's extension, defaulting to jpg; for example a source path ending in
	 * ".png" gives crop_<time>.png. The path is looked up first by the non-standard Uri helper,
	 * then by getAbsoluteImagePath.
	 */
	private Uri getUploadTempFile(Uri uri)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists())
			{
				savedir.mkdirs();
			}
			
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (StringUtil.empty(thePath))
			{
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtil.getFileFormat(thePath);
			ext = StringUtil.empty(ext) ? "jpg" : ext;
			String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
			cropPath = ImageUtils.getTmpImgPath() + cropFileName;
			cropFile = new File(cropPath);
			cropUri = Uri.fromFile(cropFile);
			return cropUri;
		}
		ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
		return null;
	}
	
	@Override
	public boolean filter()
	{
		return false;
	}
	
	@Override
	public void initData()
	{
		super.initData();
		navTitleTv.setText("个人资料");
		// The bottom action bar needs a login; addFriendInfo also hides it later on the viewer's
		// own profile.
		if (!UserUtil.isUserLogin())
		{
			bottomViewHolder.setVisibility(View.GONE);//如果没有登录,就不显示底部的操作按钮区域
		}
		// With a non-blank address the row is shown with it; otherwise only the text is set to
		// "unknown" and the row keeps its layout visibility.
		if(address != null && address.trim().length() > 0){
			positionView.setVisibility(View.VISIBLE);
			curPosition.setText(address);
		}else{
			curPosition.setText("未知");
		}
		carPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new UrlCoverImageAdapter(this, R.layout.user_detail_car_img_item_v, carImgs);
		carPhoto.setAdapter(adapter);
		// The voice icon's drawable must be an AnimationDrawable in the layout, or this cast
		// throws ClassCastException.
		anima = (AnimationDrawable) voiceIV.getDrawable();
		// One player per screen, shared with the voice click handler and released in onDestroy.
		if (player == null)
		{
			player = new MediaPlayer();
		}
		doAction();
	}
	
	private void doAction()
	{
		// When offline, no request is made and no message is shown.
		if (NetUtil.isConnected(this, null))
		{
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", myCarFriendId + "");
			params.put("uid", mobileUser.id + "");
			Log.i(TAG,"获取车友信息参数:"+params+",api:http://api.appserver.example:81/v33/User/UserInfoiPhone");
			getDataResponse = new NewGsonRequest<JsonHolder<MyCarFriend>>(1, "http://api.appserver.example:81/v33/User/UserInfoiPhone",  new TypeToken<JsonHolder<MyCarFriend>>()
			{}, new Response.Listener<JsonHolder<MyCarFriend>>()
			{
				@Override
				public void onResponse(JsonHolder<MyCarFriend> response)
				{
					// Both callbacks hide the progress bar and show the content, so the screen
					// never stays stuck on loading.
					pb.setVisibility(View.GONE);
					mainFl.setVisibility(View.VISIBLE);
					if (response != null && response.data != null)
					{
						carFriend = response.data;
						// From here on, carFriend.userId holds the requested id; blocking uses
						// userId, while follow, chat and ownership checks use carFriend.id.
						carFriend.userId = myCarFriendId;
						Log.i(TAG,"------------"+carFriend.toString());
						setHeadImgBg();
						// Own profile: the title changes and there is no follow button. Another
						// user's profile while logged in: the button text follows is_friend, and
						// an is_friend value other than "0" or "1" leaves the text unchanged.
						// Logged out: the button stays hidden.
						if (UserUtil.isUserLogin()&& carFriend.id == mobileUser.id)
						{
							navTitleTv.setText("我的资料");
							navRightBtn.setVisibility(View.GONE);
						}
						else if (UserUtil.isUserLogin() && carFriend.id != mobileUser.id)
						{
							navRightBtn.setVisibility(View.VISIBLE);
							if (NO_FRIEND.equals(carFriend.is_friend))
							{
								navRightBtn.setText("关注");
							}
							else if (IS_FRIEND.equals(carFriend.is_friend))
							{
								navRightBtn.setText("取消关注");
							}
						}
						// Gives the grid at least one cell when the server sends no photos.
						if (carFriend.pic == null)
						{
							carFriend.pic = new ArrayList<ImageInfoModel>();
						}
						if (carFriend.pic.size() == 0)// 没有车辆照片
						{
							
							carFriend.pic.add(new ImageInfoModel());
						}
						if (carFriend.pic != null && carFriend.pic.size() > 0)
						{
							carImgs.addAll(carFriend.pic);
							adapter.notifyDataSetChanged();
						}
						addFriendInfo();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					pb.setVisibility(View.GONE);
					mainFl.setVisibility(View.VISIBLE);
					ToastFactory.toast(CarFriendDetail.this, R.string.net_data_error, "error");
				}
			}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	private void addFriendInfo()
	{
		// Users with a non-zero role get their avatar thumbnail from the compere helper; everyone
		// else uses the normal thumbnail URL.
		if (!StringUtil.empty(carFriend.Brand_logo_name))
		{
			if (carFriend.role != 0)
			{
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(carFriend.Brand_logo_name), headImage, options, animateFirstListener);
			}
			else
			{
				imageLoader.displayImage(ImageHelper.getThumbImageUrl(carFriend.Brand_logo_name), headImage, options, animateFirstListener);
			}
		}
		uName.setText(carFriend.userName);
		// Only sex 1 gets the male icon; any other value, including 0, gets the female icon.
		if (1 == carFriend.sex)
		{
			uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
		}
		else
		{
			uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
		}
		// The level is applied only when it is exactly four characters, after first resetting the
		// view to "0000".
		if (!StringUtil.empty(carFriend.level) && carFriend.level.length() == 4)
		{
			level.setLevel("0000");
			level.setLevel(carFriend.level);
		}
		if (!StringUtil.emptyAll(carFriend.signature))
		{
			signature.setText(carFriend.signature);
		}
		else
		{
			signature.setText("");
		}
		circle.setText(carFriend.circle);
		String carSeries;
		if (StringUtil.emptyAll(carFriend.Brand_Series_type)) // 车型为空时显示未知车型
		{
			carSeries = "未知车型";
		}
		else
		{
			carSeries = carFriend.Brand_Series_type;
		}
		carModle.setText(carSeries);
		// The clip URL is built from voiceKey on the media service; each click passes the shared
		// player and animation to loadVoice. Without a key the icon is hidden.
		if (carFriend.audio != null && carFriend.audio.voiceKey != null)
		{
			final String attach = "http://media.appserver.example/get.php?id=" + carFriend.audio.voiceKey;
			voiceIV.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AudioRecordUtils.loadVoice(CarFriendDetail.this, player, anima, attach, voiceIV, voiceIV, null);
				}
			});
		}
		else
		{
			voiceIV.setVisibility(View.GONE);
		}
		Log.e(TAG, "role"+carFriend.role+" uid"+carFriend.userId);
		// A non-zero role relabels the identity and photo rows, changes the message button text,
		// and hides blocking together with its divider.
		if (carFriend.role != 0)// 主播
		{
			sendPersonalBtn.setText("发消息");
			ViewUtils.setGone(true, blackListBtn,divider);//主播不能从用户详情页面中添加黑名单操作
			carModleTag.setText("身份");
			carPhotoTag.setText("主播靓照");
		}
		if (!StringUtil.empty(carFriend.content)) {
			lastQuestionETV.setText(carFriend.content);
		}
		if (carFriend.activity != null && carFriend.activity.size() == 0) {
		}
		// Hides the action bar on the viewer's own profile even when logged in.
		if (UserUtil.isMyself(myCarFriendId)) {//用于判断当前详细信息页是否是本人的
			ViewUtils.setGone(true, bottomViewHolder);
		}
	}
	
	private void showBlackListDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("屏蔽此人，你将不再看到对方的任何帖子和回复，也不再收到对方发来的私信");
		builder.setTitle("屏蔽此人");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Compares against carFriend.userId, the requested id, so blocking oneself is
				// refused locally without a request.
				if (mobileUser.id == carFriend.userId)
				{
					ToastFactory.toast(CarFriendDetail.this, "不能将自己屏蔽", "error");
				}
				else
				{
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("userId", mobileUser.id + "");
					params.put("blackId", carFriend.userId+"");
					Log.d(TAG, "请求屏蔽某人params is :" + params.toString());
					// Reuses postDataPgb; both callbacks dismiss it.
					postDataPgb.show();
					getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.appserver.example:81/v33/BlackList/Add", new TypeToken<JsonHolder<String>>()
					{}, new Response.Listener<JsonHolder<String>>()
					{
						@Override
						public void onResponse(JsonHolder<String> response)
						{
							postDataPgb.dismiss();
							if (response != null && response.state == 200)
							{
								ToastFactory.toast(CarFriendDetail.this, "添加成功", "success");
								// After a successful block this screen closes by its tag.
								BaseApp.exitActivity("CarFriendDetail");
							}
							else if (response != null && !StringUtil.empty(response.data))
							{
								ToastFactory.toast(CarFriendDetail.this, response.data, "error");
							}
							else
							{
								ToastFactory.toast(CarFriendDetail.this, "添加失败，稍后再试", "error");
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							ToastFactory.toast(CarFriendDetail.this, R.string.request_out_time, "info");
							postDataPgb.dismiss();
						}
					}, params);
					getDataResponse.setShouldCache(false);
					AHttp.getRequestQueue().add(getDataResponse);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false).create().show();
		
	}
	
	@Override
	protected void rightBtnClick(View v)
	{
		super.rightBtnClick(v);
		mobileUser = MobileUser.getInstance();
		String postUrl;
		// Only an is_friend of "0" selects the add endpoint; any other value, including null,
		// selects delete.
		if (carFriend != null && NO_FRIEND.equals(carFriend.is_friend))
		{
			postUrl = "http://api.appserver.example:81/v33/Friends/Add/";
		}
		else
		{
			postUrl = "http://api.appserver.example:81/v33/Friends/Delete/";
		}
		postDataPgb.setLoadText("正在更新");
		postDataPgb.show();
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("friendId", carFriend.id + "");
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, postUrl, new TypeToken<JsonHolder<String>>()
		{}, operationResponseListener(), operationErrorListener, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * On state 200 it flips is_friend and the button label, then sets RESULT_OK with the new value
	 * under "is_friend" for the calling screen. Otherwise it shows the server's msg, or a default
	 * text when msg is null.
	 */
	private Response.Listener<JsonHolder<String>> operationResponseListener()
	{
		return new Response.Listener<JsonHolder<String>>()
		{
			@Override
			public void onResponse(JsonHolder<String> response)
			{
				postDataPgb.dismiss();
				String msg = null;
				if (response != null)
				{
					msg = response.msg;
				}
				if (response != null && response.state == 200)
				{
					if (IS_FRIEND.equals(carFriend.is_friend))
					{
						navRightBtn.setText("关注");
						carFriend.is_friend = NO_FRIEND;
					}
					else
					{
						navRightBtn.setText("取消关注");
						carFriend.is_friend = IS_FRIEND;
					}
					Intent intent = new Intent();
					intent.putExtra("is_friend", carFriend.is_friend);
					setResult(RESULT_OK, intent);
				}
				else
				{
					if (msg == null)
						msg = "请求失败";
					ToastFactory.toast(CarFriendDetail.this, msg, "error");
				}
			}
		};
	}
	/**
	 * One error listener kept in a field and shared by every follow or unfollow request.
	 */
	private Response.ErrorListener	operationErrorListener	= new Response.ErrorListener()
													{
														@Override
														public void onErrorResponse(VolleyError error)
														{
															postDataPgb.dismiss();
															ToastFactory.toast(CarFriendDetail.this, "请求失败", "error");
														}
													};
	
	/**
	 * A background key loads the image from the media service by id. Without one, only the profile
	 * owner sees the hint prompting them to set a background.
	 */
	private void setHeadImgBg()
	{
		Log.i(TAG, "------setHeadImgBg-------");
		if (!StringUtil.empty(carFriend.background))
		{
			imageLoader.displayImage("http://media.appserver.example/get.php?id=" + carFriend.background, infoBgIv, options);
		}
		else
		{
			UserUtil.initUser();
			if (mobileUser.id == carFriend.id)
			{
				bgHintTv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		isVisible = false;
		// Leaving the screen pauses playback and stops the speaking animation, but only while
		// audio is playing.
		if (player != null && player.isPlaying() && anima != null)
		{
			player.pause();
			anima.stop();
		}
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the player's native resources and clears the field so it cannot be used after
		// release.
		if (player != null)
		{
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	
	private boolean	isVisible;
}
