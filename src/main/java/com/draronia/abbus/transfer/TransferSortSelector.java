/*
 * Builds a horizontal row of text buttons, one per sort scheme string resource, inside the given
 * selector view, and slides a cursor view under the chosen one. Button ids come from IDS by
 * position. Two maps filled from the same positions turn a clicked id back into its index and into
 * its string resource id. Taps, prev and next all go through check, which recolours the buttons,
 * moves the cursor by its left margin and reports the scheme to OnSortPickedListener. The first
 * scheme is selected on construction, but that selection is only drawn, not reported.
 */
package com.draronia.abbus.transfer;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;

import java.util.HashMap;
import java.util.List;

public class TransferSortSelector implements View.OnClickListener {

	private static final String TAG = "TransferSortSelector ";

	private TransferListActivity mContext;

	/**
	 * Ids are handed out by position, so scheme i always gets IDS[i], and at most five schemes can
	 * be shown.
	 */
	private static int[] IDS = { R.id.radio_btn0, R.id.radio_btn1, R.id.radio_btn2,
			R.id.radio_btn3, R.id.radio_btn4};

	private HashMap<Integer, Integer> mCheckIdMapIndex = new HashMap<Integer, Integer>();

	private HashMap<Integer, Integer> mCheckIdMapNameId = new HashMap<Integer, Integer>();

	/**
	 * Starts at the first id so the first clearCheckView call in init has a real button to reset.
	 */
	private int mLastCheckedId = IDS[0];

	private View mSortSelector;

	private LinearLayout mSchemeViewPanel;

	/**
	 * Width of one slot: the screen width divided by the scheme count, so a 1080 pixel screen with
	 * three schemes gives 360.
	 */
	private int unitWidth;

	private View mCursorView;

	private List<Integer> mSchemes;

	private OnSortPickedListener mOnSortPickedListener;

	public interface OnSortPickedListener {

		/**
		 * @param sortNameId string resource id of the picked sort scheme
		 */
		public void onSortPicked(int sortNameId);
	}

	public TransferSortSelector(View timeSelector, List<Integer> schemes, TransferListActivity transferListActivity,
			OnSortPickedListener onSortPickedListener) {

		this.mSortSelector = timeSelector;
		this.mSchemes = schemes;
		this.mContext = transferListActivity;
		this.mOnSortPickedListener = onSortPickedListener;
		init();

	}

	private void init() {
		initHashMap();
		mSchemeViewPanel = (LinearLayout) mSortSelector.findViewById(R.id.panel);
		// The buttons must exist before setCheck below, which looks them up in the panel by id.
		fillRadioGroup();
		mCursorView = mSortSelector.findViewById(R.id.cursor_view);
		DisplayMetrics dpMetrics = new DisplayMetrics();
		mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCursorView.getLayoutParams();
		// The scheme list must be non-empty here, since a count of zero would divide by zero.
		unitWidth = screenWidth / mSchemes.size();
		lp.width = unitWidth;
		mCursorView.setLayoutParams(lp);
		// Marks the first scheme as selected without calling the listener.
		setCheck(IDS[0]);
	}

	private void fillRadioGroup() {
		int index = 0;
		for (Integer sortNameId : mSchemes) {
			TextView btn = new TextView(mContext);
			btn.setOnClickListener(this);
			btn.setId(IDS[index]);
			String name = mContext.getResources().getString(sortNameId);
			btn.setTextColor(mContext.getResources().getColor(R.color.gray));
			btn.setText(name);
			btn.setGravity(Gravity.CENTER);
			btn.setPadding(0, UIUtils.dpi2px(mContext, 10), 0, UIUtils.dpi2px(mContext, 10));
			DisplayMetrics dpMetrics = new DisplayMetrics();
			mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
			int screenWidth = dpMetrics.widthPixels;
			int unitWidth = screenWidth / mSchemes.size();
			// Each button takes the same share of the screen width as the cursor is given in init,
			// so the cursor lines up under one button.
			mSchemeViewPanel.addView(btn, unitWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			index++;
		}
	}

	public void setVisibility(int visibility) {
		mSortSelector.setVisibility(visibility);
	}

	/**
	 * Moves the selection one scheme to the left and reports it; on the first scheme it does
	 * nothing.
	 */
	public void prev() {
		int index = mCheckIdMapIndex.get(mLastCheckedId);
		if (index > 0) {
			index--;
			check(IDS[index]);
		}
	}

	/**
	 * Moves the selection one scheme to the right and reports it; the map size is the bound, so on
	 * the last scheme it does nothing.
	 */
	public void next() {
		int index = mCheckIdMapIndex.get(mLastCheckedId);
		if (index < mCheckIdMapIndex.size() - 1) {
			index++;
			check(IDS[index]);
		}
	}

	/**
	 * 初始化hashMap,供后面来确定checkedId
	 */
	private void initHashMap() {
		for (int index = 0; index < mSchemes.size(); index++) {
			mCheckIdMapIndex.put(IDS[index], index);
			mCheckIdMapNameId.put(IDS[index], mSchemes.get(index));
		}
	}

	private void onCheckListener(int checkedId) {
		resetCursorViewLayoutParams(mCheckIdMapIndex.get(checkedId));
		if (mOnSortPickedListener != null) {
			mOnSortPickedListener.onSortPicked(mCheckIdMapNameId.get(checkedId));
		}
	}

	/**
	 * Shifts the cursor by whole slots: index 2 with a 360 pixel slot gives a left margin of 720.
	 */
	private void resetCursorViewLayoutParams(int index) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCursorView.getLayoutParams();
		lp.leftMargin = unitWidth * index;
		mCursorView.setLayoutParams(lp);
	}

	private void log(String string) {
		Log.d(TAG, string);
	}

	@Override
	public void onClick(View v) {
		int checkedId = v.getId();
		log("checkId = " + checkedId);
		check(checkedId);
	}

	/**
	 * Recolours the buttons first, then moves the cursor and passes the scheme's string resource
	 * id to the listener.
	 */
	private void check(int checkId) {
		setCheck(checkId);
		onCheckListener(checkId);
	}

	/**
	 * Clears the previous button before highlighting the new one, so checking the same id again
	 * still leaves it highlighted.
	 */
	private void setCheck(int checkId) {
		clearCheckView(mLastCheckedId);
		setCheckView(checkId);
		mLastCheckedId = checkId;
	}

	private void clearCheckView(int id) {
		TextView view = (TextView) mSchemeViewPanel.findViewById(id);
		view.setTextColor(mContext.getResources().getColor(R.color.gray));
	}

	private void setCheckView(int id) {
		TextView view = (TextView) mSchemeViewPanel.findViewById(id);
		view.setTextColor(mContext.getResources().getColor(R.color.remanber_titlebar_back_text));

	}

}
