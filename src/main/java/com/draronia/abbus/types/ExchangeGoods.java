/*
 * One redeemable or donatable product with its stock, price, status and delivery details, passed
 * between components as a Parcelable. writeToParcel writes every field, and the private parcel
 * constructor reads them back in the same order, strings first and ints after, so the two methods
 * must change together.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class ExchangeGoods implements AbType ,Parcelable {
	public final static int STATUS_UP = 1;
	public final static int STATUS_DOWN = 0;
	public final static int TYPE_ENTITY = 1;
	public final static int TYPE_VIRTUAL = 0;
	public static final int TYPE_EXCHANGE_GOOD=0;
	public static final int TYPE_DONATE_GOOD=1;
	public int mId;
	public String mName;
	public String mDetail;
	public String mDetailDesc;			//兑换商品详细描述
	public String mDetailPicUrl;		//兑换商品详细图片地址
	public String mPicUrl;				//兑换商品图片地址
	public String mTitle;			//主标题
	public String mSubTitle;		//子标题
	public String mExchangeTime;
	public int mStock;
	public int mTotalStock;
	public int mExchangeNumber;
	public int mType;
	public int mPrice;
	public int mStatus;					//商品是否上架
	public int mExchangeStatus;			//兑换查询时，该商品的状态
	public int mDonateType;
	public String mConsignee;
	public String mAddress;
	public String mPhone;

    /**
     * These three colors line up by index with the three texts of mExchangeDes and mDonateDes; for
     * example, index 1 pairs the success text with the second color.
     */
    public static final int[] mExchangeDesTextColor = new int[] { 0xFFFF0000, 0xFFFF973A,
            0xFF49B013 };
    public static final String[] mExchangeDes = new String[] { "已关闭", "兑换成功", "处理中" };
	
    public static final String[] mDonateDes = new String[] { "已关闭", "捐赠成功", "处理中" };

    public ExchangeGoods() {
    }

    public boolean isSoldOut(){
    	// Zero and negative stock both count as sold out.
    	return mStock<=0;
    }
    
	public boolean isDown(){
		// Compares against 0, the value of STATUS_DOWN.
		return mStatus==0;
	}
	
	public static final Parcelable.Creator<ExchangeGoods> CREATOR = new Parcelable.Creator<ExchangeGoods>() {
		public ExchangeGoods createFromParcel(Parcel in) {
			return new ExchangeGoods(in);
		}

		public ExchangeGoods[] newArray(int size) {
			return new ExchangeGoods[size];
		}
	};
	public void writeToParcel(Parcel dest, int flags) {
		// The strings go first in a fixed order and the ints follow; a reader that skips or
		// reorders one entry shifts every later value.
		ParcelUtils.writeStringToParcel(dest, mName);
		ParcelUtils.writeStringToParcel(dest, mDetail);
		ParcelUtils.writeStringToParcel(dest, mDetailDesc);
		ParcelUtils.writeStringToParcel(dest, mDetailPicUrl);
		ParcelUtils.writeStringToParcel(dest, mPicUrl);
		ParcelUtils.writeStringToParcel(dest, mExchangeTime);
		ParcelUtils.writeStringToParcel(dest, mConsignee);
		ParcelUtils.writeStringToParcel(dest, mAddress);
		ParcelUtils.writeStringToParcel(dest, mPhone);
        ParcelUtils.writeStringToParcel(dest, mTitle);
        ParcelUtils.writeStringToParcel(dest, mSubTitle);
		dest.writeInt(mId);
		dest.writeInt(mType);
		dest.writeInt(mDonateType);
		dest.writeInt(mPrice);
		dest.writeInt(mExchangeNumber);
		dest.writeInt(mStock);
		dest.writeInt(mTotalStock);
		dest.writeInt(mExchangeStatus);
		dest.writeInt(mStatus);
	}

	/**
	 * Mirrors writeToParcel field by field; for example, the eleventh string read is mSubTitle and
	 * the first int is mId.
	 */
	private ExchangeGoods(Parcel in) {
		mName = ParcelUtils.readStringFromParcel(in);
		mDetail = ParcelUtils.readStringFromParcel(in);
		mDetailDesc = ParcelUtils.readStringFromParcel(in);
		mDetailPicUrl = ParcelUtils.readStringFromParcel(in);
		mPicUrl = ParcelUtils.readStringFromParcel(in);
		mExchangeTime = ParcelUtils.readStringFromParcel(in);
		mConsignee = ParcelUtils.readStringFromParcel(in);
		mAddress = ParcelUtils.readStringFromParcel(in);
		mPhone = ParcelUtils.readStringFromParcel(in);
        mTitle = ParcelUtils.readStringFromParcel(in);
        mSubTitle = ParcelUtils.readStringFromParcel(in);

		mId = in.readInt();
		mType = in.readInt();
		mDonateType = in.readInt();
		mPrice = in.readInt();
		mExchangeNumber = in.readInt();
		mStock = in.readInt();
		mTotalStock = in.readInt();
		mExchangeStatus = in.readInt();
		mStatus = in.readInt();
	}

	public int describeContents() {
		return 0;
	}
}
