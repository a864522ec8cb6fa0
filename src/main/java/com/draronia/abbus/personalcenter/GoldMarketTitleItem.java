/*
 * Supplies the title row of the gold market list in the personal center. createView inflates a row
 * and wires its "my exchange" text to Nav.entryMyExchangeActivity, using the activity kept from
 * the constructor.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.Nav;

public class GoldMarketTitleItem extends PersonCenterDataAbstract {
    private Activity mActivity;

    public GoldMarketTitleItem(PersonalCenterActivity personalCenterActivity) {
        mActivity = personalCenterActivity;
    }

    @Override
    public View createView(Activity activity, int position, View view,
            ViewGroup parent) {
        // The passed-in view is not reused, so every call inflates a fresh row.
        View detailView = activity.getLayoutInflater().inflate(
                R.layout.list_item_gold_market_title, parent, false);
        TextView exchangeView = (TextView) detailView
                .findViewById(R.id.my_exchange);
        exchangeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Nav.entryMyExchangeActivity(mActivity);
            }
        });
        return detailView;
    }
}
