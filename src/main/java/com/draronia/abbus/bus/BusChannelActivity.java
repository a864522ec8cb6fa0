/*
 * Hosts four bus tabs for one city: transfer, line, station and favorites, each an activity
 * started from an intent. get_data runs before set_tabs because it fills city and the map
 * coordinates that the tab intents carry. The selected tab index is kept in Abbus, restored on
 * creation and updated on every tab change. The options menu opens city switching, the nearby map
 * or the about screen.
 */
package com.draronia.abbus.bus;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.AbTabWidget;

public class BusChannelActivity extends TabActivity {

    private static final String STATION_TAB = "station";
    private static final String FAVORITE_TAB = "favorite";
    private static final String TRANSFER_TAB = "transfer";
    private static final String LINE_TAB = "line";
    private static final String TAG = "BusChannelActivity";
    private String city;
    private String mapx;
    private String mapy;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_channel);
        get_data();
        setTitle(city + "公交");
        set_tabs();
    }

    /**
     * Intent extras take precedence: mapx, mapy and city are read from them, and a non-null city
     * is stored as the last city for the next boot. Without extras the city comes from Abbus and
     * nothing is stored.
     */
    private void get_data() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mapx = extras.getString("mapx");
            mapy = extras.getString("mapy");
            city = extras.getString("city");
            Abbus app = (Abbus) getApplication();
            if (city != null) {
                app.setLastCity(city);
            }
        } else {
            Abbus app = (Abbus) getApplication();
            city = app.getCity();
        }
    }

    private void set_tabs() {
        final TabHost tabHost = getTabHost();
        // The cast requires the layout's tab widget to be an AbTabWidget. It is linked to the host
        // so it can reach the tabs.
        AbTabWidget tabWidget = (AbTabWidget) getTabWidget();
        tabWidget.setBackgroundResource(R.drawable.bg_tab_widget);
        tabWidget.setDividerDrawable(R.drawable.tab_divider);
        tabWidget.setTabHost(tabHost);
        tabWidget.setPadding(0, 0, 0, 5);

        // Tab for Transfer

        Intent intent = new Intent();
        // Only the transfer tab receives map coordinates, and they stay null when the launching
        // intent had none.
        intent.setClass(this, TransferTab.class);
        intent.putExtra("city", city);
        intent.putExtra("mapx", mapx);
        intent.putExtra("mapy", mapy);

        tabHost.addTab(tabHost.newTabSpec(TRANSFER_TAB)
                .setIndicator(
                        UIUtils.newTabIndicator(this, tabWidget,
                                R.string.tab_transfer_name, R.drawable.icon_transfer))
                .setContent(intent));

        // Tab for Line

        Intent intent1 = new Intent();
        intent1.setClass(this, LineTab.class);
        intent1.putExtra("city", city);
        tabHost.addTab(tabHost.newTabSpec(LINE_TAB)
                .setIndicator(
                        UIUtils.newTabIndicator(this, tabWidget, R.string.tab_line_name,
                                R.drawable.icon_line)).setContent(intent1));

        // Tab for Station

        Intent intent2 = new Intent();
        intent2.setClass(this, StationTab.class);
        intent2.putExtra("city", city);

        tabHost.addTab(tabHost.newTabSpec(STATION_TAB)
                .setIndicator(
                        UIUtils.newTabIndicator(this, tabWidget, R.string.tab_station_name,
                                R.drawable.icon_station))
                .setContent(intent2));


        // Tab for Favorite

        Intent intent3 = new Intent();
        // The favorites tab gets no city extra.
        intent3.setClass(this, FavoriteTab.class);
        tabHost.addTab(tabHost.newTabSpec(FAVORITE_TAB)
                .setIndicator(
                        UIUtils.newTabIndicator(this, tabWidget, R.string.tab_favorites_name,
                                R.drawable.icon_favorites))
                .setContent(intent3));

        Abbus app = (Abbus) getApplication();
        // Tabs were added in the order transfer, line, station, favorite, so valid indices are 0
        // to 3. A stored value outside that range, such as -1, keeps the first tab. Adding or
        // removing a tab means changing the bound of 4.
        int index = app.getCurrentTabIndex();
        if (index < 0 || index >= 4) {
        } else {
            tabHost.setCurrentTab(index);
        }
        // Registered after the restore above, so restoring the index does not trigger it.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Abbus app = (Abbus) getApplication();
                app.setCurrentTabIndex(tabHost.getCurrentTab());
            }

        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Every item returns true, including unknown ids, which start nothing.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.switch_city:
                intent.setClass(BusChannelActivity.this, SwitchCityActivity.class);
                startActivity(intent);
                break;
            case R.id.around:
                intent.setClass(BusChannelActivity.this, AroundMapActivity.class);
                startActivity(intent);
                break;
            case R.id.about:
                intent.setClass(BusChannelActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }
}
