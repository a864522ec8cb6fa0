/*
 * Opens the ShareSDK one-key share dialog from a ShareData value. share copies each field into an
 * OnekeyShare, substituting the app name, a fixed URL, fixed text or fixed coordinates when a
 * field is empty or not positive, then shows the dialog. It also stores the ShareData in the
 * static mShareData, which ShareContentCustomizeImpl reads while adjusting parameters per
 * platform. So share must run before that callback, and a later share replaces what the callback
 * sees.
 */
package com.draronia.abbus.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * Shared with the callback below; written by every non-null share call.
     */
    public static ShareData mShareData;

    public static void share(Activity activity,ShareData shareData){
        // A null shareData does nothing: no dialog, and mShareData is left unchanged.
        if(shareData != null ){
            mShareData = shareData;
            OnekeyShare oks = new OnekeyShare();
            //设置Notification的图标和标题
            if(shareData.mNotificationIconResId > 0 && !TextUtils.isEmpty(shareData.mNotificationTitle)){
                oks.setNotification(shareData.mNotificationIconResId, shareData.mNotificationTitle);
            }

            if(!TextUtils.isEmpty(shareData.mAddress)){
                oks.setAddress(shareData.mAddress);
            }
            // Missing title, comment, site and venue fields all fall back to the app_name string.
            if(!TextUtils.isEmpty(shareData.mTitle)){
                oks.setTitle(shareData.mTitle);
            }else{
                oks.setTitle(activity.getString(R.string.app_name));
            }
            // mUrl feeds the title URL, site URL and URL alike, each with the same fallback.
            if(!TextUtils.isEmpty(shareData.mUrl)){
                oks.setTitleUrl(shareData.mUrl);
            }else{
                oks.setTitleUrl("http://bus.example/");
            }
            
            if(!TextUtils.isEmpty(shareData.mUrl)){
                oks.setSiteUrl(shareData.mUrl);
            }else{
                oks.setSiteUrl("http://bus.example/");
            }
            
            if(!TextUtils.isEmpty(shareData.mUrl)){
                oks.setUrl(shareData.mUrl);
            }else{
                oks.setUrl("http://bus.example/");
            }
            
            if(!TextUtils.isEmpty(shareData.mText)){
                oks.setText(shareData.mText);
            }else{
                oks.setText("这是一条分享信息");
            }
            if(!TextUtils.isEmpty(shareData.mImageUrl)){
                oks.setImageUrl(shareData.mImageUrl);//on-line image
            }
            
            if(!TextUtils.isEmpty(shareData.mComment)){
                oks.setComment(shareData.mComment);
            }else{
                oks.setComment(activity.getString(R.string.app_name));
            }
            if(!TextUtils.isEmpty(shareData.mSite)){
                oks.setSite(shareData.mSite);
            }else{
                oks.setSite(activity.getString(R.string.app_name));
            }
            
            if(!TextUtils.isEmpty(shareData.mVenueName)){
                oks.setVenueName(shareData.mVenueName);
            }else{
                oks.setVenueName(activity.getString(R.string.app_name));
            }
            
            if(!TextUtils.isEmpty(shareData.mVenueDescription)){
                oks.setVenueDescription(shareData.mVenueDescription);
            }else{
                oks.setVenueDescription(activity.getString(R.string.app_name));
            }
            
            //设置LAT经纬度
            if(shareData.mLatitude > 0){
                oks.setLatitude(shareData.mLatitude);
            }else{
                oks.setLatitude(23.056082f);
            }
            //设置Long经纬度
            if(shareData.mLongitude > 0){
                oks.setLongitude(shareData.mLongitude);
            }else{
                oks.setLongitude(113.38571f); 
            }
            
            // Silent is always copied, false by default.
            oks.setSilent(shareData.mSilent);
            
            if (!TextUtils.isEmpty(shareData.mPlatform)) {
                oks.setPlatform(shareData.mPlatform);
            }

            //设置分享的图片的bitmap
            if(shareData.mImageData != null){
                // A bitmap and a view can both be supplied; each is passed only when non-null.
                oks.setViewToShare(shareData.mImageData);
            }
            
            //设置缓存分享图片
            if(shareData.mView != null){
                oks.getViewToShare(shareData.mView);
            }
            
            // The default list is empty, so nothing is hidden unless a caller adds platform names.
            for(String hids :shareData.hiddenPlatForms) {
                oks.addHiddenPlatform(hids);
            }
            
            // A new callback per share; it holds no state of its own and reads mShareData.
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeImpl());

            //Invoke Share Delivery
            oks.show(activity);
        } 
    }
    
    
    
    /**
     * Public mutable fields default to empty strings, zero or null, so share falls back to its
     * defaults for any field left untouched; mImagePath is read only by the callback, for one
     * platform.
     */
    public static class ShareData implements AbType {
        public List < String > hiddenPlatForms = new ArrayList < String > ();
        public int  mNotificationIconResId         = 0;
        public String   mNotificationTitle  = "";
        public String   mAddress            = "";
        public String   mTitle              = "";
        public String   mTitleUrl           = "";
        public String   mText               = "";
        public Bitmap   mImageData          = null;
        public String   mImagePath          = "";
        public String   mImageUrl           = "";
        public String   mUrl                = "";
        public String   mComment            = "";
        public String   mSite               = "";
        public String   mSiteUrl            = "";
        public String   mVenueName          = "";
        public String   mVenueDescription   = "";
        public float    mLatitude           = 0.0f;
        public float    mLongitude          = 0.0f;
        public boolean  mSilent             = false;
        public String   mPlatform           = "";
        public View     mView               = null;
        @Override
        public String toString() {
            // hiddenPlatForms and mView are not included.
            return "ShareData [mNotificationIconResId="
                + mNotificationIconResId + ", mNotificationTitle="
                + mNotificationTitle + ", mAddress=" + mAddress
                + ", mTitle=" + mTitle + ", mTitleUrl=" + mTitleUrl
                + ", mText=" + mText + ", mImageData=" + mImageData
                + ", mImagePath=" + mImagePath + ", mImageUrl="
                + mImageUrl + ", mUrl=" + mUrl + ", mComment="
                + mComment + ", mSite=" + mSite + ", mSiteUrl="
                + mSiteUrl + ", mVenueName=" + mVenueName
                + ", mVenueDescription=" + mVenueDescription
                + ", mLatitude=" + mLatitude + ", mLongitude="
                + mLongitude + ", mSilent=" + mSilent + ", mPlatform="
                + mPlatform + "]";
        }
    }
    
    /**
     * 快速分享 回调
     */
    public static class ShareContentCustomizeImpl implements ShareContentCustomizeCallback{

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // Chooses by platform name; platforms not listed here keep the parameters built from
            // ShareData.
            if(SinaWeibo.NAME.equals(platform.getName())){
                // Only Sina Weibo gets SSOSetting(true); its parameters are otherwise left as
                // built.
                platform.SSOSetting(true);
               
            } else if("QZone".equals(platform.getName())){
                //QZone 使用默认分享参数
            } else if("TencentWeibo".equals(platform.getName())){
                // Reads the static mShareData, so it throws if no share call has stored one.
                if(!TextUtils.isEmpty(mShareData.mImagePath)){
                    paramsToShare.setImagePath(mShareData.mImagePath);
                }
                
                // The image URL is then blanked for this platform, leaving any local image path
                // set just above.
                paramsToShare.setImageUrl("");
            } else if("WechatMoments".equals(platform.getName())){
                // Share type 4 is set for both Wechat branches, and the image is the app's
                // notification icon, decoded from resources on every share using the application
                // context.
                paramsToShare.setShareType(4);
                
                Context context = AbbusApplication.getInstance();
                Bitmap imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
                paramsToShare.setImageData(imageData);
                
                // The title is replaced by the share text for this platform only.
                paramsToShare.setTitle(paramsToShare.getText());
            } else if("Wechat".equals(platform.getName())){
                paramsToShare.setShareType(4);
                Context context = AbbusApplication.getInstance();
                Bitmap imageData = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification);
                paramsToShare.setImageData(imageData);
            }
        }
        
    }
}
