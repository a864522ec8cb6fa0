/*
 * Shows a grid of level titles and highlights the one matching the signed-in user's level. An
 * action-bar button opens a rules page in the in-app browser. The constructor fixes the titles and
 * the column count. onCreate parses the user's level before initView builds the grid, because
 * isShow reads mCurrentLevel for every cell.
 */
package com.draronia.abbus.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;

public class LevelBoardActivity extends BaseActivity {
	private int mCurrentLevel;
	private int COL;
	/**
	 * Semicolon-separated titles in level order; entry n is shown under "LV" + n. Its 18 entries
	 * fill 6 rows of COL 3.
	 */
	private final String mLevel;
	public LevelBoardActivity() {
		mLevel = "默默无闻;崭露头角;锋芒毕露;小有名气;小有美名;颇具名气;颇具盛名;富有名气;富有美誉;远近闻名;闻名一方;声名远扬;赫赫有名;大名鼎鼎;如雷贯耳;名扬四海;名震八方;名冠天下";
		
		COL = 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_board);
		// A missing or non-numeric level falls back to 1.
		mCurrentLevel = parserInt(AbbusApplication.getInstance()
				.getSettingsManager().getUser().getLevel(), 1);
		setTitle("头衔");
		setRightButton();
		initView();
	}

	private int parserInt(String level, int defaultValue) {
		try {
			return Integer.parseInt(level);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private void setRightButton() {
		addActionBarButton("right_button", 0,
				R.string.regulation);
		setOnActionClickListener(mOnActionClickListener);
	}

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
		@Override
		public void onClickAction(String tag, int id) {
			// Must match the tag given to addActionBarButton.
			if ("right_button".equals(tag)) {
				gotoRuleExplainActivity();
			}
		} 
	};

	private void initView() {
		String[] levels = mLevel.split(";");
		LinearLayout panleView = (LinearLayout) findViewById(R.id.panel);
		// Integer division drops titles beyond the last full row, so the title count should stay a
		// multiple of COL.
		int row = levels.length / COL;
		for (int i = 0; i < row; i++) {
			LinearLayout rowView = addRowView(panleView);
			for (int j = 0; j < COL; j++) {
				// Row-major order: with COL 3, row 1 column 2 is index 5 and level 6.
				int levelNum = COL * i + j + 1;
				String levelDesc = levels[COL * i + j];
				boolean isShow = isShow(i, j);
				addColView(rowView, levelDesc, levelNum, isShow);
			}
		}
	}

	private boolean isShow(int i, int j) {
		// Level 5 gives index 4, which is row 1, column 1. A level of 0 gives index -1 with
		// remainder -1, so it matches no cell. A level above the title count gives a row past the
		// last, so it also highlights nothing.
		int level = mCurrentLevel - 1;
		return level / COL == i && level % COL == j;
	}

	private LinearLayout addRowView(LinearLayout panleView) {
		LinearLayout rowView = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = UIUtils.dpi2px(this, 20);
		panleView.addView(rowView, lp);
		return rowView;
	}

	private void addColView(LinearLayout rowView, String levelDesc,
			int levelNum, boolean isShow) {
		LinearLayout child = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_item_level, null);
		child.setGravity(Gravity.CENTER);
		TextView levelNumView = (TextView) child.findViewById(R.id.level_num);
		levelNumView.setText("LV" + levelNum);
		levelNumView.setTextSize(18);
		if (isShow) {
			levelNumView.setTextColor(getResources().getColor(R.color.orange));
		}
		TextView levelDescView = (TextView) child.findViewById(R.id.level_desc);
		levelDescView.setBackgroundResource(R.drawable.bg_section_item_whole);
		levelDescView.setText(levelDesc);
		levelDescView.setTextSize(18);
		levelDescView.setGravity(Gravity.CENTER);

		if (isShow) {
			levelDescView.setBackgroundResource(R.drawable.bg_section_orange);
			levelDescView.setTextColor(getResources().getColor(R.color.white));
		} else {
			levelDescView.setBackgroundResource(R.drawable.bg_section_write);
			levelDescView.setTextColor(getResources().getColor(R.color.gray));
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, UIUtils.dpi2px(this, 80), 1);
		rowView.addView(child, lp);
	}

	// 去规则说明页
	protected void gotoRuleExplainActivity() {
		Intent inent = new Intent(this, BrowserWebActivity.class);
		// 网页地址
		inent.putExtra("EXTRA_WEB_URL",
				"http://rules.example/files/busRule.html");
		// 标题
		inent.putExtra("EXTRA_WEB_TITLE", "规则说明");
		startActivity(inent);
	}
}
