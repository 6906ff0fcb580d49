/*
 * Shows locally chosen images in a grid, with a blank ImageInfo (id 0) kept as the last item to
 * act as an add tile. Tapping the add tile starts the camera, the device album picker, or a dialog
 * offering both, depending on checkType. Tapping a real image removes the add tile and opens
 * MyPicRemoveActivity with the list and the tapped position. Every screen is started for a result
 * on the hosting Activity, so results arrive in that Activity rather than here. MAX_IMGSIZE and
 * imgFileName are static, so each new instance or camera launch overwrites them for all instances.
 */
package com.fm1031.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telbefen.app.image.MyDevicePhotoActivity;
import com.telbefen.app.image.MyPicRemoveActivity;
import com.alletor.app.R;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 本地图片浏览适配器(添加图片选择)
 */
public class LocalImageAdapter extends ArrayAdapter<ImageInfo> {

	public static final String TAG = "LocalImageAdapter";
	/**
	 * Request code for the removal screen; the album picker uses 0 instead.
	 */
	public static final int REQUEST_REMOVE = 0x0004;
	/**
	 * Accepted by setCheckType; with any other value, tapping the add tile does nothing.
	 */
	public static final int CAMERA_CHECK = 0x0000006F;// 相机获取照片
	public static final int ALBUM_CHECK = 0x00000070;// 相册获取照片
	public static final int ALL_CHECK = 0x00000071;// 都需要
	private int checkType = ALL_CHECK;// 相册/相机获照片选择

	/**
	 * Replaced by the constructor's picCount and later by setChoosableCount.
	 */
	public int choosableCount = 9;
	private Activity mContext;
	private int resourceId;
	private LinkedList<ImageInfo> imageList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory
			.getInstance(8);// 图片显示方式
	public String camerPath;// 照片地址
	public ImageInfo imageAdd;// 添加图片本地对象
	/**
	 * Written on each camera launch, so it holds the file name from the latest launch across all
	 * instances.
	 */
	public static String imgFileName;
	public static String imageTitle;
	public Uri photoUri;
	private ViewHolder itemHolder;
	/**
	 * Static upper limit, overwritten by every constructor call.
	 */
	public static int MAX_IMGSIZE;

	/**
	 * @param picCount
	 *            图片=> 选择 的上限
	 */
	public LocalImageAdapter(Context context, int textViewResourceId, LinkedList<ImageInfo> imageList,
			int picCount) {
		// The same list is given to ArrayAdapter, so getCount includes the add tile while it is in
		// the list.
		super(context, textViewResourceId, imageList);
		LocalImageAdapter.MAX_IMGSIZE = picCount;
		choosableCount = LocalImageAdapter.MAX_IMGSIZE;
		this.resourceId = textViewResourceId;
		this.imageList = imageList;
		this.imageAdd = new ImageInfo();
		// The context must be an Activity, or this cast throws; startActivityForResult needs it.
		this.mContext = (Activity) context;
		// Only an empty list gets the add tile here; a non-empty list is shown without one.
		if (imageList.size() == 0)
			imageList.add(imageAdd);
	}

	/**
	 *
	 * @param checkType
	 *            类型: CAMERA_CHECK/ ALBUM_CHECK/ ALL_CHECK
	 */
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(mContext).inflate(resourceId, null);
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		final ImageInfo imageInfo = imageList.get(position);

		if (imageInfo != null && !StringUtil.empty(imageInfo.getData())) {
			imageLoader.displayImage("file://" + imageInfo.getData(), image, picOptions);
		} else {
			image.setImageResource(R.drawable.question_image_bg);
		}

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tile is the add button only if it is last and its id is 0. With [photo id 5,
				// add id 0], position 1 matches and position 0 opens removal.
				if (position == (imageList.size() - 1) && imageInfo.getId() == 0) {// 添加图片按钮
					switch (checkType) {
						case CAMERA_CHECK:
							startActionCamera();
							break;
						case ALBUM_CHECK:
							startImagePick();
							break;
						case ALL_CHECK:
							selectPicDilog();
							break;
						default:
							break;
					}
				} else {
					// Drops the add tile from the adapter's own list so the removal screen sees
					// only real images. Earlier indices don't shift, so position still points at
					// the tapped image.
					if (imageList.size() > 0 && imageList.getLast().getId() == 0) {// 如果LinkedList中最后一个是取相片背景
						imageList.removeLast();
					}
					Intent i = new Intent(mContext, MyPicRemoveActivity.class);
					Bundle b = new Bundle();
					b.putInt("position", position);
					b.putSerializable("selectedList", imageList);
					i.putExtras(b);
					mContext.startActivityForResult(i, REQUEST_REMOVE);

				}
			}
		});
		return itemView;
	}

	private void selectPicDilog() {// 相册或照相机选择
		// Item 0 opens the camera and item 1 the album, matching the switch below.
		CharSequence[] items = { "相机拍摄", "手机相册" };

		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								startActionCamera();
								break;

							case 1:
								startImagePick();
								break;
							default:
								break;
						}
					}
				}).create();
		dialog.show();
	}

	private void startImagePick() {// 从图库中选取图片
		Log.e(TAG, "choosableCount:" + choosableCount);
		Intent intent = new Intent(mContext, MyDevicePhotoActivity.class);
		// Tells the picker how many images may still be chosen. Call setChoosableCount first so
		// this reflects the current list.
		intent.putExtra("choosableCount", choosableCount);
		mContext.startActivityForResult(intent, 0);
	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {// 拍摄图片
		// Stores the file name before launching so the result handler can locate the photo.
		imgFileName = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + imgFileName);
		CameraUtil.startCamera((Activity)getContext(), imgFileName);
	}

	public void setChoosableCount() {
		// getCount includes the add tile if it is present. With MAX_IMGSIZE 9 and three photos
		// plus the tile, this gives 9 - 4 = 5.
		this.choosableCount = MAX_IMGSIZE - getCount();
	}

	/**
	 * 可选图片张数
	 */
	public int getChoosableCount() {
		return this.choosableCount;
	}

	static class ViewHolder {
		ImageView image;
	}

}
