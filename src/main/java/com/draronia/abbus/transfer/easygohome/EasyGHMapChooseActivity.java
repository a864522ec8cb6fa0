/*
 * Hosts the map screen for choosing the home address. A chosen place arrives either as a
 * reverse-geocode result or as an Address passed in by the map fragment. It is sent back to
 * EasyGHSettingActivity under the "extral_address" extra.
 */
package com.draronia.abbus.transfer.easygohome;

import android.content.Intent;
import android.os.Bundle;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.OnGetMapLocationResultListener;
import com.draronia.abbus.map.imp.ReverseResult;
import com.draronia.abbus.types.Address;

/**
 * 回家API - 设置家的地址 - 选择地图位置
 */
public class EasyGHMapChooseActivity extends BaseFragmentActivity implements
		OnGetMapLocationResultListener {

	/**
	 * function:打开地图界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_map_choose);

		// 设置Action标题
		setTitle("地图选址");
	}

	/**
	 * function: 回调返回的地图位置信息
	 */
	@Override
	public void onGetMapResult(ReverseResult data) {

		// The reverse-geocode result is turned into the same Address type the fragment path passes
		// in, so both paths share doOnGetMapResult.
		Address address = data.convertAddress();

		doOnGetMapResult(address);

	}

	/**
	 * Public so the hosted map fragment can hand over an Address built from a tapped station.
	 */
	public void doOnGetMapResult(Address address) {
		rebackToEasyGHSettingActivity(address);
	}

	private void rebackToEasyGHSettingActivity(Address address) {
		Intent intent = new Intent(this, EasyGHSettingActivity.class);

		intent.putExtra("extral_address", address);

		// CLEAR_TOP finishes activities above an existing EasyGHSettingActivity in the task,
		// including this chooser, so the settings screen comes back on top with the address.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
