/*
 * Screen listing discounts near a coordinate passed as the mapxy extra. onCreate validates the
 * coordinate, then refresh() wires a paging NearByBizListAdapter, optionally followed by a
 * download footer, into the ListView through a MergeAdapter. The paging adapter reports each page
 * back through onTaskComplete, which toasts errors and swaps in the empty view when a page holds
 * no items. Tapping a row opens either a discount list or a discount detail screen for the row's
 * Youhui.
 */
package com.draronia.abbus.discount;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.adaptor.PageTaskListener;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.Refreshable;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MergeAdapter;
import com.draronia.common.debug.ABTrace;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.SystemUtils;
import com.draronia.common.widget.OnActionClickListener;

import java.util.List;

public class NearByBizListAcitivity extends BaseActivity implements PageTaskListener<Youhui>, AdapterView.OnItemClickListener, Refreshable {

	private ListView mListView;
	private View mEmptyView;
	private String mMapx;
	private String mMapy;
	NearByBizListAdapter listAdapter;
	private View downloadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mapxy = getIntent().getStringExtra("mapxy");
		ABTrace.trace("优惠坐标：" + mapxy);
		// A null extra becomes an empty array, so it fails the length check instead of throwing.
		// Example: 116.3,39.9 splits into x 116.3 and y 39.9; a value without a comma gives one
		// part and the screen closes.
		String[] mapXY = mapxy == null ? new String[0] : mapxy.split(",");
		if(mapXY.length != 2 || UIUtils.isXYEmpty(mapxy)){
			Toast.makeText(this, "坐标数据错误", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			mMapx = mapXY[0];
			mMapy = mapXY[1];
			setContentView(R.layout.activity_nearby_biz_list);
			setTitle("站点附近优惠");
			addActionBarButton("回首页", 0, R.string.gohome);
			// The only action button goes home, so name and state are ignored.
			setOnActionClickListener(new OnActionClickListener() {
				@Override
				public void onClickAction(String name, int state) {
					UIUtils.goHome(NearByBizListAcitivity.this);
				}
			});
			initView();
			// Loading starts at once; refresh() needs mListView and mEmptyView from initView().
			refresh();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows the refresh item only if the inflated menu has one.
		if (menu.findItem(R.id.refresh) != null)
			menu.findItem(R.id.refresh).setVisible(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Youhui comes from the row view's tag, not the adapter position; a row without one is
		// ignored. An id of 0 opens the discount list, any other id the detail screen with the
		// need_request flag.
		Youhui youhui = (Youhui) view.getTag();
		if (youhui != null) {

			Intent intent;
			if ("0".equals(youhui.getId())) {
				intent = new Intent(this, NearbyDiscountListActivity.class);
			} else {
				intent = new Intent(this, NearbyDiscountDetailActivity.class);
				intent.putExtra("need_request", "need_request");
			}

			intent.putExtra("youhui", youhui);
			startActivity(intent);
		}
	}

	/**
	 * Search radius passed to the paging adapter as text.
	 */
	private String mRadius = "1000";
	
	@Override
	public void refresh() {
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		listAdapter = new NearByBizListAdapter(this, new BizListInnerAdapter(this, null), R.layout.list_item_pending, this,city, mMapx, mMapy, mRadius);
		MergeAdapter adapter = new MergeAdapter();
		adapter.addAdapter(listAdapter);
		// The download footer is added only when the channel allows it, after the list so it
		// follows the last loaded row.
		if (AbbusApplication.getInstance().getChannelManager().isHasAblifeDownload()) {
			downloadView = getLayoutInflater().inflate(R.layout.list_item_download_ablife, null);
			((TextView)downloadView.findViewById(R.id.prompt_tv)).setText("更多给力优惠，试试“爱帮附近”");
			downloadView.findViewById(R.id.download_ablife).setOnClickListener(mDownloadAblifeClickListener);
			adapter.addView(downloadView);
		}
		mListView.setAdapter(adapter);
	}

	/**
	 * Shared by the empty view's button and the footer: records an analytics event, then opens the
	 * download link.
	 */
	private View.OnClickListener mDownloadAblifeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UMengStatisticalUtil.onEvent(NearByBizListAcitivity.this, "transfer_detail_ablife_btn_clicked");
			SystemUtils.browse(NearByBizListAcitivity.this, getString(R.string.recommend_software_download_link));
		}
	};
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mEmptyView = findViewById(R.id.empty);
		mEmptyView.findViewById(R.id.download_ablife).setOnClickListener(mDownloadAblifeClickListener);
		setEmptyViewStyle((TextView) mEmptyView.findViewById(R.id.prompt_tv));
	}

	private void setEmptyViewStyle(TextView promptTextView) {
		String text = promptTextView.getText().toString();
		SpannableString msp =new SpannableString(text);
		text.indexOf("折扣");
		promptTextView.setText(msp);

	}

	@Override
	public void onTaskComplete(PageTaskListener<Youhui> owner,
			List<Youhui> result, int totalNum, int p, int totalPage, Exception ex,
			Object tag) {
		// On failure the list stays visible and only a toast is shown.
		if (ex != null) {
			NotificationsUtil.ToastReasonForFailure(this, ex);
			return;
		}
		// A null result is ignored; only an empty page swaps the list for the empty view.
		if(result != null && result.size() <= 0){
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

}
