/*
 * Builds rows for discount list adapters from Youhui items. Each method reuses convertView when
 * one is given and otherwise inflates its row layout against parent without attaching it. It then
 * stores the item as the view's tag and fills each view it touches on every call, so recycled rows
 * keep no stale text from earlier items. Images load through UIUtils.setWebImageUri, with a coupon
 * icon as the fallback.
 */
package com.draronia.abbus.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.Youhui;
import com.github.droidfu.widgets.WebImageView;

import java.text.SimpleDateFormat;

public final class ListViewUtils {
    
    /**
     * 优惠商品列表Item
     * @param activity
     * @param convertView 可复用
     * @param parent
     * @param discount
     * @param showDownloads 是否显示下载次数
     * @param isEditing
     * @param onClickListener
     * @return
     */
    public static View getDiscountGoodsListItem(Activity activity, View convertView,ViewGroup parent,Youhui discount,boolean showDownloads,boolean isEditing ,View.OnClickListener onClickListener) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_discount_goods_unpast, parent,false);
        }
        // The tag lets the adapter or a click handler get back the Youhui shown in this row.
        convertView.setTag(discount);
        WebImageView pic_iv = (WebImageView)convertView.findViewById(R.id.icon);
        UIUtils.setWebImageUri(activity, pic_iv, discount.getGoodsListPicUri("12"), R.drawable.icon_wm_youhuiquan);
        
        TextView nameTv = (TextView)convertView.findViewById(R.id.title);
        nameTv.setText(discount.getTitle());
        nameTv.setTextColor(Color.BLACK);
        
        
        TextView discountNumTv = (TextView)convertView.findViewById(R.id.date);
        new SimpleDateFormat("yyyy.MM.dd");
        // Shows the validity range as the start and end dates joined by a tilde.
        discountNumTv.setText("有效期:"+discount.getStartYMD()+"~"+discount.getEndYMD());

        
        TextView downLoadNumTv = (TextView)convertView.findViewById(R.id.download_num);
        // Visibility is set in both branches because a recycled row may still show the count from
        // an earlier item.
        if (showDownloads) {
            downLoadNumTv.setText("已下载"+discount.getDownloadedNum()+"次");
            downLoadNumTv.setVisibility(View.VISIBLE);
        }else {
            downLoadNumTv.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * 优惠列表Item
     * @param activity
     * @param convertView 可复用
     * @param parent
     * @param discount
     * @return
     */
    public static View getDiscountBizsListItemNew(Activity activity,View convertView,ViewGroup parent,Youhui discount) {
        // Unlike the goods row, this row always shows the download count and adds a distance text;
        // no visibility is toggled.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_discount_new, parent,false);
        }
        convertView.setTag(discount);
        WebImageView pic_iv = (WebImageView)convertView.findViewById(R.id.icon);
        UIUtils.setWebImageUri(activity, pic_iv, discount.getBizPicId(12), R.drawable.icon_wm_youhuiquan);
        
        TextView nameTv = (TextView)convertView.findViewById(R.id.title);
        nameTv.setText(discount.getTitle());
        
        
        TextView discountNumTv = (TextView)convertView.findViewById(R.id.discount_num);
        discountNumTv.setText(discount.getTitle());
        
        
        TextView downLoadNumTv = (TextView)convertView.findViewById(R.id.download_num);
        downLoadNumTv.setText("已下载"+discount.getDownloadedNum()+"次");
        
        TextView distanceTv = (TextView)convertView.findViewById(R.id.distance);
        distanceTv.setText(discount.getDistance());
        
        return convertView;
    }

}
