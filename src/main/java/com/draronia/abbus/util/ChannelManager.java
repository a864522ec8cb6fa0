/*
 * Loads channel settings once, in the constructor, from an asset named channel that is decoded as
 * GBK text and parsed as JSON. Only keys present under the top-level channel object overwrite the
 * field defaults; absent keys keep them, and the source id starts from the caller's default. When
 * customize ends up true, a second asset named splash is decoded into the splash bitmap. Any
 * exception while reading or parsing is printed and swallowed, so fields set before the failure
 * keep their new values and the rest keep their defaults. The getters only return these stored
 * values.
 */
package com.draronia.abbus.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.draronia.common.util.DateUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class ChannelManager {
	
	private static final String CHANNEL_FILE_NAME = "channel";
	
	private static final String CHANNEL_SPLASH_NAME = "splash";
	
	/**
	 * Starts as the constructor's defaultValue and is replaced only by channel.source.
	 */
	private int mSource = 0;
	
	private boolean mCustomize = false;
	
	private int mSplashScreenDuration = 2000;
	
	private String mSplashText = "";
	
	private Bitmap mSplashScreen = null;
	
	private boolean mHasAppRecommended = true;
	
	private boolean mIsAutoUpdate = true;
	private boolean mHasAblifeDownload = true;
	private String mEmbedAppName;
	private String mEmbedAppLink;
	
	/**
	 * Compared against System.currentTimeMillis in isInCustomDuration; each bound stays 0 when its
	 * key is absent.
	 */
	private long mCustomizeStart;
	private long mCustomizeEnd;
	public ChannelManager(Context context,int defaultValue) {
		mSource = defaultValue;
		AssetManager assets = context.getAssets();
		try {
			InputStream inputStream = assets.open(CHANNEL_FILE_NAME);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			String text = new String(buffer,"GBK");
			JSONObject root = new JSONObject(text);
			if (root.has("channel")) {
				JSONObject channel = root.getJSONObject("channel");
				
				if (channel == null) {
					return;
				}
				channel.has("name");
				if (channel.has("source")) {
					mSource = channel.getInt("source");
					Log.e("", "source id : "+ mSource);
				}
				if (channel.has("customize")) {
					mCustomize = channel.getBoolean("customize");
				}
				if (channel.has("splash_duration")) {
					mSplashScreenDuration = channel.getInt("splash_duration");
				}
				if (channel.has("splash_text")) {
					mSplashText = channel.getString("splash_text");
				}
				if (channel.has("has_app_recommended")) {
					mHasAppRecommended = channel.getBoolean("has_app_recommended");
				}
				if (channel.has("is_auto_update")) {
					mIsAutoUpdate = channel.getBoolean("is_auto_update");
				}
				
				if (channel.has("has_ablife_download")) {
					mHasAblifeDownload = channel.getBoolean("has_ablife_download");
				}
				
				if (channel.has("embed_app_name")) {
					mEmbedAppName = channel.getString("embed_app_name");
				}
				if (channel.has("embed_app_link")) {
					mEmbedAppLink = channel.getString("embed_app_link");
				}
				if (channel.has("custom_start")) {
				    String custom_start = channel.getString("custom_start");
				    mCustomizeStart = DateUtil.getTimeMillis(custom_start);
				}
				   
				if (channel.has("custom_end")) {
				   String custom_end = channel.getString("custom_end");
				    mCustomizeEnd = DateUtil.getTimeMillis(custom_end);
				}
			}
			// This step runs even when the channel object is absent, but mCustomize is then still
			// false. A missing splash asset throws here and leaves mSplashScreen null.
			if (mCustomize) {
				InputStream splashStream = assets.open(CHANNEL_SPLASH_NAME);
				mSplashScreen = BitmapFactory.decodeStream(splashStream);
				splashStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getSource() {
		return mSource;
	}
	
	public boolean isCustomize() {
		return mCustomize;
	}

	public int getSplashDuration() {
		return mSplashScreenDuration;
	}

	public Bitmap getSplashScreen() {
		return mSplashScreen;
	}

	public String getSplashText() {
		return mSplashText;
	}

	public boolean isHasAppRecommended() {
		return mHasAppRecommended;
	}

    public boolean isAutoUpdate() {
        return mIsAutoUpdate;
    }

    public boolean isHasAblifeDownload() {
        return mHasAblifeDownload;
    }

    public String getEmbedAppName() {
        return mEmbedAppName;
    }

    public String getEmbedAppLink() {
        return mEmbedAppLink;
    }
    
    /**
     * Both ends are inclusive. With no custom_end key the end bound is 0, so the result is false
     * for any present time, whether or not custom_start was given.
     */
    public boolean isInCustomDuration() {
        long current = System.currentTimeMillis();
        return current >= mCustomizeStart && current <= mCustomizeEnd;
    }
}
