/*
 * Base activity for the subway screens, holding the city label and title views. findView must run
 * first; the two setters silently skip a null view.
 */
package com.draronia.abbus.subway;

import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;

public class SubwayBaseActivity extends BaseActivity {
    
    protected TextView mCityTv;
    protected TextView mSubwayTitleView;

    protected void findView() {
        mCityTv = (TextView) findViewById(R.id.cityTv);
        mSubwayTitleView = (TextView) findViewById(R.id.subwayTv);
    }
    
    protected void setCityView(String city) {
        if(mCityTv != null) {
            mCityTv.setText(city);
        }
    }
    
    /**
     * Unlike the setters this has no null guard, so it needs findView to have bound a cityTv view.
     */
    protected String getCityStr() {
        return mCityTv.getText().toString();
    }

    protected void setSubwayTitleView(String subwayTitle) {
        if(mSubwayTitleView != null) {
            mSubwayTitleView.setText(subwayTitle);
        }
    }
}
