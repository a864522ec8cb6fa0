/*
 * Builds the ordered rows of one transfer plan for a list view, turning each bus segment of a
 * cluster into start, walking, boarding, switching and alighting rows and then adding the
 * destination rows. The constructor fills the shared mSegmentMoudles list once. The getCount,
 * getItem and getView methods then read that list, and each row module inflates its own view. The
 * cluster's index in the activity's transfer list must be known before the rows are built, because
 * the boarding and switch modules receive it together with the list and this adapter.
 */
package com.draronia.abbus.transfer;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draronia.abbus.tranfsersegmentmodule.BusDownEndSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.BusDownSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.BusStartUpSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.BusSwitchSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.BusUpSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.EndSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.FootSegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.SegmentModule;
import com.draronia.abbus.tranfsersegmentmodule.StartSegmentModule;
import com.draronia.abbus.util.ABBusUtils;
import com.draronia.abbus.util.AssertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘详情页的listview用到的适配器
 */
public class TransferDetailListAdapter extends BaseAdapter {

	/**
	 * Row models in display order; the type code of each entry selects its handling in
	 * createConvertView and delLastDownSeg.
	 */
	private List<SegmentModule> mSegmentMoudles = new ArrayList<SegmentModule>();
	private TransferDetailActivity mActivity;
	private TransferList.BusClusterData mCluster;
	private int busClusterIndex;

	public class BusItemViewUtils {

	}

	/**
	 * Walking threshold: a distance above 30 gets a titled walking row, and 30 or less gets an
	 * untitled one (30 gives untitled, 31 gives titled).
	 */
	private static final int MIN_FOOT_DIS = 30;

	TransferDetailListAdapter(TransferList.BusClusterData cluster, String startName,
							  String endName, TransferDetailActivity activity) {
		mActivity = activity;
		mCluster = cluster;
		// Must run before initBusSegmentModule, since the modules built there capture
		// busClusterIndex; indexOf gives -1 if the cluster is not in the activity's list.
		busClusterIndex = getTransferList().transferList.indexOf(cluster);
		initBusSegmentModule(cluster, startName, endName);
	}

	/**
	 * Example: segments A→B then B→C, a start name other than A, and second-segment footDist 0.
	 * This yields start(4), walk, up(6) at A, down(7) at B, then the down at B is dropped for a
	 * switch(8) at B, then down(7) at C. Destination rows follow from initEndSegmentModule.
	 */
	protected void initBusSegmentModule(TransferList.BusClusterData cluster, String startName, String endName) {
		TransferList.BusSegmentData currrentSeg = null;
		for (int i = 0; i < cluster.segmentList.size(); i++) {
			currrentSeg = cluster.segmentList.get(i);
			SegmentModule segmentModule;
			if (i == 0) {
				// When the start name equals the first stop, the user is already at the stop, so
				// one start-up row (type 9) replaces the start, walk and boarding rows.
				String start = TextUtils.isEmpty(startName) ? "起点" : startName;
				if (start.equals(currrentSeg.start)) {
					segmentModule = new BusStartUpSegmentModule(mActivity, mSegmentMoudles, this, busClusterIndex, mCluster);
					segmentModule.mType = 9;
					segmentModule.data = currrentSeg;
					segmentModule.setTitle(currrentSeg.start);
					mSegmentMoudles.add(segmentModule);
				} else {
					if (currrentSeg.footDist > MIN_FOOT_DIS) {// 有步行距离
						segmentModule = new StartSegmentModule(mActivity);
						segmentModule.mType = 4;
						segmentModule.data = currrentSeg;
						segmentModule.setTitle(start);
						mSegmentMoudles.add(segmentModule);
						addFootSeg(currrentSeg);
						addUpSeg(currrentSeg);
					} else {// 步行距离很小
						//直接走坐车
						segmentModule = new StartSegmentModule(mActivity);
						segmentModule.mType = 4;
						segmentModule.data = currrentSeg;
						segmentModule.setTitle(start);
						mSegmentMoudles.add(segmentModule);
						addNoTitleFootSeg(currrentSeg);
						addUpSeg(currrentSeg);
					}
				}

				addDownSeg(currrentSeg);

			} else {
				TransferList.BusSegmentData lastSeg = cluster.segmentList.get(i - 1);
				String lastEnd = lastSeg.end;
				String currStart = currrentSeg.start;
				// Same stop as the previous alighting: with a real walk the down row stays before
				// the walk and switch rows; otherwise the previous down row is removed so the
				// switch row alone stands for changing buses.
				if (currStart.equals(lastEnd)) {// 两段换乘
					if (currrentSeg.footDist > MIN_FOOT_DIS) {// 有步行
						addFootSeg(currrentSeg);
						addSwitchSeg(currrentSeg);
					} else {// 无步行距离,或者步行距离特别小
						delLastDownSeg();
						addSwitchSeg(currrentSeg);
					}
				} else {// 两段有步行距离
					if (currrentSeg.footDist > MIN_FOOT_DIS) {
						addFootSeg(currrentSeg);
					} else {
						addNoTitleFootSeg(currrentSeg);
					}
					addSwitchSeg(currrentSeg);
				}
				addDownSeg(currrentSeg);
			}
		}
		initEndSegmentModule(cluster, endName);

	}

	/**
	 * Needs at least one row, since get(size-1) on an empty list throws; after the loop the last
	 * row is always a down row (type 7). If its stop is the destination and there is no final
	 * walk, that row is swapped for a down-at-end row (type 10) keeping the same data; otherwise a
	 * walking row and an end row (type 5) are appended.
	 */
	protected void initEndSegmentModule(TransferList.BusClusterData cluster, String endName) {
		String end = TextUtils.isEmpty(endName) ? "终点" : endName;
		SegmentModule lastSegmentModule = mSegmentMoudles.get(mSegmentMoudles.size() - 1);
		if (end.equals(lastSegmentModule.data.end)) {
			if (cluster.footEndDist <= 0) {
				SegmentModule module = mSegmentMoudles.remove(mSegmentMoudles.size() - 1);
				SegmentModule segmentModule = new BusDownEndSegmentModule(mActivity);
				segmentModule.mType = 10;
				segmentModule.data = module.data;
				segmentModule.setTitle(module.data.end);
				mSegmentMoudles.add(segmentModule);
			} else {
				if (cluster.footEndDist > MIN_FOOT_DIS) {
					addEndFootSeg(cluster);
				} else {
					addNoTitleEndFootSeg(cluster);
				}
				addEndSeg(end);
			}
		} else {
			if (cluster.footEndDist > MIN_FOOT_DIS) {
				addEndFootSeg(cluster);
			} else {
				addNoTitleEndFootSeg(cluster);
			}
			addEndSeg(end);
		}
	}

	protected void addFootSeg(TransferList.BusSegmentData currrentSeg) {
		FootSegmentModule segmentModule = new FootSegmentModule(mActivity);
		segmentModule.mType = 0;
		segmentModule.data = currrentSeg;
		// Title shows this segment's walking distance and direction; clickability follows the
		// activity's isCanGotoMap.
		segmentModule.setTitle(currrentSeg.footDist, currrentSeg.direct);
		segmentModule.setClickable(mActivity.isCanGotoMap());
		mSegmentMoudles.add(segmentModule);
	}

	/**
	 * A blank BusSegmentData and an empty title give a walking row with no distance text.
	 */
	private void addNoTitleEndFootSeg(TransferList.BusClusterData cluster) {
		SegmentModule footSegmentModule = new FootSegmentModule(mActivity);
		footSegmentModule.mType = 0;
		footSegmentModule.data = new TransferList.BusSegmentData();
		footSegmentModule.setTitle("");
		mSegmentMoudles.add(footSegmentModule);
	}

	/**
	 * Uses the cluster's final walking distance and direction, with a blank segment as data
	 * because the walk is not part of any bus segment.
	 */
	private void addEndFootSeg(TransferList.BusClusterData cluster) {
		FootSegmentModule segmentModule = new FootSegmentModule(mActivity);
		segmentModule.mType = 0;
		segmentModule.data = new TransferList.BusSegmentData();
		segmentModule.setTitle(cluster.footEndDist, cluster.direct);
		segmentModule.setClickable(mActivity.isCanGotoMap());
		mSegmentMoudles.add(segmentModule);
	}

	private void addNoTitleFootSeg(TransferList.BusSegmentData currrentSeg) {
		SegmentModule segmentModule = new FootSegmentModule(mActivity);
		segmentModule.mType = 0;
		segmentModule.data = currrentSeg;
		segmentModule.setTitle("");
		mSegmentMoudles.add(segmentModule);
	}

	private void addEndSeg(String end) {
		SegmentModule segmentModule;
		segmentModule = new EndSegmentModule(mActivity);
		segmentModule.mType = 5;
		segmentModule.data = new TransferList.BusSegmentData();
		segmentModule.setTitle(end);
		mSegmentMoudles.add(segmentModule);
	}

	protected void addDownSeg(TransferList.BusSegmentData currrentSeg) {
		SegmentModule segmentModule = new BusDownSegmentModule(mActivity);
		segmentModule.mType = 7;
		segmentModule.data = currrentSeg;
		segmentModule.setTitle(currrentSeg.end);
		mSegmentMoudles.add(segmentModule);
	}

	protected void addSwitchSeg(TransferList.BusSegmentData currrentSeg) {
		SegmentModule segmentModule;
		segmentModule = new BusSwitchSegmentModule(mActivity, mSegmentMoudles, this, busClusterIndex, mCluster);
		segmentModule.mType = 8;
		segmentModule.data = currrentSeg;
		segmentModule.setTitle(currrentSeg.start);
		mSegmentMoudles.add(segmentModule);
	}

	/**
	 * Scans from the end and removes only the most recent type-7 row; if there is none, the list
	 * is left unchanged.
	 */
	private void delLastDownSeg() {
		{
			for (int i = mSegmentMoudles.size() - 1; i >= 0; i--) {
				if (mSegmentMoudles.get(i).mType == 7) {
					mSegmentMoudles.remove(i);
					break;
				}

			}
		}
	}

	/**
	 * Boarding rows get the shared row list, this adapter and the cluster position, the same as
	 * switch and start-up rows.
	 */
	protected void addUpSeg(TransferList.BusSegmentData currrentSeg) {
		SegmentModule segmentModule;
		segmentModule = new BusUpSegmentModule(mActivity, mSegmentMoudles, this, busClusterIndex, mCluster);
		segmentModule.mType = 6;
		segmentModule.data = currrentSeg;
		segmentModule.setTitle(currrentSeg.start);
		mSegmentMoudles.add(segmentModule);
	}

	@Override
	public int getCount() {
		return mSegmentMoudles.size();
	}

	@Override
	public Object getItem(int position) {
		return mSegmentMoudles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter requires these values to fall in 0..getViewTypeCount()-1, so each module's
		// getViewType must return 0 or 1.
		return mSegmentMoudles.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createConvertView(position, convertView, parent);
	}

	@SuppressWarnings("unused")
	private boolean isCoorEnv() {
		boolean coorEnv = ABBusUtils.isCoorEnv();
		boolean online = mActivity.isOnline();
		return coorEnv || online;
	}

	/**
	 * Accepts exactly the type codes this class assigns (0, 4 to 10); any other code throws. A
	 * null view from a module fails the assertion, with the type and position in the message.
	 */
	private View createConvertView(int position, View convertView, ViewGroup parent) {
		SegmentModule segmentModule = (SegmentModule) getItem(position);
		int type = segmentModule.mType;
		int mPosition = position;
		switch (type) {
			case 4:
			case 0:
			case 5:
			case 8:
			case 7:
			case 6:
			case 9:
			case 10:
				convertView = segmentModule.createConvertView(position, convertView, parent);
				AssertUtils.assertFalse(convertView == null, "type is " + type + ", position = " + mPosition);
				break;
			default:
				throw new RuntimeException("type is " + type + ", position = " + mPosition);
		}
		return convertView;
	}

	/**
	 * Read in the constructor, so the activity must already hold its transfer list when the
	 * adapter is created.
	 */
	private TransferList getTransferList() {
		return mActivity.getTransferList();
	}

}
