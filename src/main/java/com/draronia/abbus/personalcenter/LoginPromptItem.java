/*
 * A personal-center list row that shows one fixed title passed in at construction.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;

public class LoginPromptItem extends PersonCenterDataAbstract implements AbType {
	private String mTitle;

	public LoginPromptItem(String title) {
		mTitle = title;
	}

	@Override
	public View createView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.list_item_login_prompt, parent, false);
		// The title goes into the view with id timeTv; a new view is inflated on each call.
		TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
		timeTv.setText(mTitle);
		return view;
	}
}
