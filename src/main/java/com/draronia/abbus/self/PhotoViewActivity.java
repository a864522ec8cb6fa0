/*
 * Shows one photo, loaded from a URL extra when present or otherwise decoded from a local file
 * path, and reports back to the caller. Tapping the photo switches between full screen with the
 * action bar hidden and the normal window. The close and delete buttons both finish with RESULT_OK
 * and an IS_DELETE flag.
 */
package com.draronia.abbus.self;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.github.droidfu.widgets.WebImageView;

/**
 * 显示图片Activity
 */
public class PhotoViewActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent extra keys shared with the caller: IMAGE_PATH and IMAGE_URL select the source,
	 * IS_SHOW_DELETE_BTN controls the delete button, and IS_DELETE goes into the result.
	 */
	public static String IS_DELETE = "isDelete";
	public static String IMAGE_PATH = "ImagePath";
	public static String IMAGE_URL = "image_url";
	public static String IS_SHOW_DELETE_BTN  = "is_show_delete_btn";
	/**
	 * Stays true unless the intent carries IS_SHOW_DELETE_BTN set to false.
	 */
	private boolean isShowDeleteBtn = true;
	private TextView mTvClose;
	private ImageView mIvDelete;
	private WebImageView mIvPhoto;
	private RelativeLayout mLlactionBar;
	private String imagePath;
	/**
	 * True while the next tap on the photo should enter full screen; each full-screen change flips
	 * it.
	 */
	private boolean mOddClick;
	private String mUrl;
	/**
	 * Set only when the photo is decoded from the local path, so onDestroy recycles only bitmaps
	 * this activity made.
	 */
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before listeners attach, and initData must fill mUrl and imagePath
		// before ensureView reads them.
		initViews();
		setListener();
		initData();
		ensureView();
	}

	private void initViews() {
		setContentView(R.layout.activity_photo_operation);
		mTvClose = (TextView) findViewById(R.id.tvClose);
		mIvDelete = (ImageView) findViewById(R.id.ivDelete);
		mIvPhoto = (WebImageView) findViewById(R.id.ivPhoto);
		mLlactionBar = (RelativeLayout) findViewById(R.id.rlactionBar);
		mOddClick = true;
	}

	private void setListener() {
		mTvClose.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mIvPhoto.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		imagePath = intent.getStringExtra(IMAGE_PATH);
		if(intent.hasExtra(IMAGE_URL)){
			mUrl = intent.getStringExtra(IMAGE_URL);
		}
		if(intent.hasExtra(IS_SHOW_DELETE_BTN)){
			isShowDeleteBtn = intent.getBooleanExtra(IS_SHOW_DELETE_BTN, true);
		}
	}

	private void ensureView() {
		// A URL takes precedence, so the local path is ignored when both extras are present.
		if (mUrl != null) {
			UIUtils.setWebImageUri(this, mIvPhoto, mUrl, 0);
		} else {
			mBitmap = CameraTools.compressImageFromFile(imagePath);
			mIvPhoto.setImageDrawable(new BitmapDrawable(mBitmap));
		}
		if(!isShowDeleteBtn){
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			mIvDelete.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivPhoto:
			// Example: the first tap (mOddClick true) hides the bar and goes full screen, the
			// second tap restores it, and the third goes full screen again.
			if (mOddClick) {
				showFullScreen();
			} else {
				quitFullScreen();
			}
			break;
		case R.id.tvClose:
			// The close button returns IS_DELETE true and the delete button returns false.
			backUserToFeedbackActivity(true);
			break;
		case R.id.ivDelete:
			backUserToFeedbackActivity(false);
			break;
		}
	}

	private void quitFullScreen() {
		mOddClick = !mOddClick;
		mLlactionBar.setVisibility(View.VISIBLE);
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit and leaves the other window flags as they are.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void showFullScreen() {
		mOddClick = !mOddClick;
		mLlactionBar.setVisibility(View.GONE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void backUserToFeedbackActivity(boolean isDelete) {
		Intent data = new Intent();
		data.putExtra(IS_DELETE, isDelete);
		data.putExtra("aaa", "aaa");
		setResult(RESULT_OK, data);
		finish();
	}
}
