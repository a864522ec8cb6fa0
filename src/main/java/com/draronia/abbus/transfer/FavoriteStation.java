/*
 * Holds one saved place (title, map coordinate string, subtitle, city and two type codes) and
 * draws it as a list row. createView inflates the row, takes the flag icon from the favorite type
 * and the type suffix from the station type through getTypeText, so the two codes drive separate
 * parts of the row. The constructor fills every field except the city, which only setCity assigns.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;

public class FavoriteStation implements AbType {

    private String mTitle;
    private String mMapXY;
    private String mSubTitle;
    private String mCity;
    private int mStationType;
    /**
     * Chooses the row icon in createView. It is compared against the STATION_TYPE constants, and
     * any unmatched value falls back to the search icon.
     */
    private int mFavoriteType;

    public static final int STATION_TYPE_HOME = 0;
    public static final int STATION_TYPE_COMPANY = 1;
    public static final int STATION_TYPE_NORMAL = 2;
    public static final int STATION_TYPE_SPECIAL_NORMAL = 3;

    /**
     * Drawable ids for the flag icon, one per type code, read only by createView.
     */
    private int STATION_TYPE_HOME_IMAGE = R.drawable.icon_home_address;
    private int STATION_TYPE_COMPANY_IMAGE = R.drawable.icon_company;
    private int STATION_TYPE_NORMAL_IMAGE = R.drawable.icon_search;
    private int STATION_TYPE_SPECIAL_NORMAL_IMAGE = R.drawable.icon_favorite;

    public FavoriteStation(String title,String mapXY,String subTitle,int stationType, int favoriteType) {
        setTitle(title);
        setMapXY(mapXY);
        setSubTitle(subTitle);
        setStationType(stationType);

        mFavoriteType = favoriteType;
    }

    public View createView(Activity activity, int index, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so the view argument is overwritten and no recycled
        // row is reused. Passing false leaves attaching to the ViewGroup.
        view = activity.getLayoutInflater().inflate(R.layout.list_item_transer_favorite,
                viewGroup, false);
        view.setBackgroundResource(R.drawable.bg_list_item_1);
        ImageView ivFlagView = (ImageView) view.findViewById(R.id.ivFlagView);
        TextView tvStationName = (TextView) view.findViewById(R.id.tvLineName);
        TextView tvStationType = (TextView) view.findViewById(R.id.tvLineType);
        TextView tvStationDetail = (TextView) view.findViewById(R.id.tvLineStation);

        // For example, favorite type 1 shows the company icon, 3 the favorite icon, and 2 or any
        // unknown code the search icon.
        if(mFavoriteType == STATION_TYPE_HOME){
            ivFlagView.setImageResource(STATION_TYPE_HOME_IMAGE);
        }else if(STATION_TYPE_COMPANY == mFavoriteType){
            ivFlagView.setImageResource(STATION_TYPE_COMPANY_IMAGE);
        }else if(STATION_TYPE_SPECIAL_NORMAL == mFavoriteType){//由于站点是收藏点类型中，有一类比较特殊，因此类型单独划分出来，再单独赋值
            ivFlagView.setImageResource(STATION_TYPE_SPECIAL_NORMAL_IMAGE);
        }else{
           ivFlagView.setImageResource(STATION_TYPE_NORMAL_IMAGE);
        }
       
        tvStationName.setText(mTitle);
        tvStationDetail.setText(mSubTitle);
        // The suffix comes from the station type, not from the favorite type used for the icon
        // above.
        tvStationType.setText(getTypeText(getStationType()));
        
        return view;
    }
    
    /**
     * Only station types 0 and 1 get a suffix. Every other code, including 2 and 3, yields an
     * empty string, so the type label stays blank.
     */
    public String getTypeText(int type) {

        String text = "";

        if (type == STATION_TYPE_HOME) {
            text = "-公交站";
        } else if (STATION_TYPE_COMPANY == type) {
            text = "-地铁站";
        } 

        return text;

    }
    
    public int getType(){
        return mFavoriteType;
    }
    
    public void setType(int type){
        mFavoriteType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setCity(String city) {
        mCity = city;
    }
    
    /**
     * Never returns null: a city that was never set reads as an empty string.
     */
    public String getCity() {
        return mCity == null ? "" : mCity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMapXY() {
        return mMapXY;
    }

    public void setMapXY(String mapXY) {
        mMapXY = mapXY;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public int getStationType() {
        return mStationType;
    }

    public void setStationType(int stationType) {
        mStationType = stationType;
    }
    
   

}
