/*
 * Concrete picker whose history comes from the current city's stored transfer trips. It refuses
 * places without map coordinates and shows a city-specific hint and empty message.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;

public class POIProviderActivityImp extends POIProviderActivity {

    @Override
    protected void setRebackExctra(Intent intent) {
        
    }

    @Override
    protected void initHistoryPoiList() {
        // The history list holds the start-to-end entries followed by the end-to-start entries.
        // The second query gets true when the config forces online mode or isOnLine reports
        // online.
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        mHistoryPoiList = new ArrayList<POI>();
        mHistoryPoiList.addAll(TransferTab.queryTransferStartEndHistory(city, -1));
        
        mHistoryPoiList.addAll(
                TransferTab.queryTransferEndStartHistory
                (mTranfserInputConfig.mForceOnline||isOnLine(), city, -1));
        
    }

    @Override
    protected void ensureView() {
        super.ensureView();
        setHint();
        setEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        POI poi = (POI)view.getTag();
        if (poi != null) {
            // A POI with empty map coordinates shows a toast and keeps the screen open instead of
            // being returned.
            if (UIUtils.isXYEmpty(poi.getMapxy())) {
                UIUtils.showShortToast(this, R.string.reminder_miss_xy_failed);
            } else {
                rebackResult(poi);
            }
        }
    }

    /**
     * The city name sits between ## markers, which setSpanBetweenTokens uses to colour it with the
     * theme colour.
     */
    @Override
    public void setEmptyView() {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        mEmptyView.setText(StringUtils.setSpanBetweenTokens("在 ##" + city
                + "## 未找到相关站点或地址",
                "##", new ForegroundColorSpan(getResources().getColor(
                        R.color.blue_green_trip_theme_bg))));
    }
    
    @Override
    protected void setHint() {
        mEtLineSearch.setHint("站点/地址,支持首字母");
    }
}
