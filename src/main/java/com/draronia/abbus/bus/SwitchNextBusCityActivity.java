/*
 * Lists the cities that have real-time bus data, flags the current one and switches the app to the
 * tapped city. onCreate sets the layout and title, reads checkedId, loads the cities from
 * NextBusConfigProvider and then builds the list. A tap follows the same path as the city
 * switcher: it reloads the offline engine only if the city differs, clears editor values, returns
 * to MainActivity and broadcasts the history-cursor change. The new city reaches other code
 * through the "city" extra and that broadcast; this method does not write it to settings.
 */
package com.draronia.abbus.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.offlinedata.OfflineUtils;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.LogUtils;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.List;

public class SwitchNextBusCityActivity extends BaseActivity{

    private ListView        mListView;
    /**
     * Stays 0 unless a non-zero checkedId extra arrives, and is passed on to MainActivity
     * unchanged.
     */
    protected int           mCheckId = 0;
    private ImageView       title;
    private List<ABCity>    mABCityList;
    private ABCityAdapter   mABCityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_switch_nextbus_city);
        initTitle();
        
        readExtras();
        // Must run before ensureUI, which reads mABCityList to decide whether to build the
        // adapter.
        initCityItem();
        ensureUI();
    }

    private void initTitle() {
        setTitle(R.string.nextbus_city_list);
        title = (ImageView) findViewById(R.id.title);
        title.setImageResource(R.drawable.icon_where_bus_tilte);
    }

    private void ensureUI() {
        mListView = (ListView) findViewById(R.id.listView);
        // The footer is added before the adapter is set, as older Android versions require, and is
        // passed as not selectable so taps on it are ignored.
        mListView.addFooterView(setFootView(), null, false);

        // When the provider returns null or no cities, no adapter or click handler is installed.
        if (mABCityList != null && mABCityList.size() > 0) {
            mABCityAdapter = new ABCityAdapter(this, mABCityList);

            
            UIUtils.setupListViewAdapter(mListView, mABCityAdapter, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> l, View v, int position, long arg3) {
                    // The footer sits after the data rows, so any clickable position from 0 to
                    // size minus 1 maps directly to an adapter item.
                    onListItemClick( mABCityAdapter.getItem(position) );
                }
            });

        }
    }

    private View setFootView() {
        View view = getLayoutInflater().inflate(R.layout.list_item_nextbus_city, null);
        TextView textTv = (TextView) view.findViewById(R.id.tvLineName);
        textTv.setText("更多城市，敬请期待...");
        view.setBackgroundResource(R.color.white);
        textTv.setTextColor(getResources().getColor(R.color.light_gray2));
        return view;
    }

    private void readExtras() {
        // getInt returns 0 for a missing key, so a missing or zero extra leaves the default in
        // place.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("checkedId") != 0) {
            mCheckId = getIntent().getExtras().getInt("checkedId");
        }
    }

    public void initCityItem() {
        NextBusConfigProvider provider = new NextBusConfigProvider();
        mABCityList = provider.getNextBusCities();
    }

    public void onListItemClick(ABCity abCity) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        if(! abCity.getName().equals(city)){
            LogUtils.d("temp", "开始销毁ose");
            OfflineUtils.oseDestory();
            LogUtils.d("temp", "结束销毁ose");
            OSEManager.getInstance().initOfflineData(abCity.getName());
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("city", abCity.getName());
        intent.putExtra("checkedId", mCheckId);
        intent.putExtra("EXTRA_NEED_SHOW_SWTICH_NO_COOR_CITY_DIALOG", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 清除原来输入的数据
        AbbusApplication.getInstance().getApplicationScopeStateManager().clearAllEditorValue();
        startActivity(intent);
        // 切换城市
        AbbusApplication.getInstance().getApplicationScopeStateManager().setFromSwitchCityEntryMainActivity(true);
        // 更换当前的历史记录游标
        Intent replaceHistoryCurosr = new Intent("com.draronia.abbus.repace.history.cursor");
        replaceHistoryCurosr.putExtra("city", abCity.getName());
        sendBroadcast(replaceHistoryCurosr);
    }

    class ABCityAdapter extends BaseGroupAdapter<ABCity> {

        public ABCityAdapter(Context context, List<ABCity> mABCityList) {
            super(context);
            // The cast needs the provider to return an ArrayList; any other List type throws
            // ClassCastException here.
            setGroup((ArrayList<ABCity>) mABCityList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the flag below is set in both branches to clear state left by
            // an earlier city.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_nextbus_city, null);
            }

            ImageView ivFlagView = (ImageView) convertView.findViewById(R.id.ivFlagView);
            // The current city is read from settings each time a row binds, so the flag appears on
            // exactly the rows whose name equals that value.
            if (getCurrentCity().equals(getItem(position).getName())) {
                ivFlagView.setVisibility(View.VISIBLE);
            } else {
                ivFlagView.setVisibility(View.GONE);
            }

            TextView tvLineName = (TextView) convertView.findViewById(R.id.tvLineName);
            UIUtils.setLineListItemTitle(SwitchNextBusCityActivity.this, tvLineName, getItem(position).getName());
            UIUtils.setListItemBackgroundWhite(SwitchNextBusCityActivity.this, convertView);

            return convertView;
        }
    }
    /**
     * Every call goes to the settings manager, so the result always reflects the latest saved
     * city.
     */
    private String getCurrentCity() {
        return AbbusApplication.getInstance().getSettingsManager().getCity();
    }
}
