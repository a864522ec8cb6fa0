/*
 * Vertical panel of grouped rows built from Item objects. addItems appends to mItems, and populate
 * discards all child views and asks every item to create its row again, adding a 1-pixel divider
 * before each row after the first and a background chosen by the row's place in the list. Each
 * row's tag holds its item id, and tapping a clickable row sends that id to the
 * OnActionClickListener. Items that keep references to their created views accept setter calls
 * only after createView has run, and those references follow the latest rebuild.
 */
package com.draronia.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class RoundPanel extends LinearLayout {

	/**
	 * Row contract: createView builds a fresh row view each time the panel is rebuilt, getId is
	 * stored as the row's tag and reported on click, and isClickable decides whether the row gets
	 * the click listener.
	 */
	public interface Item {
		View createView(RoundPanel view);

		void handleEvent(Bundle param);

		String getId();

		boolean isClickable();
	}

	public static abstract class AbstractItem implements Item {
		private String mId;
		private boolean mIsClickable;

		public AbstractItem(String id, boolean isClickable) {
			mId = id;
			mIsClickable = isClickable;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public boolean isClickable() {
			return mIsClickable;
		}

		@Override
		public void handleEvent(Bundle param) {

		}

		/**
		 * Builds a two-state list: pressed and enabled uses focused, and the empty state set
		 * matches everything else and uses normal. The empty set must stay last, because
		 * ColorStateList takes the first set that matches.
		 */
		protected static ColorStateList getTextColor(int focused, int normal) {
			int[][] dim = { { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, {} };
			int[] colors = { focused, normal };
			ColorStateList csl = new ColorStateList(dim, colors);
			return csl;
		}
	}

	public static class TextItem extends AbstractItem {

		public TextItem(String id, String text, int textColor, boolean isClickable) {
			super(id, isClickable);
			mText = text;
			mTextColor = textColor;
		}

		public TextItem(String id, String text, boolean isClickable) {
			this(id, text, Color.BLACK, isClickable);
		}

		@Override
		public View createView(RoundPanel view) {
			LinearLayout layout = new LinearLayout(view.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);

			TextView textView = new TextView(view.getContext());
			textView.setText(mText);
			textView.setTextSize(DEFAULT_KEY_TEXT_SIZE);
			textView.setTextColor(getTextColor(Color.WHITE, mTextColor));
			// Weight 1 lets the text take the spare width, which pushes the arrow to the right
			// edge.
			layout.addView(textView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

			if (isClickable()) {
				ImageView arrow = new ImageView(view.getContext());
				arrow.setImageResource(R.drawable.icon_arrow);
				layout.addView(arrow, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			return layout;
		}

		private String mText;
		private int mTextColor;
	}
	
	/**
	 * Never clickable. The label keeps its own width and the EditText takes the rest; no reference
	 * to the EditText is kept.
	 */
	public static class EditTextItem extends AbstractItem {
		
		public EditTextItem(String id, String text,String hint){
			super(id,false);
			mHint = hint;
			mText = text;
		}
		
		@Override
		public View createView(RoundPanel view) {
			LinearLayout layout = new LinearLayout(view.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);

			TextView textView = new TextView(view.getContext());
			textView.setText(mText);
			textView.setTextSize(DEFAULT_KEY_TEXT_SIZE);
			layout.addView(textView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			EditText eidtText = new EditText(view.getContext());
			eidtText.setHint(mHint);
			layout.addView(eidtText, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
			
			return layout;
		}
		
		private String mHint;
		private String mText;
		
	}

	public static class KeyValueItem extends AbstractItem {

		public KeyValueItem(String id, String key, String value, boolean isClickable) {
			super(id, isClickable);
			mKey = key;
			mValue = value;
		}

		/**
		 * monthDrawableId becomes the value's background, with the value shown as white centred
		 * text.
		 */
		public KeyValueItem(String id, String key, String value, int monthDrawableId,boolean isClickable) {
			super(id, isClickable);
			mKey = key;
			mValue = value;
			mDrawableId = monthDrawableId;
		}
		
		
		/**
		 * leftDrawableId is drawn to the left of the key text; passing true for isNeedRightArrow
		 * keeps the arrow off the row.
		 */
		public KeyValueItem(String id, String key, String value,int leftDrawableId, boolean isNeedRightArrow,boolean isClickable){
			super(id, isClickable);
			mKey = key;
			mValue = value;
			mLeftDrawableId = leftDrawableId;
			mIsNeedRightArrow = isNeedRightArrow;
		}
		

		@Override
		public View createView(RoundPanel view) {
			LinearLayout layout = new LinearLayout(view.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);

			// Both text views are stored so the setters below can change them later; each rebuild
			// replaces them.
			mKeyTv = new TextView(view.getContext());
			mKeyTv.setText(mKey);
			mKeyTv.setTextSize(DEFAULT_KEY_TEXT_SIZE);
			mKeyTv.setTextColor(getTextColor(Color.WHITE, Color.BLACK));
            if(mLeftDrawableId != 0){
            	mKeyTv.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawableId, 0, 0, 0);
            	mKeyTv.setGravity(Gravity.CENTER_VERTICAL);
            }
			layout.addView(mKeyTv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

			mValueTv = new TextView(view.getContext());
			mValueTv.setText(mValue);
			mValueTv.setTextSize(DEFAULT_VALUE_TEXT_SIZE);
			mValueTv.setTextColor(getTextColor(Color.WHITE, DEFAULT_VALUE_COLOR));
			// The badge background is skipped for an empty value, but a null value still gets it,
			// since only "" is checked.
			if (mDrawableId != 0 && !"".equals(mValue)) {
				mValueTv.setBackgroundResource(mDrawableId);
				mValueTv.setTextColor(Color.WHITE);
				mValueTv.setGravity(Gravity.CENTER);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Leaves a 5 dp gap between the value and the arrow or the row's right padding.
			params.rightMargin = UIUtils.dpi2px(view.getContext(), 5);
			layout.addView(mValueTv, params);
			// The arrow is added only when the item is clickable and mIsNeedRightArrow is false;
			// the first two constructors leave that flag false.
			if (isClickable() && !mIsNeedRightArrow) {
				ImageView arrow = new ImageView(view.getContext());
				arrow.setImageResource(R.drawable.icon_arrow);
				layout.addView(arrow, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			return layout;
		}

		/**
		 * Like the other setters, this needs createView to have run first; before that mKeyTv is
		 * null and the call throws NullPointerException.
		 */
		public void setKey(String text) {
			mKeyTv.setText(text);
		}

		/**
		 * Unlike createView, this applies the badge background even when the text is empty.
		 */
		public void setValue(String text) {
			mValueTv.setText(text);
			if (mDrawableId != 0) {
				mValueTv.setBackgroundResource(mDrawableId);
				mValueTv.setTextColor(Color.WHITE);
				mValueTv.setGravity(Gravity.CENTER);
			}
		}
		
		/**
		 * INVISIBLE keeps the value's space in the row.
		 */
		public void setValueHide() {
			mValueTv.setVisibility(INVISIBLE);
		}

		public void setValueTextColor(int textColor) {
			mValueTv.setTextColor(textColor);
		}

		public void setValueTextSize(float size) {
			mValueTv.setTextSize(size);
		}

		public void setKeyTextColor(int textColor) {
			mKeyTv.setTextColor(textColor);
		}

		public void setKeyTextSize(float size) {
			mKeyTv.setTextSize(size);
		}

		private int mDrawableId;
		private int mLeftDrawableId;
		private TextView mKeyTv;
		private TextView mValueTv;
		private String mKey;
		private String mValue;
		private boolean mIsNeedRightArrow;
	}
	
	public static class TongleItem extends AbstractItem {
		
		public TongleItem(String id, String text, CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener, boolean isClickable){
			super(id, isClickable);
			mText = text;
			mListener = mOnCheckedChangeListener;
		}

		@Override
		public View createView(RoundPanel view) {
			LinearLayout layout = new LinearLayout(view.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);

			TextView key_tv = new TextView(view.getContext());
			key_tv.setText(mText);
			key_tv.setTextSize(DEFAULT_KEY_TEXT_SIZE);
			key_tv.setTextColor(getTextColor(Color.WHITE, Color.BLACK));
			layout.addView(key_tv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

			mToggleButton = new ToggleButton(view.getContext());
			// The initial state comes from the settings manager's getEasyGoHOmeState for every
			// TongleItem, not from the item itself.
			boolean b = AbbusApplication.getInstance().getSettingsManager().getEasyGoHOmeState();
			// Empty on and off text leaves only the background visible; the maximum sizes are in
			// pixels.
			mToggleButton.setTextOn("");
			mToggleButton.setTextOff("");
			mToggleButton.setMaxHeight(20);
			mToggleButton.setMaxWidth(120);
			// The background is chosen once from that state; this class does not change it when
			// the toggle is flipped.
			if (b) {
				mToggleButton.setBackgroundResource(R.drawable.switch_on_normal);
			} else {
				mToggleButton.setBackgroundResource(R.drawable.switch_off_normal);
			}
			// setChecked runs before the listener is attached, so the initial state is not
			// reported as a change.
			mToggleButton.setChecked(b);
			mToggleButton.setOnCheckedChangeListener(mListener);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin = UIUtils.dpi2px(view.getContext(), 5);
			layout.addView(mToggleButton, params);
			
			if (isClickable()) {
				ImageView arrow = new ImageView(view.getContext());
				arrow.setImageResource(R.drawable.icon_arrow);
				layout.addView(arrow, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			return layout;
		}
		
		public ToggleButton getToggleButton() {
			return mToggleButton;
		}
		
		private String mText;
		private CompoundButton.OnCheckedChangeListener mListener;
		private ToggleButton mToggleButton;
	}
	
	public static class TextItemWithIcon extends AbstractItem {

		public TextItemWithIcon(String id, String text, boolean isClickable) {
			super(id, isClickable);
			mKey = text;
		}

		@Override
		public View createView(RoundPanel view) {
			LinearLayout layout = new LinearLayout(view.getContext());
			layout.setGravity(Gravity.CENTER_VERTICAL);

			mKeyTv = new TextView(view.getContext());
			mKeyTv.setText(mKey);
			mKeyTv.setTextSize(DEFAULT_KEY_TEXT_SIZE);
			mKeyTv.setTextColor(getTextColor(Color.WHITE, Color.BLACK));
			if (mLeftDrawableId != 0) {
				mKeyTv.setCompoundDrawablesWithIntrinsicBounds(mLeftDrawableId,
						0, 0, 0);
				mKeyTv.setGravity(Gravity.CENTER_VERTICAL);
			}
			layout.addView(mKeyTv, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			// Starts with an empty URL; an image is loaded later through setWebImageUri. It is a
			// 30 dp square with a 5 dp right margin.
			webImageView = new WebImageView(view.getContext(),"",false);
			int webImageViewLayoutSideLength = UIUtils.dpi2px(view.getContext(), 30);
			LinearLayout.LayoutParams webImageViewParams = new LinearLayout.LayoutParams(
					webImageViewLayoutSideLength, webImageViewLayoutSideLength);
			webImageViewParams.rightMargin = UIUtils.dpi2px(view.getContext(), 5);
			layout.addView(webImageView, webImageViewParams);
			// The arrow shows whenever the item is clickable, since this class never sets
			// mIsNeedRightArrow.
			if (isClickable() && !mIsNeedRightArrow) {
				ImageView arrow = new ImageView(view.getContext());
				arrow.setImageResource(R.drawable.icon_arrow);
				layout.addView(arrow, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}

			return layout;
		}
		
		/**
		 * Needs createView to have run, because webImageView is created there. Sets the default
		 * head-portrait image for loading and for errors, rounds the corners with radius 8, then
		 * hands the URL and emptyImgId to UIUtils.setWebImageUri.
		 */
		public void setWebImageUri(Activity activity,String url,int emptyImgId){
			webImageView.setProgressImageDrawable(R.drawable.icon_user_head_portrait_default_small);
			webImageView.setErrorImageDrawable(R.drawable.icon_user_head_portrait_default_small);
			webImageView.setCropStrategy(new WebImageView.RoundedRectangle(8f));
			UIUtils.setWebImageUri(activity, webImageView, url, emptyImgId);
		}
		
		private WebImageView webImageView;
		private int mLeftDrawableId;
		private TextView mKeyTv;
		private String mKey;
		private boolean mIsNeedRightArrow;
	}

	/**
	 * Text sizes go to TextView.setTextSize, whose default unit is scaled pixels. The padding and
	 * height values are dp, converted with UIUtils.dpi2px in the constructors.
	 */
	private static final int DEFAULT_KEY_TEXT_SIZE = 16;
	private static final int DEFAULT_VALUE_TEXT_SIZE = 15;
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	private static final int DEFAULT_TEXT_PRESS_COLOR = Color.WHITE;
	private static final int DEFAULT_VALUE_COLOR = 0xFF8A8A8A;
	private static final int DEFAULT_DIVIDER_COLOR = 0xFFABABAB;
	private static final int DEFAULT_HORIZONTAL_PADDING = 8;
	private static final int DEFAULT_VERTICAL_PADDING = 8;
	private static final int MIN_ITEM_HEIGHT = 44;

	/**
	 * Both constructors do the same setup: vertical orientation, dp sizes converted to pixels
	 * once, and an empty item list.
	 */
	public RoundPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mMinimumItemHeight = UIUtils.dpi2px(context, MIN_ITEM_HEIGHT);
		mHorizontalPadding = UIUtils.dpi2px(context, DEFAULT_HORIZONTAL_PADDING);
		mVerticalPadding = UIUtils.dpi2px(context, DEFAULT_VERTICAL_PADDING);
		mItems = new ArrayList<Item>();
	}
	
    public RoundPanel(Context context){
    	super(context);
    	setOrientation(VERTICAL);
		mMinimumItemHeight = UIUtils.dpi2px(context, MIN_ITEM_HEIGHT);
		mHorizontalPadding = UIUtils.dpi2px(context, DEFAULT_HORIZONTAL_PADDING);
		mVerticalPadding = UIUtils.dpi2px(context, DEFAULT_VERTICAL_PADDING);
		mItems = new ArrayList<Item>();
    }
	
	/**
	 * Appends in order, then rebuilds every row, so each call to addItems recreates the earlier
	 * rows as well. Duplicate ids are kept.
	 */
	public void addItems(Item...items){
		for(Item item : items){
			mItems.add(item);
		}
		populate();
	}
	
	public void addItems(List<Item> items){
		mItems.addAll(items);
		populate();
	}
	
	/**
	 * Returns the first item whose id equals id, or null for a null or empty id or when nothing
	 * matches.
	 */
	public Item getItemById(String id){
		if(!TextUtils.isEmpty(id)){
		   for(Item item : mItems){
		     if(id.equals(item.getId())){
		    	 return item;
		     }
		   }
		}
		return null;
	}
	
	public void notifyItem(String id,Bundle param){
		
	}
	
	public void setOnItemClickListener(OnActionClickListener listener){
		mOnItemClickListener = listener;
	}

	/**
	 * Children alternate between rows and dividers, so n created rows give 2n - 1 children.
	 * Positions count every item, including ones whose createView returns null.
	 */
	private void populate() {
		removeAllViews();
		int total = mItems.size();
		for (int i = 0; i < total; i++) {
			Item item = mItems.get(i);
			addItemView(item, i, total);
		}
	}

	/**
	 * A null view is skipped, but its position still counts, so the row after it still gets a
	 * divider and a middle background. The tag is read back as a String in mOnClickListener.
	 */
	private void addItemView(Item item, int positon, int total) {
		View view = item.createView(this);
		if (view != null) {
			if (positon > 0) {
				addDivider();
			}
			// FILL_PARENT both ways; the height is kept at least mMinimumItemHeight, which is 44
			// dp.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;

			view.setMinimumHeight(mMinimumItemHeight);
			// Padding is set after the background because setting a background drawable can
			// replace the view's padding with the drawable's own.
			view.setBackgroundDrawable(createBackground(positon, total));
			view.setPadding(mHorizontalPadding, mVerticalPadding,
					mHorizontalPadding, mVerticalPadding);

			if (item.isClickable()) {
				view.setClickable(true);
				view.setOnClickListener(mOnClickListener);
			} else {
				view.setClickable(false);
			}
			view.setTag(item.getId());
			addView(view, layoutParams);
		}
	}

	private void addDivider() {
		View dividerView = new View(getContext());
		dividerView.setBackgroundColor(DEFAULT_DIVIDER_COLOR);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		addView(dividerView, layoutParams);
	}

	/**
	 * Picks the background by position: a total of 1 gives the whole-section shape; otherwise
	 * position 0 gets the top, total - 1 the bottom and anything between the center. With a total
	 * of 3, position 0 is top, 1 is center and 2 is bottom.
	 */
	private Drawable createBackground(int positon, int total) {

		int bgId = R.drawable.bg_section_item_center;
		if (total == 1) {
			bgId = R.drawable.bg_section_item_whole;
		} else if (positon == 0) {
			bgId = R.drawable.bg_section_item_top;
		} else if (positon == total - 1) {
			bgId = R.drawable.bg_section_item_bottom;
		}
		return getContext().getResources().getDrawable(bgId);
	}
	
	/**
	 * Reports the row's tag, its item id, as the action, with the position always 0. The listener
	 * is read at click time, so setOnItemClickListener may be called before or after addItems.
	 */
	private OnClickListener mOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(mOnItemClickListener != null){
				mOnItemClickListener.onClickAction((String)v.getTag(),0);
			}
		}
	};

	private List<Item> mItems;
	private int mMinimumItemHeight;
	private int mHorizontalPadding;
	private int mVerticalPadding;
	private OnActionClickListener mOnItemClickListener;
}
