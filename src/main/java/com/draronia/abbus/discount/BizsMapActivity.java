/*
 * Screen that shows a map for a Youhui passed in the intent extra youhui.
 */
package com.draronia.abbus.discount;

import android.os.Bundle;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.debug.ABTrace;
import com.baidu.mapapi.map.MapView;

public class BizsMapActivity extends BaseMapActivity {

	private Youhui mDiscount;
	private int mIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDiscount = getIntent().getParcelableExtra("youhui");
		mIndex = getIntent().getIntExtra("index", 0);
		ABTrace.trace("click index -------------------- = " + mIndex);
		// Without a Youhui the screen shows an error toast and finishes before setting any layout,
		// so initMap never runs.
		if(mDiscount == null){
			UIUtils.showLongToast(this, "优惠信息错误");
			finish();
		}else{
			setContentView(R.layout.activity_bizs_map);
			initMap();
		}
	}

	/**
	 * mMapView is the map field inherited from BaseMapActivity; it is looked up after
	 * setContentView and made visible.
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.VISIBLE);
	}
	
}
