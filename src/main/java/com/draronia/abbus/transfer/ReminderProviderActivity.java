/*
 * Picker variant for reminders that keeps only station suggestions and uses its own hint,
 * favourite tab title and empty message. It adds CONTROL_fAV_DATA_TYPE with value 2 to the
 * favourite and history fragment arguments.
 */
package com.draronia.abbus.transfer;

import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.widget.RadioButton;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ReminderProviderActivity extends POIProviderActivityImp {

    /**
     * Argument key added in onGetFavoriteFragment and onGetHistoryFragment.
     */
    public static final String CONTROL_fAV_DATA_TYPE = "control_fav_data_type";

    @Override
    protected void setHint() {
        mEtLineSearch.setHint("请输入站点,支持首字母");
    }
    
    @Override
    protected void filterCueWord(ArrayList<POI> list) {
        checkList(list);
    }
    
    @Override
    protected void setFavTabTitle() {
        RadioButton b = (RadioButton)findViewById(R.id.tab_favourite);
        b.setText("收藏站点");
    }
    
    @Override
    protected void onGetFavoriteFragment(Bundle extra) {
        extra.putInt(CONTROL_fAV_DATA_TYPE, 2);
    }
    
    @Override
    protected void onGetHistoryFragment(Bundle extra) {
        extra.putInt(CONTROL_fAV_DATA_TYPE, 2);
    }
    
    
    
    /**
     * Removes, in place, every POI whose isStationble is false; removing through the iterator
     * avoids ConcurrentModificationException. It runs before dealEmptyResult, so a list of only
     * non-station places shows the empty message.
     */
    private void checkList(ArrayList<POI> list) {
        if (list != null) {
            Iterator<POI> iter = list.iterator();
            while (iter.hasNext()) {
                POI poi = iter.next();
                if (!poi.isStationble()) {
                    iter.remove();
                }
            }
        }
    }
    
    @Override
    public void setEmptyView() {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        mEmptyView.setText(StringUtils.setSpanBetweenTokens("在 ##" + city
                + "## 未找到该站点",
                "##", new ForegroundColorSpan(getResources().getColor(
                        R.color.blue_green_trip_theme_bg))));
    }
}
