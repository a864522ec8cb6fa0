/*
 * Shows the city list inherited from CityBaseActivity, marks cities that have real-time bus data
 * or downloaded offline data, and switches the app to the tapped city. Both flat and grouped rows
 * are filled by setConvertView, which queries the offline-data provider once for each row it
 * binds. On selection, the offline engine is destroyed and reloaded only when the city actually
 * changes. It then returns to MainActivity, saves the city and broadcasts the change so that the
 * history cursor follows.
 */
package com.draronia.abbus.bus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.offlinedata.OfflineDataContracts;
import com.draronia.abbus.offlinedata.OfflineUtils;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.types.CityItem;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.LogUtils;
import com.draronia.ose.OSEManager;

public class SwitchCityActivity extends CityBaseActivity{
    
    NextBusConfigProvider mProvider = new NextBusConfigProvider();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshCityList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, Object data) {
        // convertView is used without a null check and never inflated here, so the caller must
        // pass a row view that already exists.
        setConvertView(convertView, data);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, Object data){
        setConvertView(convertView, data);
        return convertView;
    }
    
    public void setConvertView(View convertView, Object data){
        TextView genericItemTv1 = (TextView) convertView.findViewById(R.id.genericItemTv1);
        convertView.findViewById(R.id.citySize).setVisibility(View.GONE);
        TextView genericItemTv3 = (TextView) convertView.findViewById(R.id.genericItemTv3);
        ImageView download_mark = (ImageView) convertView.findViewById(R.id.download_mark);
        CityItem cityItem = (CityItem) data;

        genericItemTv1.setText(cityItem.mCity);
        // Both markers are hidden first because rows are recycled, and a reused view would
        // otherwise keep the marks of the city it last showed.
        genericItemTv3.setVisibility(View.GONE);
        download_mark.setVisibility(View.GONE);
        if(isCityHasRealBus(cityItem.mCity)){
            download_mark.setVisibility(View.VISIBLE);
            download_mark.setImageResource(R.drawable.icon_nextbus_city);
        }
        if(isOfflineDataDownloaded(cityItem.mCity)){
            genericItemTv3.setVisibility(View.VISIBLE);
            genericItemTv3.setGravity(Gravity.RIGHT);
        }
    }
    
    public boolean isOfflineDataDownloaded(String city){
        boolean ret = false;
        // Scans every row of the table with no selection on each call. A city counts as downloaded
        // when any row has its name and a download_state of "0".
        Cursor c = getContentResolver().query(OfflineDataContracts.CONTENT_URI, null, null, null, null);
        while(c.moveToNext()){
            String state = c.getString(c.getColumnIndex("download_state"));
            String cityname = c.getString(c.getColumnIndex("city"));
            if(cityname.equals(city)&&state.equals("0")){
                ret = true;
            }
        }
        c.close();
        return ret;
    }
    
    public boolean isCityHasRealBus(String city){
        return mProvider.isCityHasRealBus(city);
    }

    @Override
    public void onListItemClick(CityItem cityItem) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        // Picking the current city skips the costly engine teardown and reload but still performs
        // the navigation below.
        if(!cityItem.mCity.equals(city)){
            LogUtils.d("temp", "开始销毁ose");
            OfflineUtils.oseDestory();
            LogUtils.d("temp", "结束销毁ose");
            OSEManager.getInstance().initOfflineData(cityItem.mCity);
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("city", cityItem.mCity);
        intent.putExtra("checkedId", mCheckId);
        intent.putExtra("EXTRA_NEED_SHOW_SWTICH_NO_COOR_CITY_DIALOG", true);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front and
        // delivers this intent to it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // 清除原来输入的数据
        AbbusApplication.getInstance().getApplicationScopeStateManager().clearAllEditorValue();
        startActivity(intent);
        // 切换城市
        AbbusApplication.getInstance().getApplicationScopeStateManager().setFromSwitchCityEntryMainActivity(true);
        // The setting is written after startActivity; MainActivity also receives the city directly
        // in the "city" extra.
        AbbusApplication.getInstance().getSettingsManager().setCity(cityItem.mCity);
        // 更换当前的历史记录游标
        Intent replaceHistoryCurosr = new Intent("com.draronia.abbus.repace.history.cursor");
        replaceHistoryCurosr.putExtra("city", cityItem.mCity);
        sendBroadcast(replaceHistoryCurosr);
        UIUtils.dismissInputmethod(this);

    }
}
