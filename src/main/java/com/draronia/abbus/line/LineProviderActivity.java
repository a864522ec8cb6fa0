/*
 * Lets the user search for a bus line, fetching suggestions online for non-empty input and opening
 * LineReminderInputActivity5_5_5 with the chosen line name. When that screen returns OK, this one
 * also returns OK and closes. After every view switch made by the parent class, it hides the
 * history list, the search button and the clear-history link.
 */
package com.draronia.abbus.line;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.draronia.abbus.bus.AbbusApplication;

public class LineProviderActivity extends LineSearchInputActivity {
	private static final int REQUEST_CODE=100;
	@Override
	protected void lineCueWordItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Suggestion items are line name strings.
		String lineNmae=(String) ((Adapter) parent.getAdapter()).getItem(position);
		Intent intent=new Intent(this,LineReminderInputActivity5_5_5.class);
		intent.putExtra("line_name", lineNmae);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void getLineSuggestsWords(Editable s) {
		// Empty input falls back to the parent's behaviour; either way the history views are
		// hidden afterwards.
		if (!TextUtils.isEmpty(s.toString())) {
			String city = AbbusApplication.getInstance()
					.getSettingsManager().getCity();
			loadCueWordOnline(s, city);
		} else {
			super.getLineSuggestsWords(s);
		}
		hide();
	}

	@Override
	protected void showAndHidetView(View showView, View hideViewOne,
			View hideViewTwo) {
		super.showAndHidetView(showView, hideViewOne, hideViewTwo);
		hide();
	}

	@Override
	protected void showView(View showView, View hideView) {
		super.showView(showView, hideView);
		hide();
	}
	
	private void hide(){
		mLineHistoryLv.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		clearHistoryTv.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any non-OK result leaves this screen open.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK, null);
			finish();
		}
	}

}
