/*
 * Holds a page of exchange goods with a total count, and converts it to and from XML text or
 * through an Android Parcel. toXml writes a root with the total and one product element per item,
 * while createExchangeGoodsFrom feeds such text to ExchangeGoodListParser. On the Parcel path the
 * total is written before the list, and the private constructor reads them in that order.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.parsers.ExchangeGoodListParser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import static com.draronia.abbus.util.StringUtils.escapeXml;

public class ExchangeGoodsResult implements AbType ,Parcelable{
	private static final String TAG = "ExchangeGoodsResult";
	public int mTotal;
	public ArrayList<ExchangeGoods> mExchangeGoodList  = new ArrayList<ExchangeGoods>();
	/**
	 * Only some fields reach the XML: title, subtitle, exchange time, consignee, address, phone
	 * and the shelf status mStatus are left out, and the status element carries mExchangeStatus.
	 */
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		sb.append("<root>");
		sb.append("<total>");
		sb.append(mTotal);
		sb.append("</total>");
		
		for (ExchangeGoods goods : mExchangeGoodList){
			sb.append("<product>");
			sb.append("<id>");
			sb.append(goods.mId);
			sb.append("</id>");
			
			sb.append("<name>");
			// Text fields go through escapeXml, while the two picture URLs only have their
			// ampersands rewritten below.
			sb.append(escapeXml(goods.mName));
			sb.append("</name>");
			
			sb.append("<picUrl>");
            // The replacement is kept in a local copy, so the goods object itself keeps the
            // original URL. The same happens for mDetailPicUrl below.
            String picUrl = goods.mPicUrl;
            if(!TextUtils.isEmpty(picUrl)){
                if(picUrl.contains("&")){
                    picUrl = picUrl.replace("&", "&amp;");
                }
            }
			sb.append(picUrl);
			sb.append("</picUrl>");
			
			sb.append("<detail>");
			sb.append(escapeXml(goods.mDetail));
			sb.append("</detail>");
			
			sb.append("<detailDesc>");
			sb.append(escapeXml(goods.mDetailDesc));
			sb.append("</detailDesc>");
			
			sb.append("<detailPicUrl>");
            String detailPicUrl = goods.mDetailPicUrl;
            if(!TextUtils.isEmpty(detailPicUrl)){
                if(detailPicUrl.contains("&")){
                    detailPicUrl = detailPicUrl.replace("&", "&amp;");
                }
            }
			sb.append(detailPicUrl);
			sb.append("</detailPicUrl>");
			
			sb.append("<type>");
			sb.append(goods.mType);
			sb.append("</type>");
			
			// The element name differs from the field name here, since it holds mDonateType.
			sb.append("<mainType>");//捐赠方式
			sb.append(goods.mDonateType);
			sb.append("</mainType>");
			
			// coin holds mPrice and sellCount holds mExchangeNumber, so these element names also
			// differ from their fields.
			sb.append("<coin>");
			sb.append(goods.mPrice);
			sb.append("</coin>");
			
			sb.append("<sellCount>");
			sb.append(goods.mExchangeNumber);
			sb.append("</sellCount>");
			
			sb.append("<stock>");
			sb.append(goods.mStock);
			sb.append("</stock>");
			
			sb.append("<totalStock>");
			sb.append(goods.mTotalStock);
			sb.append("</totalStock>");
			
			sb.append("<status>");
			sb.append(goods.mExchangeStatus);
			sb.append("</status>");
			
			sb.append("</product>");
		}
		
		sb.append("</root>");
		return sb.toString();
	}

	public static ExchangeGoodsResult createExchangeGoodsFrom(String str){
		ExchangeGoodsResult result = null;
		try {
		    ExchangeGoodListParser exchangeGoodList = new ExchangeGoodListParser();
			XmlPullParser xmlPullParser = null;
			// getBytes uses the platform default charset, and any exception, including one from a
			// null input, is logged and yields a null result, so callers must check for null.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(str.getBytes());
			xmlPullParser = ExchangeGoodListParser.createXmlPullParser(inputStream);
			result = exchangeGoodList.parse(xmlPullParser);
		} catch (Exception e) {
			LogUtils.v(TAG, e.toString());
		}
		return result;
	}
    public static final Parcelable.Creator<ExchangeGoodsResult> CREATOR = new Parcelable.Creator<ExchangeGoodsResult>() {
        public ExchangeGoodsResult createFromParcel(Parcel p) {
            return new ExchangeGoodsResult(p);
        }

        public ExchangeGoodsResult[] newArray(int size) {
            return new ExchangeGoodsResult[size];
        }
    };
    
    private ExchangeGoodsResult(Parcel p) {
        mTotal = p.readInt();
        // Appends into the list created by the field initializer, using the ExchangeGoods class
        // loader so the Parcelable items can be rebuilt.
        p.readList(mExchangeGoodList, ExchangeGoods.class
                .getClassLoader());
    }
    
	public ExchangeGoodsResult(){
		
	}
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTotal);
        // writeList writes each item through its Parcelable support, and readList in the parcel
        // constructor reads them back.
        dest.writeList(mExchangeGoodList);
    }
}
