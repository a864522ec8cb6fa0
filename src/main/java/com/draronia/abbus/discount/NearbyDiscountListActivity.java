/*
 * Lists coupons near the businesses of the discount passed in the "youhui" extra. Before building
 * any UI, it checks that the discount exists, has a non-empty bids description, and has non-empty
 * map coordinates on its first business. Any failure closes the screen with a toast. refresh()
 * builds a NearByDiscountListAdapter from the bids and coordinates, which loads the list. Tapping
 * a row opens NearbyDiscountDetailActivity with the Youhui stored in that row's tag.
 */
package com.draronia.abbus.discount;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draronia.abbus.adaptor.PageTaskListener;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.Refreshable;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.debug.ABTrace;
import com.draronia.common.widget.OnActionClickListener;

import java.util.List;

public class NearbyDiscountListActivity extends BaseActivity 
        implements PageTaskListener<Youhui>, AdapterView.OnItemClickListener, Refreshable {

    private ListView mListView;
    private String mBidsStr;
    private Youhui mYouhui;
    private String mMapx;
    private String mMapy;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mYouhui = (Youhui) getIntent().getParcelableExtra("youhui");
        // Rejects a missing discount or one whose bids description is null or empty; both the list
        // query and the debug trace depend on it.
        if (mYouhui == null || (mYouhui != null && TextUtils.isEmpty(mYouhui.getBidsDesc()))) {
            // error data !
            dataError();
            return;
        }
        // Only the first business's coordinates are used, so the discount must contain at least
        // one business.
        mMapx = mYouhui.getBiz(0).getMapX();
        mMapy = mYouhui.getBiz(0).getMapY();
        if (TextUtils.isEmpty(mMapx) || TextUtils.isEmpty(mMapy)) {
            dataError();
            return;
        }
        ABTrace.trace("bids= " + mYouhui.getBidsDesc() + "mMapx = " + mMapx + ",mMapy = " + mMapy);
        setContentView(R.layout.activity_nearby_discount_list);
        setTitle("优惠券");
        addActionBarButton("回首页", 0, R.string.gohome);
        setOnActionClickListener(new OnActionClickListener() {
            
            @Override
            public void onClickAction(final String name, final int state) {
                UIUtils.goHome(NearbyDiscountListActivity.this);
            }
        });
        
        initView();
        // refresh() depends on mListView, so it must follow initView().
        refresh();
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {

        // Rows are expected to carry their Youhui as the view tag; a row without one is ignored.
        Youhui youhui = (Youhui) view.getTag();
        if (youhui != null) {
            Intent intent = new Intent(this, NearbyDiscountDetailActivity.class);
            intent.putExtra("youhui", youhui);
            startActivity(intent);
        }
    }
    
    @Override
    public void onTaskComplete(final PageTaskListener<Youhui> listener,
            final List<Youhui> result, final int total,
            final int currentPage, final int totalPage, final Exception e,
            final Object extra) {

    }
    
    /**
     * Callers return immediately afterwards, so no layout is set for a rejected discount.
     */
    private void dataError() {
        finish();
        Toast.makeText(this, "优惠数据有误", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Each call builds a new adapter and replaces the previous one, which restarts loading. This
     * activity is passed as the page listener.
     */
    @Override
    public void refresh() {
        NearByDiscountListAdapter adapter = new NearByDiscountListAdapter(this,
                new DiscountInnerAdapter(this), R.layout.list_item_pending, this,
                mYouhui.getBidsDesc(), mMapx, mMapy);
        mListView.setAdapter(adapter);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The refresh item is made visible only if the menu contains it.
        if (menu.findItem(R.id.refresh) != null) {
            menu.findItem(R.id.refresh).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
    }

}
