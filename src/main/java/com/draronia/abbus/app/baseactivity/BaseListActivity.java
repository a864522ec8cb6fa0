/*
 * Base for list screens built on ListActivity that hides the platform title and drives a custom
 * action bar from the layout: its title, its back button and one right-side button, all reached
 * through a lazily built AQuery. Each start and stop creates and starts a StatisticsDataLogger
 * insertThread, and the stop record carries the milliseconds since onStart. Resume and pause are
 * mirrored to MobclickAgent for Umeng analytics. Button clicks go to the listener set with
 * setOnActionClickListener along with the button's tag, and the text-button helper also returns
 * the Button it adds.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseListActivity extends ListActivity {

    /**
     * Built on the first aq() call and reused by every helper.
     */
    private AQuery mAq;
    /**
     * Null until setOnActionClickListener is called; clicks are ignored while it is null.
     */
    private OnActionClickListener mActionClickListener;

    @Override
    public void setTitle(int id) {
        super.setTitle(id);
        setActionBarTitle(getString(id));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start time for the duration logged in onStop; for example, 2000 ms to 9500 ms gives
        // "7500".
        startTime = System.currentTimeMillis();
        new StatisticsDataLogger.insertThread(getClass()
                .getSimpleName(), 2, "activity_start", "start_activity").start();
    }
    @Override
    protected void  onResume() {
        super.onResume();
        // Paired with onPause so the Umeng session follows foreground time.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void  onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    protected long startTime;
    protected long endTime;
    @Override
    public void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        // The stop record uses 3 and "activity_end" with the elapsed milliseconds as text, where
        // the start record used 2 and "activity_start".
        new StatisticsDataLogger.insertThread(getClass()
                .getSimpleName(), 3, "activity_end", String.valueOf(endTime - startTime)).start();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before content is added, hence before the subclass's setContentView that
        // follows super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UMengStatisticalUtil.onError(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass has set its layout, so btn_back exists; tapping it
        // finishes the activity.
        aq().id(R.id.btn_back).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Each subclass shows transfer_detail; returning true lets the menu appear.
        inflater.inflate(R.menu.transfer_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The app-defined R.id.home goes home through UIUtils; anything else falls to the
            // default.
            case R.id.home:
                UIUtils.goHome(this);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * Always false here; a subclass can override it.
     */
    protected boolean isInDebugMode(){
        return false;
    }

    /**
     * Shared by all added buttons; the tag must be a String, as the add helpers set it, and 0 is
     * passed alongside.
     */
    private OnClickListener mClickActionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mActionClickListener != null)
                mActionClickListener.onClickAction((String) v.getTag(), 0);
        }
    };

    protected void d(String message) {
        // Each line reads class name, time and message under tag DEBUG; one S prints unpadded
        // milliseconds, so 45 ms after 09:15:02 appears as 09:15:02.45.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss.S");
        Log.d("DEBUG", getClass().getCanonicalName() + " - " + sf.format(new Date()) + " - " + message );
    }

    protected void setActionBarTitle(String title) {
        aq().id(R.id.actionbar_title).text(title);
    }

    protected void hideActionBarBackButton() {
        // INVISIBLE rather than GONE, so the left area keeps its space.
        aq().id(R.id.actionbar_left_buttons).invisible();
    }

    protected void addActionBarButton(String tag, int resId) {
        ViewGroup actionbarButtonParent = (ViewGroup) aq().id(
                R.id.actionbar_buttons).getView();
        // Cleared first, so each call replaces the button shown before.
        actionbarButtonParent.removeAllViews();
        ImageView button = new ImageView(this);
        button.setClickable(true);
        button.setScaleType(ScaleType.CENTER);
        button.setImageResource(resId);
        button.setBackgroundResource(R.drawable.bg_action_bar_item);
        button.setOnClickListener(mClickActionListener);
        button.setTag(tag);
        // 50 dp turned into pixels for the device density, at full bar height.
        actionbarButtonParent.addView(button, new ViewGroup.LayoutParams(
                UIUtils.dpi2px(this, 50), ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    protected Button addActionBarButton(String tag, int resId,int textId) {
        ViewGroup actionbarButtonParent = (ViewGroup) aq().id(
                R.id.actionbar_buttons).getView();
        actionbarButtonParent.removeAllViews();
        
        Button button = new Button(this);
        button.setClickable(true);
        // The icon sits left of 14 sp black text, with 3 dp of right padding and none at top or
        // bottom.
        button.setCompoundDrawablesWithIntrinsicBounds(resId,0, 0, 0);
        button.setTextSize(14);
        button.setText(textId);//设置文本
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setPadding(button.getPaddingLeft(), 0,UIUtils.dpi2px(this, 3), 0);//文字与左右的间距
        
        button.setBackgroundResource(R.drawable.bg_action_bar_item);
        button.setOnClickListener(mClickActionListener);
        button.setTag(tag);
        // The width comes from the action_bar_wide_item_width dimension rather than the 50 dp used
        // for the image button.
        actionbarButtonParent.addView(button, new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.action_bar_wide_item_width),ViewGroup.LayoutParams.FILL_PARENT));
        // Returned so the caller can keep working with the added view.
        return button;
    }
    
    /**
     * Lazily creates the AQuery shared by all bar helpers.
     */
    protected AQuery aq() {
        if (mAq == null) {
            mAq = new AQuery(this);
        }
        return mAq;
    }

    protected void setOnActionClickListener(
            OnActionClickListener pActionClickListener) {
        this.mActionClickListener = pActionClickListener;
    }
}
