/*
 * Builds and opens a Umeng share panel for a ShareModel. begin chooses which platforms the panel
 * offers, then builds content for WeChat, WeChat Moments, SMS, QQ and QZone and attaches it to one
 * controller, opens the panel, and finally sets the controller-level text and image. invitFriends
 * fills a ShareModel with an invitation link carrying the current user's id and passes it to
 * begin. The context must be an Activity, because the QQ handlers and openShare cast it.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.alletor.app.R;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;

public class ShareHelper {

    public static void begin(Context context, ShareModel shareInfo) {
        // Every platform's content below is attached to this one controller before the panel is
        // opened.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Only these seven platforms are offered. SINA and EMAIL get no platform-specific content
        // here, so they have only the controller-level text and image set at the end.
        mController.getConfig().setPlatforms(SHARE_MEDIA.SMS,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.EMAIL);

        UMWXHandler wxHandler = new UMWXHandler(context,"YOUR_WECHAT_APP_ID");
        wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // An image share sends only a picture: this branch sets no text, title or link for WeChat.
        if (shareInfo.type == ShareType.SHARE_IMG) {
            if(shareInfo.imgUrl != null) {
                if(shareInfo.imgUrl.startsWith("file:")) {
                    weixinContent.setShareImage(new UMImage(context, BitmapFactory.decodeFile(Uri.parse(shareInfo.imgUrl).getPath())));
                }else{
                    weixinContent.setShareImage(new UMImage(context, shareInfo.imgUrl));
                }
            } else {
                // With no image URL the bundled icon is used, so the share always carries a
                // picture.
                weixinContent.setShareImage(new UMImage(context, R.drawable.wx_share_icon));
            }
        } else {
            // A link share carries text, title and target URL. Its image is always passed as a URL
            // string, so a file: imgUrl is not decoded in this branch.
            weixinContent.setShareContent(shareInfo.shareStr);
            weixinContent.setTitle(shareInfo.title);
            weixinContent.setTargetUrl(shareInfo.url);
            if(shareInfo.imgUrl != null) {
                weixinContent.setShareImage(new UMImage(context, shareInfo.imgUrl));
            } else {
                weixinContent.setShareImage(new UMImage(context, R.drawable.wx_share_icon));
            }
        }

        mController.setShareMedia(weixinContent);

        // A second WeChat handler with setToCircle(true) registers the Moments target. Its content
        // follows the same rules as the WeChat branch above.
        UMWXHandler wxCircleHandler = new UMWXHandler(context,"YOUR_WECHAT_APP_ID");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        if (shareInfo.type == ShareType.SHARE_IMG) {
            if(shareInfo.imgUrl != null) {
                if(shareInfo.imgUrl.startsWith("file:")) {
                    circleMedia.setShareImage(new UMImage(context, BitmapFactory.decodeFile(Uri.parse(shareInfo.imgUrl).getPath())));
                }else{
                    circleMedia.setShareImage(new UMImage(context, shareInfo.imgUrl));
                }
            } else {
                circleMedia.setShareImage(new UMImage(context, R.drawable.wx_share_icon));
            }
        } else {
            circleMedia.setShareContent(shareInfo.shareStr);
            circleMedia.setTitle(shareInfo.title);
            circleMedia.setTargetUrl(shareInfo.url);
            if(shareInfo.imgUrl != null) {
                circleMedia.setShareImage(new UMImage(context, shareInfo.imgUrl));
            } else {
                circleMedia.setShareImage(new UMImage(context, R.drawable.wx_share_icon));
            }
        }
        // The Moments target URL is set again here for both share types, so an image share to
        // Moments still carries shareInfo.url.
        circleMedia.setTargetUrl(shareInfo.url);
        mController.setShareMedia(circleMedia);

        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        // SMS gets only the plain shareStr text, with no title, link or image.
        SmsShareContent smsMedia = new SmsShareContent();
        smsMedia.setShareContent(shareInfo.shareStr);
        mController.setShareMedia(smsMedia);

       // QQ and QZone take their title and link from the handlers, not from a content object. The
       // Activity cast throws ClassCastException if the context is not an Activity.
       UMQQSsoHandler qqHandler = new UMQQSsoHandler((Activity) context, context.getString(R.string.qq_appid), context.getString(R.string.qq_appkey));
       qqHandler.setTitle(shareInfo.title);
       qqHandler.setTargetUrl(shareInfo.url);
       qqHandler.addToSocialSDK();

        QZoneSsoHandler qzoneHandler = new QZoneSsoHandler((Activity) context, context.getString(R.string.qq_appid), context.getString(R.string.qq_appkey));
        qzoneHandler.setTargetUrl(shareInfo.url);
        qzoneHandler.addToSocialSDK();

        mController.openShare((Activity) context, false);

        // The controller-wide text and image are set after openShare has been called. The image
        // here is always passed as a URL string, or the bundled icon when imgUrl is null.
        mController.setShareContent(shareInfo.shareStr);
        // 设置分享图片，参数2为图片的url地址
        if(shareInfo.imgUrl != null) {
            mController.setShareMedia(new UMImage(context, shareInfo.imgUrl));
        } else {
            mController.setShareMedia(new UMImage(context, R.drawable.wx_share_icon));
        }
    }

    /**
     * Builds an invitation share whose link carries id=0 and the current user's id. shareStr joins
     * title, " , ", content and url with no space before the url, so title T, content C and url u
     * give "T , Cu".
     */
    public static void invitFriends(Context context) {
        MobileUser user = MobileUser.getInstance();
        ShareModel shareInfo = new ShareModel();

        HashMap<String,String> params = AHttpParams.getInstance();
        params.put("id", "0");
        params.put("uid", user.id + "");

        shareInfo.url = UrlProduce.getUrl("http://invite.example", params);
        shareInfo.dialogTitle = "邀请好友赚金币";
        shareInfo.title = context.getString(R.string.mycenter_share_btn_title);
        shareInfo.content = context.getString(R.string.mycenter_share_btn_content);

        shareInfo.type = ShareType.SHARE_URL;
        shareInfo.shareStr = shareInfo.title + " , " + shareInfo.content + shareInfo.url;
        ShareHelper.begin(context, shareInfo);
    }

    /**
     * SHARE_IMG sends a picture only. SHARE_URL sends text, title, link and image.
     */
    public enum ShareType {SHARE_IMG, SHARE_URL};

}
