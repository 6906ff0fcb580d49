/*
 * A ViewPager adapter for a header banner. Each page is an ImageView created in instantiateItem
 * and tagged with its ImageInfoModel; its image is loaded through ImageLoader with display and
 * animation presets from two factories. One shared click listener reads the model from that tag.
 * Type 1 with a TitleLinkModel opens RecommendDetailWeb with the title, the URL and an optional
 * share model; any other type opens UrlPicBrowser over the whole list, starting at the clicked
 * image. mImageViews tracks the pages currently attached to the pager.
 */
package com.fm1031.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.fm1031.app.activity.web.RecommendDetailWeb;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.TitleLinkModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HeadAdvAdapter extends PagerAdapter
{
    public final static String TAG = HeadAdvAdapter.class.getSimpleName();
    private ArrayList<ImageInfoModel> mData;
    private ArrayList<ImageView> mImageViews;
    private Activity mActivity;

    private android.view.View.OnClickListener mItemClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            final ImageInfoModel model = (ImageInfoModel) v.getTag();

            Intent intent = new Intent();
            // Only type 1 opens a web page; every other value falls to the picture browser.
            switch (model.type)
            {
			case 1:
				if (model.boundData instanceof TitleLinkModel) {
					TitleLinkModel titleLinkModel = (TitleLinkModel) model.boundData;
					//不是微商城的url,进行url参数设置
					if (!titleLinkModel.url.contains("www.wemart.cn"))
					{
						HashMap<String,String> urlParams = new HashMap<String,String>();
						urlParams.put("uid",""+UserUtil.getUserId());
						titleLinkModel.url = UrlProduce.getUrl(titleLinkModel.url,urlParams);
					}
					intent.setClass(mActivity, RecommendDetailWeb.class);
					// A share model is attached only when shareUrl has a value; its content
					// repeats the title, and shareStr is that content followed by the URL.
					if (!StringUtil.empty(titleLinkModel.shareUrl))
					{
						//不是微商城的url,进行url参数设置
						if (!titleLinkModel.shareUrl.contains("www.wemart.cn"))
						{
							HashMap<String,String> urlParams = new HashMap<String,String>();
							urlParams.put("uid",""+UserUtil.getUserId());
							titleLinkModel.shareUrl = UrlProduce.getUrl(titleLinkModel.shareUrl,urlParams);
						}
						ShareModel shareModel = new ShareModel();
						shareModel.title = titleLinkModel.title;
						shareModel.content = shareModel.title;
						shareModel.url = titleLinkModel.shareUrl;
						// The share image is the media address followed by the model's raw
						// pic_url.
						shareModel.imgUrl = "http://media.example/get.php?id=" + model.pic_url;
						shareModel.shareStr = shareModel.content + shareModel.url;
						shareModel.type = ShareHelper.ShareType.SHARE_URL;
						intent.putExtra("shareModel",shareModel);
					}

					intent.putExtra("title", titleLinkModel.title);
					intent.putExtra("cur_url", "" + titleLinkModel.url);
					mActivity.startActivity(intent);
					Log.i(TAG, "------advClick------");
				}
				break;
			default:
				// The browser opens only when the list is non-empty and the clicked model has a
				// picture; the start position comes from indexOf, which returns the first equal
				// element.
				if (mData.size() != 0 && !TextUtils.isEmpty(model.pic_url))
				{
					intent.setClass(mActivity, UrlPicBrowser.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ImageInfoModelList",mData);
					bundle.putInt("position",mData.indexOf(model));
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
				break;
            }
        }
    };

    public HeadAdvAdapter(Activity activity, ArrayList<ImageInfoModel> data)
    {
        mActivity = activity;
        mData = data;
        // Views are added in instantiateItem and removed again in destroyItem.
        mImageViews = new ArrayList<ImageView>(data.size());
    }


    @Override
    public int getCount()
    {
        // A null list gives zero pages.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // A page's key is its ImageView itself, because instantiateItem returns the view it adds.
        return view == o;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// object is the view returned by instantiateItem for this position
		container.removeView((View) object);
		mImageViews.remove(object);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
		ImageInfoModel model = mData.get(position);
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(mItemClickListener);
		imageView.setTag(model);
		// Inserted at index 0 of the container; the pager places pages by position, not by child
		// order.
		container.addView(imageView, 0);
		// The display URL comes from ImageHelper.getUsualImg applied to pic_url, unlike the raw id
		// used for sharing.
		String imgUri = ImageHelper.getUsualImg(mData.get(position).pic_url);
		ImageLoader.getInstance().displayImage(imgUri, imageView,
			ImageDisplayOptionFactory.getInstance(10),
			ImageAnimateDisplayFactory.getInstance(1));
		mImageViews.add(imageView);
        return imageView;
    }
}
