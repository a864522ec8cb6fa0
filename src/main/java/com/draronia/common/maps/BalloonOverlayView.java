/*
 * Builds the balloon view for a map: a FrameLayout that inflates the balloon_overlay layout and
 * keeps its title, snippet and arrow views. setData fills those views from a BalloonData.
 * setTextViewText hides any row whose text is null or empty, so the balloon shows only the rows
 * that have content. The constructor flag decides whether the arrow is shown.
 */
package com.draronia.common.maps;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

/**
 * 气泡
 */
public class BalloonOverlayView extends FrameLayout {

	private TextView title;
	private TextView snippet;
	private ImageView arrow;

	public BalloonOverlayView(Context context, boolean flag) {
		// Delegates with 0 as the arrow image resource.
		this(context, flag, 0);

	}

	public BalloonOverlayView(Context context, boolean flag, int res) {
		super(context);
		setPadding(10, 0, 10, 0);

		// Inflated with attachToRoot false, so the layout can be added below with its own
		// wrap-content params.
		View layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.balloon_overlay, this, false);

		title = (TextView) layout.findViewById(R.id.balloon_item_title);
		snippet = (TextView) layout.findViewById(R.id.balloon_item_snippet);
		arrow = (ImageView) layout.findViewById(R.id.overlay_arrow);
		// The flag only controls visibility; the res image is set whether or not the arrow is
		// shown.
		arrow.setVisibility(flag ? View.VISIBLE : View.GONE);
		arrow.setImageResource(res);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
	
	/**
	 * 其他资源
	 * 
	 * @param res
	 */
	public void setArrowImageView(int res){
		// Sets the background, not the image source set in the constructor, so both can appear
		// together.
		arrow.setBackgroundResource(res);
	}

	/**
	 * Makes the balloon visible, then picks one of three cases. With both texts, each row shows
	 * its own text. With only a title, the snippet row is hidden. Otherwise the snippet moves into
	 * the title row: for example, (null, "B") shows "B" as the title. If both texts are empty,
	 * both rows are hidden, but the balloon itself is still visible. item must be non-null.
	 */
	public void setData(BalloonData item) {
		setVisibility(View.VISIBLE);
		
		if (!TextUtils.isEmpty(item.getTitle()) && !TextUtils.isEmpty(item.getSnippet())) {
			setTextViewText(title, item.getTitle());
			setTextViewText(snippet, item.getSnippet());
		} else if (!TextUtils.isEmpty(item.getTitle())) {
			setTextViewText(title, item.getTitle());
			setTextViewText(snippet, "");
		} else {
			setTextViewText(title, item.getSnippet());
			setTextViewText(snippet, "");
		}
	}

	private static void setTextViewText(TextView tv, String text) {
		if (!TextUtils.isEmpty(text)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}else{
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 气泡中的数据
	 */
	public static class BalloonData {
		private String mTitle;
		private String mSnippet;

		/**
		 * 传入数据.如果其中有一个是null,则不显示该行
		 * 
		 * @param title
		 *            标题
		 * @param snippet
		 *            描述
		 */
		public BalloonData(String title, String snippet) {
			this.mTitle = title;
			this.mSnippet = snippet;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getSnippet() {
			return mSnippet;
		}

	}
}
