/*
 * ImageView acting as a checkbox: each click flips mIsChecked, shows the checked or normal
 * drawable, then notifies an OnCheckedChangeListener. The drawables and the initial state come
 * from the MyCheckBox styleable attributes.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.draronia.abbus.bus.R;

public class MyCheckBox extends ImageView implements View.OnClickListener {

	public MyCheckBox(Context context) {
		super(context);
		setDefaultBg();
		init();
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indices 0, 1 and 2 are positions in R.styleable.MyCheckBox: the drawable shown when
		// checked, the one shown when unchecked, and the initial checked flag, which defaults to
		// false.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyCheckBox);
		mChoosedDrawable = a.getDrawable(0);
		mNormalDrawable = a.getDrawable(1);
		mIsChecked = a.getBoolean(2, false);
		a.recycle();
		setDefaultBg();
		init();
	}
	
	private void setDefaultBg(){
	}

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyCheckBox, defStyle, 0);
		mChoosedDrawable = a.getDrawable(0);
		mNormalDrawable = a.getDrawable(1);
		mIsChecked = a.getBoolean(2, false);
		a.recycle();
		setDefaultBg();
		init();
	}

	private void init() {
		setOnClickListener(this);
		updateBackground();
	}

	/**
	 * The image is swapped only when both drawables are set. With the one-argument constructor
	 * neither is set, so the image stays whatever it was set to elsewhere.
	 */
	private void updateBackground() {
		if (mChoosedDrawable != null && mNormalDrawable != null) {
			setImageDrawable((mIsChecked ? mChoosedDrawable : mNormalDrawable));
		}
		invalidate();

	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View checkBox, boolean isChecked);
	}

	private Drawable mChoosedDrawable;
	private Drawable mNormalDrawable;

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	public void onClick(View v) {
		mIsChecked = !mIsChecked;
		updateBackground();
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(v, mIsChecked);
		}

	}

	/**
	 * Changes the state and the image without notifying the listener, unlike a click.
	 */
	public void setChecked(boolean checked) {
		mIsChecked = checked;
		updateBackground();
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	private boolean mIsChecked = false;
	OnCheckedChangeListener mOnCheckedChangeListener;
	CheckBox mCheckBox;

}
