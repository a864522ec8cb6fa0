/*
 * Builds grouped sections of rows inside a LinearLayout. fillSection asks each SectionItemInfo to
 * inflate its own row, puts a divider between rows, tags each row with its index and gives it a
 * top, center, bottom or whole background by position. SectionItemInfo holds the row data and
 * factory methods that return its two private subclasses, one for an icon, text and arrow row and
 * one for a remote image row.
 */
package com.draronia.abbus.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.Biz;
import com.draronia.abbus.types.Youhui;
import com.github.droidfu.widgets.WebImageView;

import java.util.List;

public final class SectionUtils {

    private SectionUtils(){

    }

    public static void fillSection(LinearLayout section, List<SectionItemInfo> items) {
        LayoutInflater li = LayoutInflater.from(section.getContext());

        // An empty list adds nothing; n items add n-1 dividers, one before every row except the
        // first.
        int counts = items.size();
        for (int i = 0; i < counts; i++) {
            if (i > 0) {
                section.addView(li.inflate(R.layout.section_divider, section, false));
            }
            View v = items.get(i).createView(section);
            // The tag is the row's position in items, readable later through getTag.
            v.setTag(i);
            // Hides the arrow for any row without a click listener, including row types whose own
            // createView leaves the arrow alone.
            if((items.get(i).mClickListener == null) && (v.findViewById(R.id.arrow) != null)){
                v.findViewById(R.id.arrow).setVisibility(View.GONE);
            }
            v.setBackgroundResource(getBackgroundResource(i, counts));
            section.addView(v);
        }
    }

    private static int getBackgroundResource(int index, int total) {
        // For total 3: index 0 gets top, 1 center and 2 bottom; a single item gets the whole
        // background instead of top.
        return total == 1 ? R.drawable.bg_section_item_whole :
            index == 0 ? R.drawable.bg_section_item_top :
                index == total -1 ? R.drawable.bg_section_item_bottom : R.drawable.bg_section_item_center;
    }

    /**
     * Fields are set by the factories, not by constructors; each subclass reads only the ones its
     * layout shows.
     */
    public static abstract class SectionItemInfo {
        protected int mIcon;
        protected String mText;
        protected String mText1;
        protected boolean mIsChecked;
        protected String mValue;
        protected int mTotal;
        protected Biz mBiz;
        protected View.OnClickListener mClickListener;
        protected CompoundButton.OnCheckedChangeListener mCheckListener;
        protected abstract View createView(ViewGroup parent, LayoutInflater li);

        public View createView(ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            return createView(parent, li);
        }

        /**
         * A null listener makes the row show no arrow and be disabled.
         */
        public static SectionItemInfo createIconTextArrowItem(final int iconId, final String text, final String text1, View.OnClickListener listner) {
            SectionItemInfo sii = new IconTextArrowSectionItem();
            sii.mIcon = iconId;
            sii.mText = text;
            sii.mText1 = text1;
            sii.mClickListener = listner;
            return sii;
        }
        
        /**
         * Only the Youhui is stored; mClickListener stays null, so fillSection hides an arrow if
         * the layout has one.
         */
        public static SectionItemInfo creteYouhuiImgItem(Youhui youhui){
            SectionItemInfo sii = new YouhuiImgSectionItem(youhui);
            return sii;
        }
    }

    private static class IconTextArrowSectionItem extends SectionItemInfo {

        @Override
        protected View createView(ViewGroup parent, LayoutInflater li) {
            ViewGroup vg = (ViewGroup)li.inflate(R.layout.section_item_icon_text_arrow, parent, false);
            vg.setOnClickListener(mClickListener);

            ((ImageView)vg.findViewById(R.id.icon)).setImageResource(mIcon);
            ((TextView)vg.findViewById(R.id.text)).setText(mText);
            ((TextView)vg.findViewById(R.id.text1)).setText(mText1);
            vg.findViewById(R.id.arrow).setVisibility(mClickListener != null ? View.VISIBLE : View.GONE);
            if(mClickListener == null){
                vg.setEnabled(false);
            }
            return vg;
        }
    }
    
    private static class YouhuiImgSectionItem extends SectionItemInfo {
        
        private Youhui mYouhui;

        YouhuiImgSectionItem(Youhui youhui){
            mYouhui = youhui;
        }

        @Override
        protected View createView(ViewGroup parent, LayoutInflater li) {
            View view = li.inflate(R.layout.list_item_discount_detail_img, parent, false);
            //设置团购券图片
            setImg(view);
            return view;
        }

        private void setImg(View parentView) {
            WebImageView webImg = (WebImageView) parentView.findViewById(R.id.icon);
            // The picture URI comes from getPicUri("0"); a null youhui throws here when the view
            // is created, not when the item is built.
            webImg.setImageUrl(mYouhui.getPicUri("0").toString());
            webImg.loadImage();
            webImg.setVisibility(View.VISIBLE);
        }
    }
}
