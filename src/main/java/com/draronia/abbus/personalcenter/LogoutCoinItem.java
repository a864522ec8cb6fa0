/*
 * A personal-center list row for a signed-out user that shows the coin count from settings. Only
 * when that count is positive, it also shows a button that records an analytics event and opens
 * the login screen.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

public class LogoutCoinItem extends PersonCenterDataAbstract {
	@Override
	public View createView(final Activity activity, int position,
			View convertView, ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.list_item_logout_coin, parent, false);
		TextView balanceCoinTv = (TextView) view
				.findViewById(R.id.balanceCoinTv);
		// Concatenating with "" passes text, since setText with a bare int would be read as a
		// string resource id.
		balanceCoinTv.setText(AbbusApplication.getInstance()
				.getSettingsManager().getLogoutCoin()
				+ "");
		Button loginToGetCoinBtn = (Button) view
				.findViewById(R.id.loginToGetCoinBtn);
		if (AbbusApplication.getInstance().getSettingsManager()
				.getLogoutCoin() > 0) {
			loginToGetCoinBtn.setVisibility(View.VISIBLE);
			loginToGetCoinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The event is recorded before the login screen opens.
					UMengStatisticalUtil
							.onEvent(activity,
									"EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_LOGIN_TO_GET_COIN");
					loginToGetCoin(activity);
				}
			});
		} else {
			// GONE also removes the button's space, so a zero or negative count leaves no gap.
			loginToGetCoinBtn.setVisibility(View.GONE);
		}
		return view;
	}

	private void loginToGetCoin(Activity activity) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}
}
