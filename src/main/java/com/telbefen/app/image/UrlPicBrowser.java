/*
 * Pages through a list of remote pictures and lets the user save the current one. The list and the
 * start position come from the saved state or from the Intent extras. A FragmentStatePagerAdapter
 * then builds one PicFragment per picture. The field position follows the selected page and is
 * shared by the save button, the page counter and onSaveInstanceState. The save button records
 * each position it has downloaded so the same page is not saved twice. The pager's lock flag, the
 * position and the list are saved and restored across recreation.
 */
package com.telbefen.app.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.DepthPageTransformer;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.fresco.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class UrlPicBrowser extends FragmentActivity{

    public final static String TAG = UrlPicBrowser.class.getSimpleName();
	private HackyViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<ImageInfoModel> imagelList = new ArrayList<ImageInfoModel>();
	private int picsCount;
	private ImageView backIv;
	private ImageButton saveButton;
	
	private TextView pageIndexTv;
	private ImageViewPagerAdapter mAdapter;
	private int position;
	private static final String ISLOCKED_ARG = "isLocked";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// bundView has to run first because every later step uses the views it finds, and initBase
		// has to fill imagelList before initData sizes the pager from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urlpic_browser_v);
		
		bundView();
		initBase(savedInstanceState);
		initData();
		initListent();
		doRestoreVpState(savedInstanceState);
	}
	
    private void doRestoreVpState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // If nothing was saved under the key, the pager is left unlocked.
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            mViewPager.setLocked(isLocked);
        }
    }
	
	private HashMap<String, String> loadedMap = new HashMap<String,String>();
	private void loadImage(String picUrl){
		// The page index is stored as a string key before the download starts, for example page 3
		// becomes "3". A second tap on the same page then only shows a toast.
		loadedMap.put(""+position, picUrl);
		Log.e(TAG,"------------" + picUrl);
		String curImgUrl = NewImageHelper.getPicUrl(picUrl);
		ImageHelper.downloadImg(this, curImgUrl);
	}
	
	private void bundView(){
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.pic_indicator_v);
		backIv = (ImageView)findViewById(R.id.back_iv);
		pageIndexTv = (TextView)findViewById(R.id.page_index_tv);
		saveButton = (ImageButton) findViewById(R.id.save_btn);
	}
	
	private void initBase(Bundle savedInstanceState) {
	    //将所进入页面加入到任务堆栈中去。
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		if(savedInstanceState != null){
			imagelList = (ArrayList<ImageInfoModel>)savedInstanceState.getSerializable("ImageInfoModelList");
			position = savedInstanceState.getInt("position");
		}else{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null){
				imagelList = ((ArrayList<ImageInfoModel>)bundle.getSerializable("ImageInfoModelList"));
				position = bundle.getInt("position");
			}
			
		}
	}

	private void initData(){
		picsCount = imagelList.size();
		// With a single picture there is nothing to page between, so the dot indicator is hidden.
		if(picsCount==1){
			mIndicator.setVisibility(View.GONE);
		}
		mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(2);// 当前页左右各保留2页
		// The indicator is bound with the start position so that its dots and the pager open on
		// the same page.
		mIndicator.setViewPager(mViewPager, position);
		mViewPager.setCurrentItem(position);
		// The label is one-based, so position 0 in a list of 5 shows "1/5".
		pageIndexTv.setText((position+1)+"/"+imagelList.size());
		initPage();
	}
	
    public void exitActivity() {
        BaseApp.exitActivity(TAG);
    }
	
	private void initPage(){
	}
	
	private void initListent(){
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is the page currently selected, as kept up to date by the indicator
				// listener below.
				if(loadedMap.containsKey(position+"")){
					ToastFactory.toast(UrlPicBrowser.this, R.string.image_loaded_alert, "success");
					return;
				}
				loadImage(imagelList.get(position).pic_url);
				
			}
		});
		// The listener is set on the indicator rather than on the pager. The indicator passes the
		// pager's page events on to it.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The parameter hides the field of the same name, so the outer instance is named
				// to update the shared position.
				UrlPicBrowser.this.position = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// The label is refreshed from the pager itself whenever the scroll state changes,
				// not from the position field.
				pageIndexTv.setText((mViewPager.getCurrentItem()+1)+"/"+imagelList.size());
				
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The lock flag is saved only when a pager exists; doRestoreVpState reads it back and
        // falls back to false.
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, mViewPager.isLocked());
        }
        outState.putInt("position", position);
        outState.putSerializable("ImageInfoModelList", imagelList);
		super.onSaveInstanceState(outState);
	}
	
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }
	
	class ImageViewPagerAdapter extends FragmentStatePagerAdapter{
		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// The page index is written into the model before the fragment is built, so each
			// PicFragment knows which page it shows.
			imagelList.get(position).index = position;
			PicFragment fragment = PicFragment.newInstance(imagelList.get(position));
			return fragment;
		}
		@Override
		public int getCount() {
			return imagelList.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void finish() {
		super.finish();
		 // The fade transition is set right after finish so that it applies to this closing
		 // activity.
		 overridePendingTransition(R.anim.fade, R.anim.abc_fade_out);
	}
	
}
