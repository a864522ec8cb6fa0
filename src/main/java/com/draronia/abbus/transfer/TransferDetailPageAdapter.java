/*
 * Pages through the transfer plans held in the activity's StateHolder, one ViewPager page per
 * cluster. Each page is inflated from panel_transfer_detail. Its header gets previous/next
 * buttons, a title, a subtitle and a price line, and its buttons are wired to reverse search,
 * nearby listings and an in-app web page. A TransferDetailListAdapter built for that cluster
 * supplies the step list. The previous/next buttons carry the page index as their tag, and onClick
 * asks the activity to move one page either way.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.AbbusIntent;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.WebActivity;
import com.draronia.abbus.discount.NearByBizListAcitivity;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.BusTransferListView;
import com.umeng.analytics.MobclickAgent;

public class TransferDetailPageAdapter extends PagerAdapter implements View.OnClickListener {

	private TransferDetailActivity mDetailActivity;
	private TransferDetailActivity.StateHolder mStateHolder;

	/**
	 * The state holder supplies the cluster list, the start and end names and coordinates, and the
	 * forceOnline flag for every page.
	 */
	public TransferDetailPageAdapter(TransferDetailActivity activity, TransferDetailActivity.StateHolder stateHolder) {
		mDetailActivity = activity;
		mStateHolder = stateHolder;
	}

	@Override
	public int getCount() {
		// Page count follows the state holder's list, so that list must not change without
		// notifying the pager.
		return mStateHolder.transferlist.transferList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		Log.d("temp9", "instantiateItem.position = " + position);
		View v = createTransferDetailView(mDetailActivity, collection, mStateHolder.transferlist, position, mStateHolder.start,
				mStateHolder.end);
		((ViewPager) collection).addView(v);
		// The page view is both the pager's key object and the added child, which is why
		// isViewFromObject compares by identity.
		v.setTag(position);
		mCurrentView = v;
		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Holds the most recently instantiated page; because ViewPager also builds neighbouring pages
	 * in advance, this need not be the visible one.
	 */
	public View mCurrentView;

	@Override
	public void onClick(View v) {
		// The tag is the page index set in setHeaderView. The buttons are disabled on the first
		// and last page, so index ± 1 stays within 0..getCount()-1.
		if (v.getId() == R.id.next_transfer) {
			int index = (Integer) v.getTag();
			mDetailActivity.setCurrentTransfer(index + 1);
		} else if (v.getId() == R.id.pre_transfer) {
			int index = (Integer) v.getTag();
			mDetailActivity.setCurrentTransfer(index - 1);
		}
	}

	private View createTransferDetailView(Activity act, ViewGroup parent, final TransferList list, int index, String startName,
			String endName) {

		// Not attached here because instantiateItem adds the page to the pager itself.
		View root = act.getLayoutInflater().inflate(R.layout.panel_transfer_detail, parent, false);
		root.setTag(index);
		TransferList.BusClusterData cluster = list.transferList.get(index);

		View headerView = root.findViewById(R.id.linedetail_view);
		setHeaderView(index, headerView, cluster);
		setPriceView(headerView, cluster);

		root.findViewById(R.id.search_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start and end are swapped for the reverse search. From favourites a new list
				// screen opens. Otherwise the existing MainActivity is brought back via CLEAR_TOP
				// and SINGLE_TOP, after setting a flag in application state, with the extra keys
				// that MainActivity reads.
				if (mDetailActivity.isFromFav()) {
					Intent intent = new Intent(mDetailActivity, TransferListActivity.class);
					// TransferListActivity reads only the search params.
					TransferSearchParams params = new TransferSearchParams();
					params.mStartPOI = new POI(mStateHolder.end, mStateHolder.endxy, 0);
					params.mEndPOI = new POI(mStateHolder.start, mStateHolder.startxy, 0);
					intent.putExtra(AbbusIntent.EXTRA_TRANSFER_SEARCH_PARAMS, params);
					mDetailActivity.startActivity(intent);
				} else {
					AbbusApplication.getInstance().getApplicationScopeStateManager().setReBackTraverl(true);
					Intent intent = new Intent(mDetailActivity, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("exchange_travel", "exchange_travel");
					intent.putExtra("name_of_start_station", mStateHolder.end);
					intent.putExtra("name_of_end_station", mStateHolder.start);
					intent.putExtra("xy_of start_station", mStateHolder.endxy);
					intent.putExtra("xy_of_end_startion", mStateHolder.startxy);
					mDetailActivity.startActivity(intent);
				}

			}
		});

		root.findViewById(R.id.nearby_discount).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mDetailActivity, NearByBizListAcitivity.class);
				// Nearby listings are centred on the whole list's end coordinates, not this
				// cluster's.
				intent.putExtra("mapxy", list.endXy);
				mDetailActivity.startActivity(intent);

			}

		});

		SearchModeManager manager = AbbusApplication.getInstance().getSearchModeManager();
		boolean isOnline;
		// A missing search-mode manager is treated as offline.
		if (manager == null) {
			isOnline = false;
		} else {
			isOnline = manager.isOnline();
		}

		// 当前城市为开通折扣时
		if (isDiscountOpenedCity() && isOnline) {
			root.findViewById(R.id.nearby_discount).setVisibility(View.INVISIBLE);

		} else {
			root.findViewById(R.id.nearby_discount).setVisibility(View.INVISIBLE);

		}

		BusTransferListView listView = (BusTransferListView) root.findViewById(R.id.listView);

		// Each page gets its own list adapter built from its cluster and the same start and end
		// names.
		TransferDetailListAdapter adapter = new TransferDetailListAdapter(cluster, startName, endName, mDetailActivity);
		UIUtils.setupLinearAdapterViewAdapter(listView, adapter, new OnItemClickListenerImpl(adapter));

		refreshEchengbus(root);
		View echengBusView = root.findViewById(R.id.echengbus_ad);
		echengBusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoWebActivity();
			}
		});

		return root;
	}

	public void refreshEchengbus(View root) {
		String mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
		View echengbusView = root.findViewById(R.id.echengbus_ad);
		// The ad banner is shown only when the configured city equals the Shanghai literal
		// exactly, and removed from layout otherwise.
		if ("上海".equals(mCity)) {
			echengbusView.setVisibility(View.VISIBLE);
		} else {
			echengbusView.setVisibility(View.GONE);
		}
	}

	private void gotoWebActivity() {
		// Logs an analytics event before opening WebActivity, which receives the page address
		// under the "url" extra.
		MobclickAgent.onEvent(mDetailActivity, "custom_echengbus_event");
		Intent intent = new Intent(mDetailActivity, WebActivity.class);
		intent.putExtra("url", "http://m.echengbus.com/shifts");
		mDetailActivity.startActivity(intent);
	}

	protected void setHeaderView(int index, View headerView, TransferList.BusClusterData cluster) {
		// Pages opened from favourites hide the navigation header, so the buttons get no listeners
		// there. Otherwise, with 3 clusters, page 0 disables previous, page 2 disables next, and
		// page 1 enables both.
		if (mDetailActivity.isFromFav()) {
			headerView.findViewById(R.id.header_view).setVisibility(View.GONE);
		} else {
			ImageView leftButton = (ImageView) headerView.findViewById(R.id.pre_transfer);
			if (index == 0) {
				leftButton.setEnabled(false);
			} else {
				leftButton.setEnabled(true);
			}
			leftButton.setTag(index);
			leftButton.setOnClickListener(this);
			ImageView rightButton = (ImageView) headerView.findViewById(R.id.next_transfer);
			if (index == getCount() - 1) {
				rightButton.setEnabled(false);
			} else {
				rightButton.setEnabled(true);
			}
			rightButton.setTag(index);
			rightButton.setOnClickListener(this);
			setTranserTitle(headerView, cluster);
			setTransferDetailSubtitle(headerView, cluster);
		}
	}

	private void setPriceView(View headView, TransferList.BusClusterData cluster) {
		View priceView = headView.findViewById(R.id.linedetail_price);
		// The price shows only for a Beijing city, when online or forced online, and with a
		// positive price. From favourites with no price, the whole header block is hidden too,
		// because its navigation part is already gone.
		if (!isBJCity() || !isOnline() || cluster.price <= 0f) {
			priceView.setVisibility(View.GONE);
			if (mDetailActivity.isFromFav()) {
				headView.setVisibility(View.GONE);
			}
		} else {
			TextView detail = (TextView) priceView.findViewById(R.id.detail);
			detail.setText(getPrice(cluster));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// Only the left margin is converted from dp; the other margins are raw pixels.
			int left = UIUtils.dpi2px(mDetailActivity, 30);
			lp.setMargins(left, 5, 5, 5);

			detail.setLayoutParams(lp);

			detail.setTextColor(Color.GRAY);
		}

	}

	private boolean isOnline() {
		SearchModeManager manager = AbbusApplication.getInstance().getSearchModeManager();
		// forceOnline in the state holder overrides an offline manager. Unlike
		// createTransferDetailView, this method does not check for a null manager.
		return (manager.isOnline() || mStateHolder.forceOnline);
	}

	public boolean isBJCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity().contains("北京");
	}

	/**
	 * Each amount whose formatted text is exactly "0" keeps its label but shows no value. For
	 * example, formatted texts "2", "1" and "0" give a fare and a card price in yuan, followed by
	 * an empty student field.
	 */
	private String getPrice(TransferList.BusClusterData cluster) {
		String price = NumberUtils.formatFloat(cluster.price);
		String priceCard = NumberUtils.formatFloat(cluster.priceCard);
		String priceStu = NumberUtils.formatFloat(cluster.priceStudent);
		if ("0".equals(price)) {
			price = "票价:   ";
		} else {
			price = "票价: " + price + "元";
		}
		if ("0".equals(priceCard)) {
			priceCard = "     刷卡:   ";
		} else {
			priceCard = "     刷卡: " + priceCard + "元";
		}
		if ("0".equals(priceStu)) {
			priceStu = "     学生:   ";
		} else {
			priceStu = "     学生: " + priceStu + "元";
		}
		return price + priceCard + priceStu;
	}

	protected TextView setTranserTitle(View headerView, TransferList.BusClusterData cluster) {
		TextView titleView = (TextView) headerView.findViewById(R.id.title);
		UIUtils.setTransferListItemTitle(mDetailActivity, titleView, cluster);
		return titleView;
	}

	private void setTransferDetailSubtitle(View headerView, TransferList.BusClusterData cluster) {
		TextView timeView = (TextView) headerView.findViewById(R.id.subtitle);
		// Uses the activity's own online check, which does not include this adapter's forceOnline
		// flag.
		boolean isOnline = mDetailActivity.isOnline();
		boolean isCityHasCoor = mDetailActivity.isCityHasCoor();
		boolean isBJCity = mDetailActivity.isBJCity();
		UIUtils.setTransferDetailSubtitle(mDetailActivity, timeView, cluster, isOnline, isCityHasCoor, isBJCity);

	}

	private boolean isDiscountOpenedCity() {
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		String discountCities = AbbusApplication.getInstance().getConfigProvider().getDiscountOpenCity();
		// Plain substring test on the configured city string, so any city name contained in it
		// counts as opened, and an empty city always matches.
		return (discountCities.contains(city));
	}

	private class OnItemClickListenerImpl implements android.widget.AdapterView.OnItemClickListener {

		private TransferDetailListAdapter adapter;

		OnItemClickListenerImpl(TransferDetailListAdapter listAdapter) {
			adapter = listAdapter;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
