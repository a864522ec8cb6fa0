/*
 * Point picker that lists recent transfer endpoints and returns a tapped entry only when it has
 * map coordinates. History is built from start-end and end-start transfer queries for the current
 * city. The search box gets a station/address hint, and the empty view names the current city in a
 * theme colour.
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

public class FavoritePOIProviderActivity extends POIProviderActivity {

    @Override
    protected void setRebackExctra(Intent intent) {

    }

    @Override
    protected void initHistoryPoiList() {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        mHistoryPoiList = new ArrayList<POI>();
        // Start-end history comes first and end-start history is appended after it; both queries
        // get -1 as their second argument, and the end-start query also receives whether online
        // mode is forced or active.
        mHistoryPoiList.addAll(TransferTab.queryTransferStartEndHistory(city, -1)); // init
        // recent
        // station
        // history
        // data.
        mHistoryPoiList.addAll(TransferTab.queryTransferEndStartHistory(
                mTranfserInputConfig.mForceOnline || isOnLine(), city, -1));
    }

    @Override
    protected void ensureView() {
        // The hint and empty view are set after the base view setup, because they write to
        // mEtLineSearch and mEmptyView.
        super.ensureView();
        setHint();
        setEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The POI is read from the row view's tag and untagged rows are ignored; a POI with empty
        // coordinates shows a short toast instead of being returned.
        POI poi = (POI) view.getTag();
        if (poi != null) {
            if (UIUtils.isXYEmpty(poi.getMapxy())) {
                UIUtils.showShortToast(this, R.string.favorites_cant_setting);
            } else {
                rebackResult(poi);
            }
        }
    }

    @Override
    public void setEmptyView() {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        // The ## tokens around the city name mark the part that setSpanBetweenTokens colours.
        mEmptyView.setText(StringUtils.setSpanBetweenTokens("在 ##" + city + "## 未找到该站点", "##", new ForegroundColorSpan(getResources().getColor(
                R.color.blue_green_trip_theme_bg))));
    }

    @Override
    protected void setHint() {
        mEtLineSearch.setHint("站点/地址，支持首字母");
    }
}
