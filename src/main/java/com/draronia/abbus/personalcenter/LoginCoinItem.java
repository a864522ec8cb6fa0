/*
 * A personal-center list row for a signed-in user that shows the user's coin balance.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.util.ParserUtils;

public class LoginCoinItem extends PersonCenterDataAbstract {
	private ABUser mABUser;

	public LoginCoinItem(ABUser abuser) {
		mABUser = abuser;
	}

	@Override
	public View createView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		// A fresh view is inflated on each call; attachToRoot false lets parent supply layout
		// params without adding the view.
		View view = activity.getLayoutInflater().inflate(
				R.layout.list_item_login_coin, parent, false);
		// A missing or unparsable balance shows as 0.
		int balanceCoin = ParserUtils.parserInt(mABUser.getBalanceCoin(), 0);
		ParserUtils.parserInt(mABUser.getGreenCoin(), 0);
		TextView balanceCoinTv = (TextView) view
				.findViewById(R.id.balanceCoinTv);
		balanceCoinTv.setText(balanceCoin + "");
		return view;
	}
}
