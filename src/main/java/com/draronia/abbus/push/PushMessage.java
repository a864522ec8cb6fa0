/*
 * Push payload with five string fields. Gson fills them from the JSON keys named in
 * @SerializedName, and Parcelable lets the message travel in Intent extras and Bundles.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order
 * (title, subtitle, action, url, firstId), or values land in the wrong fields. PushProcesser uses
 * the action string to choose both the notification and the screen to open.
 */
package com.draronia.abbus.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.google.gson.annotations.SerializedName;

public class PushMessage implements AbType, Parcelable {

    /**
     * Android uses this to rebuild messages from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR =
        new Parcelable.Creator<PushMessage>() {

            @Override
            public PushMessage createFromParcel(Parcel in) {
                return new PushMessage(in);
            }

            @Override
            public PushMessage[] newArray(int size) {
                return new PushMessage[size];
            }
    };

    /**
     * Each name must match the key in the pushed JSON; a key that is absent leaves its field null.
     */
    @SerializedName("title")
    private String mTitle;

    @SerializedName("subtitle")
    private String mSubTitle;

    @SerializedName("action")
    private String mAction;

    @SerializedName("url")
    private String mUrl;
    
    @SerializedName("firstId")
    private String mFirstId;

    public PushMessage() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private PushMessage(Parcel in) {
        this.mTitle = ParcelUtils.readStringFromParcel(in);
        this.mSubTitle = ParcelUtils.readStringFromParcel(in);
        this.mAction = ParcelUtils.readStringFromParcel(in);
        this.mUrl = ParcelUtils.readStringFromParcel(in);
        this.mFirstId = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added here and in the Parcel constructor at the same position.
        ParcelUtils.writeStringToParcel(dest, mTitle);
        ParcelUtils.writeStringToParcel(dest, mSubTitle);
        ParcelUtils.writeStringToParcel(dest, mAction);
        ParcelUtils.writeStringToParcel(dest, mUrl);
        ParcelUtils.writeStringToParcel(dest, mFirstId);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * @param subtitle the mSubTitle to set
     */
    public void setSubtitle(String subtitle) {
        this.mSubTitle = subtitle;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the mSubTitle
     */
    public String getSubTitle() {
        return mSubTitle;
    }

    /**
     * @return the mAction
     */
    public String getAction() {
        return mAction;
    }

    /**
     * @param action
     *        the action to set
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * @return the mUrl
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param url
     *        the mUrl to set
     */
    public void setUrl(String url) {
        this.mUrl = url;
    }
    

    /**
	 * @return the mFirstId
	 */
	public String getFirstId() {
		return mFirstId;
	}

	/**
	 * @param firstId the mFirstId to set
	 */
	public void setFirstId(String firstId) {
		this.mFirstId = firstId;
	}

	/**
	 * Used in JPushReceiver's debug log; every field is appended, and a null one appears as
	 * "null".
	 */
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("title = ");
		sb.append(mTitle);
		sb.append("\nsubtitle = ");
		sb.append(mSubTitle);
		sb.append("\nactoin = ");
		sb.append(mAction);
		sb.append("\nurl = ");
		sb.append(mUrl);
		sb.append("\nfirstId = ");
		sb.append(mFirstId);
		
		return sb.toString();
	}

}
