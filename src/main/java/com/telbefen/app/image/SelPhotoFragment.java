/*
 * Shows one picture on a page of MyPicRemoveActivity and reports, while zooming, which edges of
 * the picture lie inside the screen. newInstance puts the ImageInfo into the arguments, and
 * onCreate reads it back. onCreateView builds the image view and a PhotoViewAttacher, which it
 * stores in a static field of the activity. onActivityCreated then asks the host to load the
 * bitmap and wires a tap to its menu, so it must run after onCreateView.
 */
package com.telbefen.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alletor.app.R;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SelPhotoFragment extends Fragment {
	public static final String TAG= "SelPhotoFragment";
	private ImageInfo imageInfo;
	private ImageView image;
	int mNum;

	private BitmapFactory.Options options = new BitmapFactory.Options();
	public SelPhotoFragment(){
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}
	
	/**
	 * Create a new instance of SelPhotoFragment
	 */
	static SelPhotoFragment newInstance(ImageInfo imageInfo) {

		SelPhotoFragment f = new SelPhotoFragment();
		Bundle args = new Bundle();
		// The key "imageInfo" must match the key onCreate reads back.
		args.putSerializable("imageInfo", imageInfo);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "----onCreate-----");
		// When no arguments were set, a fresh ImageInfo is used instead of reading the bundle.
		imageInfo = (getArguments() != null) ? (ImageInfo) getArguments()
				.getSerializable("imageInfo") : new ImageInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.photo_item_v, null);
		image = (ImageView) root.findViewById(R.id.photo_iv);
		// Each new view replaces the attacher shared through MyPicRemoveActivity, so a later
		// listener call acts on the attacher of the most recently created page.
		MyPicRemoveActivity.mAttacher = new PhotoViewAttacher(image);
	    //将一些矩形参数回调，常用于放大缩小时的控制。
		MyPicRemoveActivity.mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG , "ImageInfo:"+imageInfo);
		// The host is cached statically whenever it changes and cast, so this fragment only works
		// inside MyPicRemoveActivity.
		if(mContent != getActivity())
			mContent = (MyPicRemoveActivity)getActivity();
		
		// image is only set once onCreateView has run, so this call depends on that lifecycle
		// order.
		mContent.loadBitmap(imageInfo ,image);
		MyPicRemoveActivity.mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				mContent.setMenu();
			}
		});
		super.onActivityCreated(savedInstanceState);
	}
	
	public static MyPicRemoveActivity mContent;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static host is cleared only when this fragment's own activity is finishing, so a
		// fragment torn down during a rotation leaves it in place.
		if (mContent != null && mContent == getActivity() && mContent.isFinishing())
			mContent = null;
	}
	
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// With DISPLAY_WIDTH 1080, a rect from 0 to 1080 fits and gives 2, one from 0 to 1500
			// gives 1, one from -400 to 1080 gives -1, and one from -400 to 1500 gives 0.
			if (rect.left >= 0 && rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH) {
				ViewPager.scrollDirection = 2;
			} else if (rect.left >= 0) {
				ViewPager.scrollDirection = 1;
			} else if (rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH) {
				ViewPager.scrollDirection = -1;
			} else {
				ViewPager.scrollDirection = 0;
			}
		}
	}
	
}
