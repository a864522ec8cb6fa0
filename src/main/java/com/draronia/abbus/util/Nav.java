/*
 * Static entry points that each build an explicit Intent for one screen and start it from the
 * given context. Web screens get their address and title through the EXTRA_WEB_URL and
 * EXTRA_WEB_TITLE extras. The feedback screen gets a URL built from stored settings, device ids
 * and an optional push message. Boot, notification and feedback launches always add
 * FLAG_ACTIVITY_NEW_TASK so they can start from a context that is not an Activity.
 * entryActivityArea adds the flag only when the context is not an Activity, and the other methods
 * add none.
 */
package com.draronia.abbus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draronia.abbus.bus.AbActiveWebActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.MarketingDetailWebActivity;
import com.draronia.abbus.bus.PushNotificationH5Activity;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.greentrip.GreentripHomeActivity;
import com.draronia.abbus.journeyreport.NearbyLineActivity;
import com.draronia.abbus.manager.DeviceManager;
import com.draronia.abbus.personalcenter.AbMarketActivity;
import com.draronia.abbus.personalcenter.MyExchangeActivity;
import com.draronia.abbus.personalcenter.PersonalCenterActivity;
import com.draronia.abbus.push.PushMessage;
import com.draronia.abbus.self.FeedbackTalkActivity;

public class Nav {

    private static final String TAG="NAV";


    /**
     * 入口：活动明细
     */
    public static void entryActionDetail(Context context) {
        // Opens a fixed event-detail page in the marketing web screen; no new-task flag is added.
        Intent intent = new Intent(context,
                MarketingDetailWebActivity.class);
        intent.putExtra("EXTRA_WEB_URL",
                "http://transit.example/files/abbus_ssgj_5.html");
        intent.putExtra("EXTRA_WEB_TITLE", "活动明细");
        context.startActivity(intent);
    }
    public static void entryNearbyLineActivity(Context context) {
        Intent intent = new Intent(context, NearbyLineActivity.class);
        context.startActivity(intent);
    }

    /**
     * 入口：中奖名单
     * 
     * @param context
     */
    public static void entryWinerList(Context context) {
        Intent intent = new Intent(context,
                BrowserWebActivity.class);
        intent.putExtra("EXTRA_WEB_URL",
                "http://transit.example/files/abbus_ssgj_6.html");
        intent.putExtra("EXTRA_WEB_TITLE", "中奖名单");
        context.startActivity(intent);
    }

    /**
     * 进入个人中心
     * 
     * @param context
     */
    public static void entryPersonalCenter(Context context) {
        Intent intent = new Intent(context, PersonalCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入市场页面
     * 
     * @param context
     */
    public static void entryGoodsListActivity(Context context) {
        Intent intent = new Intent(context, AbMarketActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入我的兑换
     * 
     * @param context
     */
    public static void entryMyExchangeActivity(Context context) {
        Intent intent = new Intent(context, MyExchangeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入绿色出行首页
     * 
     * @param context
     */
    public static void entryGreentripHomeActivity(Context context) {
        Intent intent = new Intent(context, GreentripHomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入启动页
     * @param context
     */
    public static void entryBootActivity(Context context,Bundle bundle) {
        // Any extras in bundle are copied to the intent; a null bundle starts the boot screen with
        // none.
        Intent intent = new Intent(context,BootActivity.class);
        if (bundle!=null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * 进入通知栏H5界面
     * 
     * @param context
     */
    public static void entryNotificationH5Activity(Context context,PushMessage message) {
        // message must be non-null, because its URL and title become the web extras.
        log("进入entryNotificationH5Activity");
        Intent intent = new Intent(context, PushNotificationH5Activity.class);
        intent.putExtra("EXTRA_WEB_URL", message.getUrl());
        intent.putExtra("EXTRA_WEB_TITLE", message.getTitle());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    private static void log(String string) {
        Log.d(TAG, string);
    }
    
    /**
     * 进入活动专区
     * @param context
     */
    public static void entryActivityArea(Context context) {
        // A null context is ignored. The page address comes from the application's config provider
        // and goes under the extra key avtive_url.
        if(context!=null){
            Intent goActiveIntent=new Intent(context,AbActiveWebActivity.class);
            goActiveIntent.putExtra("avtive_url", AbbusApplication.getInstance().getConfigProvider().getActivityArearUrl());
            if (!(context instanceof Activity)) {
                goActiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(goActiveIntent);
        }
    }
    
    /**
     * 进入意见反馈界面
     * @param context
     */
    public static void entryActivityFeedbackTalk(Context context,PushMessage message) {
        // Passes the full feedback URL under history_feedback; message may be null here.
        Intent intent = new Intent(context, FeedbackTalkActivity.class);
        intent.putExtra("history_feedback", getFeedbackUrl(context, message));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
    }
    private static String getFeedbackUrl(Context context, PushMessage message) {
        String u ;
        DeviceManager deviceManager = new DeviceManager(context);
        // without a message there is no single item id, so show the whole list
        if (message == null || getMessageCount(message.getSubTitle()) > 1) {
            // The list form identifies the user by uid and client id plus the device IMEI and
            // IMSI. A subtitle counting 3 replies leads here, while a count of 1 leads to the
            // detail form.
            u = "bus/feedBack.d?uid="
                    +AbbusApplication.getInstance().getSettingsManager().getUId()
                    +"&cid="+AbbusApplication.getInstance().getSettingsManager().getClientId()
                    +"&imei="+deviceManager.getIMEI()
                    +"&imsi="+deviceManager.getIMSI();
        }else {
            // The detail form opens a single reply by the message's first id and sends no device
            // ids.
            u = "bus/feedBackDetail.d?uid="
                    +AbbusApplication.getInstance().getSettingsManager().getUId()
                    +"&cid="+AbbusApplication.getInstance().getSettingsManager().getClientId()
                    +"&id=" + message.getFirstId();
        }
        return fullUrlAiguang(u);
    }
    /**
     * Prepends the fixed server base address, so a relative path such as bus/feedBack.d?uid=...
     * becomes a full address.
     */
    private static String fullUrlAiguang(String u) {
        String url = "http://transit.example/" +u;
        return url;
    }
    /**
     * Reads the number between the first "有" and the first "条", so "您有3条新回复" gives 3. A null
     * subtitle, one without "条" after "有", or a non-numeric span falls back to 1.
     */
    private static int getMessageCount(String subtilte) {
        int num = 1;
        try {
            int start = subtilte.indexOf("有");
            int end = subtilte.indexOf("条");
            // A missing "有" makes start -1, so the number is read from index 0: "3条" yields 3.
            num = Integer.parseInt(subtilte.substring(start +1, end));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return num;
    }
	/**
	 * 进入广告界面
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void entryAdActivityFromCarbon(Context context,String url,String title) {
		// Opens any given address and title in the browser web screen; no new-task flag is added.
		Intent intent = new Intent(context, BrowserWebActivity.class);
		intent.putExtra("EXTRA_WEB_URL", url);
        intent.putExtra("EXTRA_WEB_TITLE", title);
		context.startActivity(intent);
	}
}
