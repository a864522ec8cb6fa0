/*
 * Holds one coin record and can draw itself as a row. createView chooses one of three forms: a
 * balance row when mBalanceCoin is set, otherwise a total-income row when mTotalCoin is set,
 * otherwise an ordinary entry showing the remark and a signed amount. The Parcel constructor reads
 * fields in the same order that writeToParcel writes them.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * 一个积分项，包含总额、余额、增加的积分、类型、摘要、日期
 */

public class PersonBusCoinItem extends PersonCenterDataAbstract implements AbType, Parcelable {

    public static final int TYPE_ADD = 0;

    public static final int TYPE_REDUCE = 1;

    /**
     * -1 marks the value as unset. Any other value, including 0, makes createView draw this item
     * as a summary row.
     */
    public int mTotalCoin = -1;

    public int mBalanceCoin = -1;

    public int mAddCoin;

    /**
     * Compared only with TYPE_ADD; every other value, TYPE_REDUCE included, is shown as a
     * deduction.
     */
    public int mType;

    public String mRemark;

    public String mTime;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mTotalCoin);
        out.writeInt(mBalanceCoin);
        out.writeInt(mAddCoin);
        out.writeInt(mType);
        ParcelUtils.writeStringToParcel(out, mRemark);
        ParcelUtils.writeStringToParcel(out, mTime);
    }

    public static final Parcelable.Creator<PersonBusCoinItem> CREATOR = new Parcelable.Creator<PersonBusCoinItem>() {

        @Override
        public PersonBusCoinItem createFromParcel(Parcel source) {
            return new PersonBusCoinItem(source);
        }

        @Override
        public PersonBusCoinItem[] newArray(int size) {
            return new PersonBusCoinItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other would shift every later field.
     */
    private PersonBusCoinItem(Parcel in) {

        mTotalCoin = in.readInt();
        mBalanceCoin = in.readInt();
        mAddCoin = in.readInt();
        mType  = in.readInt();
        mRemark = ParcelUtils.readStringFromParcel(in);
        mTime = ParcelUtils.readStringFromParcel(in);
    }

    public PersonBusCoinItem() {

    }

    @Override
    public View createView(Activity activity, int position, View convertView, ViewGroup parent) {
         // convertView is ignored, and a new row is inflated on each call.
         View rootView = activity.getLayoutInflater().inflate(R.layout.list_item_my_bus_coin, parent, false);
        TextView remarkTv = (TextView)rootView.findViewById(R.id.remarkTv);
        TextView addCoinTv = (TextView)rootView.findViewById(R.id.addCoinTv);
        // The balance takes precedence when both summary values are set. The span starts at index
        // 5, just after the five-character label, so only the number is colored. For a balance of
        // 120 the text has length 8 and indices 5 to 8 hold "120". The amount text is cleared.
        if(mBalanceCoin!=-1){
            String text = "当前余额："+mBalanceCoin;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(0xFFFF973A), 5, text.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            remarkTv.setText(builder);
            addCoinTv.setText("");
        }else if(mTotalCoin!=-1){
            String text = "全部收入："+mTotalCoin;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(0xFFFF973A), 5, text.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            remarkTv.setText(builder);
            addCoinTv.setText("");
        }else{
            remarkTv.setText(mRemark);
            // TYPE_ADD shows a plus sign and anything else a minus sign, so 30 becomes +30 or -30.
            if(mType==TYPE_ADD){
                addCoinTv.setText("+"+mAddCoin);
            }else{
                addCoinTv.setText("-"+mAddCoin);
            }
        }
        return rootView;
    }
}
