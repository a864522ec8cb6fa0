/*
 * Base activity that hides the window title, reports lifecycle timing to a statistics logger and
 * an analytics agent, and drives a custom action bar that lives in each subclass's own layout.
 * Every action-bar helper reaches its views through one lazily created AQuery held in mAq. Those
 * views must therefore already exist (after setContentView) before setTitle or the button helpers
 * run. Right-side buttons replace whatever the buttons container held and carry a string tag. All
 * of them except the one from adDdisabledActionBarButton forward clicks through one shared
 * listener to the OnActionClickListener a subclass registers.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.Refreshable;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 所有acitivity的基类
 */
public class BaseActivity extends Activity{

    /**
     * Receiver for right-side action-bar clicks; while it is null, taps on tagged buttons are
     * silently dropped.
     */
    private OnActionClickListener mActionClickListener;
    
    /**
     * Created on the first aq() call and reused for the activity's lifetime.
     */
    private AQuery mAq;
    
    /**
     * Wall-clock milliseconds recorded in onStart and onStop; their difference is the visible
     * duration reported on stop.
     */
    protected long startTime, endTime;
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The window title is mirrored into the custom action bar because onCreate removes the
        // native title bar.
        setActionBarTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setActionBarTitle(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
        // A new thread is started on every onStart, tagged with the concrete subclass's simple
        // name and event code 2.
        new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 2, "activity_start", "start_activity").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        // Sends the elapsed visible time as text; for example, a start at 1000 and a stop at 4500
        // logs "3500" with event code 3.
        new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 3, "activity_end", String.valueOf(endTime - startTime)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which is why subclasses call setContentView
        // only after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UMengStatisticalUtil.onError(this);
        Runtime rt = Runtime.getRuntime();  
        long maxMemery = rt.totalMemory();  
        long freeMemery = rt.freeMemory();  
        // Both figures are in bytes: the heap currently allocated to the VM and the free part of
        // it.
        Log.d("temp9", "totalMemery = " + maxMemery + ", freeMemery = " + freeMemery);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can bound each session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Wired here rather than in onCreate because btn_back belongs to the subclass layout,
        // which is only set after super.onCreate returns.
        aq().id(R.id.btn_back).clicked(new OnClickListener(){

            @Override
            public void onClick(View v) {
                onActionBarBack();
            }
            
        });
        
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Every subclass gets the same menu unless it overrides this method.
        getMenuInflater().inflate(R.menu.transfer_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        
        // The refresh item is reported as handled even when the activity does not implement
        // Refreshable; unknown ids fall back to the framework.
        switch (item.getItemId()) {
        
            case R.id.home:
                UIUtils.goHome(this);
                consumed = true;
                break;
                
            case R.id.refresh:
                if (this instanceof Refreshable) {
                    ((Refreshable) this).refresh();
                }
                consumed = true;
                break;
                
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        
        return consumed;
    }

    protected boolean isInDebugMode() {
        // Subclasses may override this to return true; here it is always false.
        return false;
    }

    protected void d(String msg) {

        // A new formatter is built on each call; output looks like 14:05:09.370 followed by the
        // class name and message.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");

        Log.d("DEBUG", getClass().getCanonicalName() + " - " + sdf.format(new Date()) + " - " + msg);
    }

    protected void setActionBarTitle(CharSequence title) {
        aq().id(R.id.actionbar_title).text(title);
    }

    protected void hideActionBarBackButton() {
        // Hides the whole left button group but keeps its space in the layout, unlike gone.
        aq().id(R.id.actionbar_left_buttons).invisible();
    };
    
    /**
     * 添加ActionBar右边button
     * @param name
     * @param imgId
     */
    protected void addActionBarButton(String name, int imgId) {
        // The container is cleared first, so at most one right-side button exists and each call
        // replaces the previous one.
        ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        vg.removeAllViews();

        ImageView iv = new ImageView(this);
        iv.setId(R.id.right_image_button);
        iv.setClickable(true);
        iv.setScaleType(ScaleType.CENTER);
        iv.setImageResource(imgId);
        iv.setBackgroundResource(R.drawable.bg_action_bar_item);
        iv.setOnClickListener(mClickActionListener);
        // The tag is the action key that mClickActionListener hands to mActionClickListener.
        iv.setTag(name);

        // Width comes from a dimension resource and height fills the action bar.
        LayoutParams param = new LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.action_bar_wide_item_width), LayoutParams.MATCH_PARENT);

        vg.addView(iv, param);
    }
    
    /**
     * 不允许点击
     * @param imgId
     */
    protected View adDdisabledActionBarButton(int imgId) {
        // Same placement as addActionBarButton, but with no id, background, tag or click listener,
        // so taps never reach mActionClickListener; the view is returned so the caller can adjust
        // it.
        ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        vg.removeAllViews();

        ImageView iv = new ImageView(this);

        iv.setClickable(true);
        iv.setScaleType(ScaleType.CENTER);
        iv.setImageResource(imgId);

        LayoutParams param = new LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.action_bar_wide_item_width), LayoutParams.MATCH_PARENT);

        vg.addView(iv, param);
        return iv;
    }

    /**
     * 
     * @param tag
     * @param imgId
     * @param strId
     * @param selectorId
     */
    protected void addActionBarButton(String tag, int imgId, int strId, int selectorId) {
        // When strId resolves to non-empty text, the text wins and imgId becomes a left icon
        // beside it; with empty text, imgId alone is used as the background.
        ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        vg.removeAllViews();

        Button iv = new Button(this);
        iv.setClickable(true);
        
        // strId is looked up unconditionally here, so it must name an existing string, unlike the
        // three-argument overload, which accepts 0.
        String text = this.getResources().getString(strId);
        if(!TextUtils.isEmpty(text)){
            iv.setTextSize(14);
            iv.setText(strId);
            iv.setTextColor(selectorId);
            if(imgId>0){
                iv.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
            }
            
        }else if(imgId>0){
            iv.setBackgroundResource(imgId);
        }
        
        iv.setGravity(Gravity.CENTER);
        // Keeps the current left padding, zeroes top and bottom, and sets 3 dp on the right.
        iv.setPadding(iv.getPaddingLeft(), 0, UIUtils.dpi2px(this, 3), 0);
        
        // The default item background applies when there is text or no image. Text with or without
        // an icon gets it, while an icon-only button keeps imgId as its background.
        if(!TextUtils.isEmpty(text) || imgId<=0){
            iv.setBackgroundResource(R.drawable.bg_action_bar_item);
        }
        
        iv.setOnClickListener(mClickActionListener);
        iv.setTag(tag);

        LayoutParams param = new LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.action_bar_wide_item_width), LayoutParams.MATCH_PARENT);

        vg.addView(iv, param);
    }
    
    /**
     * 
     * @param tag
     * @param imgId
     * @param strId
     */
    protected Button addActionBarButton(String tag, int imgId, int strId) {
        ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        vg.removeAllViews();

        Button iv = new Button(this);
        iv.setClickable(true);
        
        String text = null;
        // A strId of 0 or below skips the lookup and counts as empty text, which gives an
        // icon-only button when imgId > 0.
        if(strId>0){
            text = this.getResources().getString(strId);
        }else{
            text = "";
        }
        
        
        if(!TextUtils.isEmpty(text)){
            iv.setTextSize(12);
            iv.setText(strId);
            // Opaque black, given as an ARGB int.
            iv.setTextColor(0xff000000);
            if(imgId>0){
                iv.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
            }
            
        }else if(imgId>0){
            iv.setBackgroundResource(imgId);
        }
        
        iv.setGravity(Gravity.CENTER);
        iv.setPadding(iv.getPaddingLeft(), 0, UIUtils.dpi2px(this, 3), 0);
        
        if(!TextUtils.isEmpty(text) || imgId<=0){
            iv.setBackgroundResource(R.drawable.bg_action_bar_item);
        }
        
        iv.setOnClickListener(mClickActionListener);
        iv.setTag(tag);

        LayoutParams param = new LayoutParams(getResources().getDimensionPixelSize(
                R.dimen.action_bar_wide_item_width), LayoutParams.MATCH_PARENT);

        vg.addView(iv, param);
        // Returned so callers can change or enable the button later; the three- and four-argument
        // versions are otherwise the same apart from text size and color.
        return iv;
    }
    
    /**
     * 移除ActionBar Button
     */
    public void removeActionBarButton() {
        ViewGroup vg = (ViewGroup) aq().id(R.id.actionbar_buttons).getView();
        // Empties the right-side container; it stays in the layout.
        vg.removeAllViews();
    }

    /**
     * 显示ActionBar右边的Progress
     */
    protected void showActionBarProgress() {
        aq().id(R.id.actionbar_progress).visible();
    }

    protected void hideActionBarProgress() {
        // Uses gone rather than invisible, so the progress view gives up its space.
        aq().id(R.id.actionbar_progress).gone();
    }

    protected AQuery aq() {
        // Lazy creation means the first call may come before or after setContentView; AQuery looks
        // views up at each id() call.
        if (mAq == null) {
            mAq = new AQuery(this);
        }

        return mAq;
    }

    /**
     * 设置ActionBar按钮点击的监听器
     * @param listener
     */
    protected void setOnActionClickListener(OnActionClickListener listener) {
        mActionClickListener = listener;
    }

    /**
     * One listener is shared by every tagged button; it identifies the button only by its tag.
     */
    private OnClickListener mClickActionListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            if (mActionClickListener != null) {
                // The cast relies on the tag being a String, which the add helpers set; the second
                // argument is always 0.
                mActionClickListener.onClickAction((String) v.getTag(), 0);
            }

        }
        
    };

    protected void onActionBarBack() {
        // Closes the activity and then hides any open soft keyboard.
        finish();
        UIUtils.dismissInputmethod(this);
    }
}
