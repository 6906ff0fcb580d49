/*
 * Opens a web page for one shop inside the shared web activity and prepares what its share action
 * sends. doGetBundleData reads the Shop from the intent and builds both the page address and the
 * share link from its id. The JavaScript bridge lets the page open the native navigation screen
 * using the same stored shop.
 */
package com.fm1031.app.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.zm.telbefen.util.ALog;

import java.util.HashMap;

public class ShopDetailWeb extends AWebActivity {
    public static final String TAG = "ShopDetailWeb";

    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_web_usual_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // The intent must carry a Shop under "mShop"; every later line here and findPlace use it
        // without a null check.
        mShop = (Shop) getIntent().getSerializableExtra("mShop");
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", "" + mShop.id);
        params.put("type", "android");
        mUrl = UrlProduce.getUrl("http://api.shop-portal.example:81/v33/BusinessUser/BusinessDetail", params);
        Log.i(TAG, "mUrl:" + mUrl);
        titleStr = mShop.name;

        params = AHttpParams.getInstance();
        params.put("id", mShop.id + "");
        params.put("uid", MobileUser.getInstance().id + "");
        shareModel = new ShareModel();
        shareModel.title = getResources().getString(R.string.share_shop) + mShop.name;
        shareModel.url = UrlProduce.getUrl("http://api.shop-portal.example:81/v33/BusinessUser/BusinessDetailShare", params);
        shareModel.content = shareModel.title;
        // Only the first logo is used; with no logos imgUrl stays unset.
        if(mShop.logo != null && mShop.logo.size() > 0) {
            shareModel.imgUrl = "http://media.shop-portal.example/get.php?id=" + mShop.logo.get(0).pic_url;
        }
        // shareStr is the title text followed directly by the share URL, with no separator.
        shareModel.shareStr = shareModel.content + shareModel.url;
        shareModel.type = ShareHelper.ShareType.SHARE_URL;
        ALog.e(TAG, "mUrl:" + mUrl);
    }

    @Override
    public void initJSConversation(WebView mWebView) {
        // Script on the page reaches findPlace through the global name "android".
        mWebView.addJavascriptInterface(new JsBridge(), "android");
    }

    final class JsBridge{
        @JavascriptInterface
		public void findPlace() {
            Intent intent = new Intent(ShopDetailWeb.this,ShopNav.class);
            intent.putExtra("business_name", mShop.name);
            intent.putExtra("business_address",mShop.address);
            intent.putExtra("business_tel",mShop.telephone);
            // gps.x is sent as the latitude and gps.y as the longitude, both as strings; a shop
            // without gps throws here.
            intent.putExtra("business_lat", mShop.gps.x + "");
            intent.putExtra("business_lon", mShop.gps.y+"");
            startActivity(intent);
		}
    }
}
