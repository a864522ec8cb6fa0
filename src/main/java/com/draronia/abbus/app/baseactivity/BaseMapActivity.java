/*
 * Supplies a base for map screens that draws its own action bar from layout views instead of the
 * window title bar, makes the back button finish the activity, and reports start, stop, resume and
 * pause to analytics. Subclasses assign mMapView, and the resume, pause and destroy callbacks
 * forward to it only while it is non-null. Action-bar buttons are views added under
 * actionbar_buttons. Each is tagged with a name that the shared click listener passes to the
 * single registered OnActionClickListener. All view lookups go through the AQuery instance that
 * aq() creates lazily.
 */
package com.draronia.abbus.app.baseactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.androidquery.AQuery;
import com.baidu.mapapi.map.MapView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity具有Actionbar的地图的起始activity
 * 
 * @see BaseActivity
 * */
public abstract class BaseMapActivity extends BaseActivity {

    //统计数据
    protected long startTime;
    /**
     * Taken in onStop; endTime minus startTime is the visible time logged, in milliseconds.
     */
    protected long endTime;
    /**
     * Subclasses assign this, and while it stays null every map forwarding step is skipped.
     */
    protected MapView mMapView;
    /**
     * Only one listener is kept, so a later setOnActionClickListener call replaces the earlier
     * one.
     */
    private OnActionClickListener mActionClickListener;
    private AQuery mAq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature can only be requested before any content view is added, so subclasses
        // must call setContentView after this super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UMengStatisticalUtil.onError(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Wired in onPostCreate because by then the subclass has inflated the layout that holds
        // btn_back.
        aq().id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // Each start spawns a new thread to record the event with code 2 and the simple class
        // name.
        new StatisticsDataLogger.insertThread(this.getClass().getSimpleName(),
                2,
                "activity_start", "start_activity").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        // For example, a start at 1000 ms and a stop at 4500 ms logs "3500" with code 3.
        new StatisticsDataLogger.insertThread(this.getClass().getSimpleName(),
                3,
                "activity_end", String.valueOf(endTime - startTime))
                .start();
    }

    @Override
    protected void onDestroy() {

        // 释放MapView、调用地图销毁方法

        if (mMapView != null) {
            // The map is destroyed before super and the field is nulled, so any later forwarding
            // call skips it.
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();

    }

    protected void onResume() {
        // On resume the map is resumed before super; onPause reverses this and calls super last.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        // Both setTitle variants also write the custom action-bar text view, because the system
        // title bar is hidden.
        setActionBarTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        setActionBarTitle(title);
    }

    // ///Menu响应事件
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.home:
                // The home item goes through UIUtils.goHome and consumes the event; every other id
                // falls back to super.
                UIUtils.goHome(this);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected boolean isInDebugMode() {
        // Debug mode is always reported as off for map screens.
        return false;
    }

    @Override
    protected void d(String message) {
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");
        // Joins the canonical class name, the current time (hours, minutes, seconds, milliseconds)
        // and the message with " - ".
        Log.d("DEBUG", new StringBuilder().append(getClass().getCanonicalName()).append(" - ")
                .append(sdf.format(new Date())).append(" - ").append(message).toString());
    }

    @Override
    protected void setActionBarTitle(CharSequence title) {
        aq().id(R.id.actionbar_title).text(title);
    }

    @Override
    protected void hideActionBarBackButton() {
        // invisible keeps the left area's space, while hideActionBarButtons uses gone and
        // collapses it; reShowActionBarButtons undoes only the latter.
        aq().id(R.id.actionbar_left_buttons).invisible();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // /// ActionBar扩展接口
    // ///////////////////////////////////////////////////////////////////////////////////////
    protected void hideActionBarButtons() {
        aq().id(R.id.actionbar_buttons).gone();

    }

    protected void reShowActionBarButtons() {
        aq().id(R.id.actionbar_buttons).visible();
    }

    @Override
    protected void addActionBarButton(String name, int drawable) {

        // Appends an icon button after any existing ones, 70 dp wide and as tall as the bar.
        final ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        final ImageView iv = new ImageView(this);
        iv.setClickable(true);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setImageResource(drawable);
        iv.setBackgroundResource(R.drawable.bg_action_bar_item);
        iv.setOnClickListener(mClickActionListener);
        iv.setTag(name);
        vg.addView(iv, new ViewGroup.LayoutParams(UIUtils.dpi2px(this, 70),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * AD_HOC
     * 
     * @param name
     * @param drawable
     * @param strId
     */
    @Override
    protected Button addActionBarButton(String name, int drawable, int strId) {

        final ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        // This variant first removes every existing button, so the bar holds only this one. It
        // returns the button so the caller can change it later.
        vg.removeAllViews();
        final Button iv = new Button(this);
        iv.setId(R.id.right_func);
        iv.setClickable(true);
        // Only a positive drawable id adds a left icon; 0 gives a text-only button.
        if (drawable > 0) {
            iv.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        iv.setTextSize(14);
        iv.setText(strId);
        iv.setTextColor(getResources().getColorStateList(R.color.notice_text_color));
        iv.setGravity(Gravity.CENTER);
        // Keeps the existing left padding, sets the right padding to 3 dp, and clears the top and
        // bottom padding.
        iv.setPadding(iv.getPaddingLeft(), 0, UIUtils.dpi2px(this, 3), 0);
        iv.setBackgroundResource(R.drawable.bg_action_bar_item);
        iv.setOnClickListener(mClickActionListener);
        iv.setTag(name);
        vg.addView(iv, new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.action_bar_wide_item_width), ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    @Override
    protected AQuery aq() {
        if (mAq == null) {
            mAq = new AQuery(this);
        }
        return mAq;
    }

    private View.OnClickListener mClickActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActionClickListener != null) {
                // The tag set when the button was added tells the listener which button was
                // pressed; the second argument is always 0.
                mActionClickListener.onClickAction((String) v.getTag(), 0);
            }
        }
    };

    @Override
    protected void setOnActionClickListener(OnActionClickListener listener) {
        mActionClickListener = listener;
    }
}
