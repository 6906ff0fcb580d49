/*
 * Runs the screen where a user sees their car brand and series and their avatar, and keeps up to
 * four car photos in a grid. At start the photo list is fetched from the server and kept twice: as
 * models in carImages and as display URIs in curImages, in the same order. Tapping a grid cell
 * records which slot was chosen, then the user picks the camera or the gallery. onActivityResult
 * passes the picture through an edit screen and starts an upload. mHandler receives the upload
 * result and writes the returned model into the same slot before saving the list.
 */
package com.fm1031.app.v3.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1031.app.APubActivity;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the two row clicks itself through onClick; grid cell clicks are set up in the adapter.
 */
public class LoveCar extends APubActivity implements View.OnClickListener{
	public static final String TAG = "LoveCar";
	LinearLayout bodyV;
	View headV;
	
	private MobileUser user = MobileUser.getInstance();
	private CarSelect carSelect  = CarSelect.getInstance();
	RelativeLayout newPersonInfoRl;
    TextView newPersonInfoTag;
    @ViewInject(id = R.id.new_person_info_iv)
    ImageView personInfoIv;
	RelativeLayout carSelectRl;
	private ImgGvAdapter adapter = new ImgGvAdapter();
	private List<String> curImages = new ArrayList<String>();
	TextView carSelectTag;
	LinearLayout loveCarImgLl;
	@ViewInject(id = R.id.lcv_car_tag_tv)
	TextView carTagTv;
	@ViewInject(id = R.id.lcv_imgs_container_ll)
	LinearLayout imgContainerLl;
	@ViewInject(id = R.id.lcv_img_gv)
	NoScrollGridView imgContainerGv;
	@ViewInject(id = R.id.lcv_loading_pb)
	ProgressBar proBar;
	TextView loveCarImgTag;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    
 // 图片加载参数
 	private DisplayImageOptions options;
 	
 	/**
 	 * Photo models from the server; after each successful upload the whole list is saved through
 	 * UserUtil.saveUserCarImgs.
 	 */
 	private ArrayList<ImageInfoModel> carImages = new ArrayList<ImageInfoModel>();
 	public GsonRequest<?> getDataResponse;
 	private LoadingDialog mProgressDialog;
 	/**
 	 * theLarge is the full image path passed to the edit screen; theThumbnail is the path the edit
 	 * screen returns.
 	 */
 	private String theLarge, theThumbnail;
 	private boolean isVisibile = true;
 	
 	
 	/**
	 * 当前选中图片的索引，点击添加按钮时为 CLICK_ADD_IMG_BTN
	 */
	private int curSlectImgIndex = 5;
	private static final int CLICK_ADD_IMG_BTN = 5;
 	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theLarge is set before the camera starts and read again in onActivityResult, so it is
        // restored when the activity is recreated.
        if (savedInstanceState != null) {
            theLarge = savedInstanceState.getString("theLarge");
        }
        
        setContentView(R.layout.love_car_v);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("theLarge", theLarge);
    }
    
    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.lcv_mc_ll);
        headV = findViewById(R.id.top_v);
        
        newPersonInfoRl = (RelativeLayout) findViewById(R.id.new_person_info_rl);
        newPersonInfoRl.setOnClickListener(this);
        newPersonInfoTag = (TextView) findViewById(R.id.new_person_info_tag);
        
        carSelectRl = (RelativeLayout) findViewById(R.id.lcv_car_tv);
        carSelectRl.setOnClickListener(this);
        carSelectTag = (TextView) findViewById(R.id.lcv_car_tag);
        loveCarImgLl = (LinearLayout) findViewById(R.id.lcv_img_ll);
        loveCarImgTag = (TextView) findViewById(R.id.lcv_img_tv);
    }
    
    @Override
    protected void onResume() {
    	// The user is reloaded on every resume, so the brand and series text and the avatar follow
    	// the stored user each time the screen returns to the front.
    	isVisibile = true;
    	UserUtil.initUser();
    	user = MobileUser.getInstance();
    	Log.i(TAG, user.toString()+"="+user.Brand_Series);
		if (!StringUtil.empty(user.Brand_Series) ) {
			carTagTv.setText(user.Brand_Series+"");
		}
		if (!StringUtil.empty(user.avatar) ) {
			// The avatar id is appended to the media endpoint to form the image URL.
			imageLoader.displayImage("http://media.carservice.example/get.php?id="+user.avatar, personInfoIv, options);
		}
    	super.onResume();
    }

    @Override
    public void initData() {
        super.initData();
        
        navTitleTv.setText("修改资料");
        
        // The right button is hidden here; rightBtnClick does nothing.
        navRightBtn.setVisibility(View.GONE);
        navRightBtn.setBackgroundResource(0);
        navRightBtn.setText("保存");
        
        imgContainerGv.setAdapter(adapter);
        options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_gray_img_drawable)
				.showImageOnFail(R.drawable.default_gray_img_drawable)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
        mProgressDialog = new LoadingDialog(this);
        getLoveImgData();
    }

    @Override
    protected void rightBtnClick(View v) {
    	
    }
    
    @Override
    public void initListener() {
        super.initListener();
    }

    public class ImgGvAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Adds one trailing add-button cell unless four photos are shown. For example, 2
			// photos give 3 cells: positions 0 and 1 are photos and 2 is the add button; 4 photos
			// give 4 cells and no button.
			return curImages.size() == 4? curImages.size():curImages.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// The add-button position has no URI, so an empty string stands in for it.
			return position == curImages.size()?"":curImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
				itemHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.upload_img_item_v, null);
				itemHolder.coverIv = (ImageView) convertView.findViewById(R.id.nli_thum_iv);
			
			Log.e(TAG, "count is:"+getCount()+"  || size :"+curImages.size() + "  || position is :"+position);
			// Uses the same rule as getCount to decide which position is the add button.
			if(curImages.size() != 4 && position == curImages.size()){
				itemHolder.coverIv.setImageResource(R.drawable.question_image_bg);
				Log.e(TAG, "-----add-btn------");
			}else if(! StringUtil.empty(curImages.get(position))){
				imageLoader.displayImage(curImages.get(position), itemHolder.coverIv,options,animateFirstListener);
			}
			itemHolder.coverIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The chosen slot decides later whether a new picture replaces a photo or is
					// appended.
					if(curImages.size() == position){
						curSlectImgIndex = CLICK_ADD_IMG_BTN;
						Log.e(TAG, "-------添加按钮------");
					}else{
						curSlectImgIndex = position;
						Log.e(TAG, "-------添加图片------");
					}
					if (curImages.size() >= position) {
						selectPicDilog();
					}
					
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView coverIv;
		}
		

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
	}
    
    /**
     * Asks for the current user's car photos by userId; results are appended to both lists without
     * clearing them first.
     */
    private void getLoveImgData() {
    	Map<String,String> params = AHttpParams.getInstance();
    	params.put("userId", user.id+"");
		getDataResponse = new GsonRequest<>(1,
				"http://api.carservice.example:81/v31/User/carPicLists",
				new TypeToken<JsonHolder<ArrayList<ImageInfoModel>>>() {}, new Response.Listener<JsonHolder<ArrayList<ImageInfoModel>>>() {
			
					@Override
					public void onResponse(JsonHolder<ArrayList<ImageInfoModel>> results) {
						proBar.setVisibility(View.VISIBLE);
						Log.e(TAG, "-------Love----"+results);
						imgContainerLl.setVisibility(View.VISIBLE);
						// A null holder, null data or empty list leaves the grid unchanged, with
						// only the add button shown.
						if(results != null && results.data != null && results.data.size() != 0){
							carImages.addAll(results.data);
							for (int i = 0; i < results.data.size(); i++) {
								// Prefixes each pic_url so curImages index i shows carImages index
								// i.
								curImages.add("http://media.carservice.example/get.php?id="+results.data.get(i).pic_url);
							}
							adapter.notifyDataSetChanged();
						}
						proBar.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
			
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "-----------failed------------");
						proBar.setVisibility(View.GONE);
					}
			
				}, params);
		// Tags the request as 1001 and turns off response caching, so the list comes from the
		// server each time.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
    
    /**
     * 选择图片来源
     */
    private void selectPicDilog() {

		final CharSequence[] items = { "相机拍摄","手机相册"};
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("选取")
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Item 0 is the camera and item 1 is the gallery, matching the order of items.
				switch (item) {
		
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
    
    private void startImagePick() {
		// 选择图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is handled by the gallery branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),0);
	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// A new target file name is stored before the camera starts so that the camera branch
		// (request code 1) can pass it to the editor.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb"+ theLarge);
		// 拍照
		CameraUtil.startCamera(this,theLarge);
	}

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
	// Cancelled or failed results are ignored.
	if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:

				CameraUtil.startEditImg(this,theLarge);

				break;
			case 0:
				// 相册选图返回

				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
					break;
				}

				Uri thisUri = data.getData();

				// Tries the non-standard URI resolver first and falls back to
				// ImageUtils.getAbsoluteImagePath when that gives an empty path.
				String thePath = ImageUtils	.getAbsolutePathFromNoStandardUri(thisUri);

				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(this,thisUri);
				} else {
					theLarge = thePath;
				}
					

				String fileType = FileUtil.getFileFormat(theLarge);

				// Only files whose extension MediaUtils classes as "photo" go on to the editor.
				if (!"photo".equals(MediaUtils.getContentType(fileType))) {
					Toast.makeText(this, "请选择图片文件！",Toast.LENGTH_SHORT).show();
					break;
				}

				// 开启系统编辑界面
				CameraUtil.startEditImg(this,theLarge);

				break;
					// Result from the edit screen; the edited image path arrives in the "path"
					// extra.
					case 2501:
						if (data == null) {
							break;
						}
						Log.e(TAG, "---重新加载---"+data.toString()+data.getStringExtra("path"));
						theThumbnail = data.getStringExtra("path");
						
						if (data != null && !StringUtil.empty(theThumbnail)) {
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.setData(theThumbnail);
							// Upload outcomes come back through mHandler as message 2049 or 2052.
							ImageHelper.startUploadImage(this, imageInfo, mHandler, 1, 2);
							postDataPgb.show();
							
							if (!StringUtil.emptyAll(theThumbnail)) {
								String curPath = "file:///"+theThumbnail;
								// Replaces the tapped photo or appends a new one. For example,
								// tapping cell 1 of 3 photos replaces curImages[1], while tapping
								// the add button with 2 photos appends a third entry.
								if(curSlectImgIndex != CLICK_ADD_IMG_BTN){
									curImages.set(curSlectImgIndex, curPath);
								}else{
									curImages.add(curPath);
								}
								adapter.notifyDataSetChanged();
							}
						}
				break;
			default:
				break;
			}
		}
	}
    
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Upload succeeded; msg.obj carries the new ImageInfoModel.
			case 2049:
				
				postDataPgb.dismiss();
					// 上传成功，更新并保存爱车图片列表
					if (msg.obj != null) {
						Log.e(TAG,"上传成功返handler" + ((ImageInfoModel) msg.obj).toString());
						Log.e(TAG, "---------position---------"+ curSlectImgIndex);
						// CLICK_ADD_IMG_BTN (5) is always at least the list size, since the grid
						// holds at most four photos, so the model is appended. A real slot is
						// replaced in place: with 3 models and index 1, the old model at 1 is
						// removed and the new one is inserted at 1.
						if(curSlectImgIndex >= carImages.size()){
							carImages.add((ImageInfoModel) msg.obj);
						}else{
							carImages.remove(curSlectImgIndex);
							carImages.add(curSlectImgIndex,(ImageInfoModel)msg.obj);
						}
						UserUtil.saveUserCarImgs(carImages, LoveCar.this);
					}
				break;
			// Upload failed; the progress dialog is closed and ImageHelper records the failure.
			case 2052:
				postDataPgb.dismiss();
				ImageHelper.uploadFailedTag();
				Log.e(TAG, "上传失败返回值：" + msg.obj.toString());
				break;
			}
		}
	};
	
	@Override
	public void doPost() {
		
	}
	
	@Override
	public boolean filter() {
		return false;
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are matched by view identity against the two rows registered in initUi.
		if(view == newPersonInfoRl){
			Intent intent = new Intent(this,MyPersonInfo.class);
			startActivity(intent);
		}else if(view == carSelectRl){
			// Clears closeCarSelect and passes intent=5 before opening the brand picker.
			carSelect.closeCarSelect = false;
			Intent intent = new Intent(this,CarBrand.class);
			intent.putExtra("intent", 5);
			startActivity(intent);
		}
			
	}
}
