/*
 * Shows the guide screen: three drawables, each as the background of its own ImageView, stacked in
 * order inside a MyScrollView that is added to the layout's guidePageLl container.
 */
package com.draronia.abbus.bus;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.common.widget.MyScrollView;

import java.util.ArrayList;

/**
 * 引导页面
 *
 */
public class GuidePageActivity extends BaseActivity {

	private MyScrollView myScrollView;
	private ArrayList<Integer> mImageIdList = new ArrayList<Integer>();
	private LinearLayout mGuidePageLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		// The order is required. The id list must be filled and the container found before
		// ensureUi runs; otherwise it adds no images or calls addView on a null container.
		initViewList();
		findView();
		ensureUi();
	}

	private void initViewList() {
		mImageIdList.add(R.drawable.page_guide_1);
		mImageIdList.add(R.drawable.page_guide_2);
		mImageIdList.add(R.drawable.page_guide_3);
	}

	private void findView() {
		mGuidePageLl = (LinearLayout) findViewById(R.id.guidePageLl);
	}

	private void ensureUi() {
		myScrollView = new MyScrollView(this);
		for (int i = 0; i < mImageIdList.size(); i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(mImageIdList.get(i));
			myScrollView.addView(image);
		}
		mGuidePageLl.addView(myScrollView);
	}
}
