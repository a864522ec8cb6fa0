/*
 * Base for fragment-hosting screens that drives a custom action bar from the layout. Its title
 * follows both setTitle overloads, and its back button runs the overridable onActionBarBack. One
 * right-side button can be added in image, text-with-icon or background-only form. Each add helper
 * empties the button container first, so the bar shows at most one button, and clicks reach the
 * listener set with setOnActionClickListener along with the button's tag. All views are found
 * through one lazily built AQuery, so the subclass layout must be set before onPostCreate.
 */
package com.draronia.abbus.app.baseactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.androidquery.AQuery;

public class BaseFragmentActivity extends FragmentActivity {

    private AQuery mAq;
    private OnActionClickListener mActionClickListener;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the subclass layout is in place, so btn_back can be found; routing
        // through onActionBarBack lets subclasses change what back does.
        aq().id(R.id.btn_back).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarBack();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Returning true shows the transfer_detail menu for every subclass.
        inflater.inflate(R.menu.transfer_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The app's own R.id.home sends the user home through UIUtils; other items go to the
            // default handling.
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

    @Override
    public void setTitle(int id) {
        super.setTitle(id);
        setActionBarTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setActionBarTitle(title);
    }

    protected void setActionBarTitle(CharSequence title) {
        aq().id(R.id.actionbar_title).text(title);
    }

    protected void onActionBarBack() {
        // Finishes the activity and then dismisses the input method through UIUtils; subclasses
        // override this method to change the back behaviour.
        finish();
        UIUtils.dismissInputmethod(this);
    }

    private OnClickListener mClickActionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Forwards the clicked view's tag as a String plus 0; with no listener set, the click
            // is ignored.
            if (mActionClickListener != null)
                mActionClickListener.onClickAction((String) v.getTag(), 0);
        }
    };

    protected void addActionBarButton(String tag, int resId) {
        ViewGroup actionbarButtonParent = (ViewGroup) aq().id(
                R.id.actionbar_buttons).getView();
        // Emptying the container first makes each call replace the previous button.
        actionbarButtonParent.removeAllViews();
        ImageView button = new ImageView(this);
        button.setClickable(true);
        button.setScaleType(ScaleType.CENTER);
        button.setImageResource(resId);
        button.setBackgroundResource(R.drawable.bg_action_bar_item);
        button.setOnClickListener(mClickActionListener);
        button.setTag(tag);
        // The image button takes the wide item width from resources rather than a fixed size, and
        // fills the bar's height.
        actionbarButtonParent
                .addView(
                        button,
                        new ViewGroup.LayoutParams(
                                getResources()
                                        .getDimensionPixelSize(R.dimen.action_bar_wide_item_width),
                                ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    protected void addActionBarButton(String tag, int resId,int textId) {
        ViewGroup actionbarButtonParent = (ViewGroup) aq().id(
                R.id.actionbar_buttons).getView();
        actionbarButtonParent.removeAllViews();
        Button button = new Button(this);
        button.setClickable(true);
        // The resolved string picks the style: non-empty text gives a 12 sp black label with the
        // icon on its left and the standard item background, while an empty string makes resId the
        // button's whole background with no text.
        String edit = getResources().getString(textId);
        if(!TextUtils.isEmpty(edit)){
            button.setTextSize(12);
            button.setText(textId);//设置文本
            button.setTextColor(Color.BLACK);
            button.setCompoundDrawablesWithIntrinsicBounds(resId,0, 0, 0);
        }else{
            button.setBackgroundResource(resId);
        }
        button.setGravity(Gravity.CENTER);
        button.setPadding(button.getPaddingLeft(), 0,UIUtils.dpi2px(this, 3), 0);//文字与左右的间距
        // Same check as above, so the item background is applied only in the text case and never
        // overwrites the resId background.
        if (!TextUtils.isEmpty(edit))
            button.setBackgroundResource(R.drawable.bg_action_bar_item);
        button.setOnClickListener(mClickActionListener);
        button.setTag(tag);
        actionbarButtonParent.addView(button, new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.action_bar_wide_item_width),ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    protected void addWantReportActionBarButton(String tag, int resId) {
        ViewGroup actionbarButtonParent = (ViewGroup) aq().id(
                R.id.actionbar_buttons).getView();
        actionbarButtonParent.removeAllViews();
        // Text-free Button whose drawable resId is its background, sized like the other wide
        // items.
        Button button = new Button(this);
        button.setClickable(true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(button.getPaddingLeft(), 0,UIUtils.dpi2px(this, 3), 0);//文字与左右的间距
        button.setBackgroundResource(resId);
        button.setOnClickListener(mClickActionListener);
        button.setTag(tag);
        actionbarButtonParent.addView(button, new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.action_bar_wide_item_width),ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Created once on first use and shared by all bar helpers.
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
