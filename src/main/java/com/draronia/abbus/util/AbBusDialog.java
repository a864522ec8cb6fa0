/*
 * Wraps an Android Dialog built from one fixed layout whose title, message text, custom message
 * slot and button row are looked up once in the constructor and kept in fields. Callers set the
 * title and buttons, then call one of the setMessage or setMessageLayout methods, and that call is
 * what shows the dialog. Buttons are created in code with weight 1 and zero width, so the row
 * splits its width evenly among them. The dialog can be cancelled by back press or an outside
 * touch unless setCancleAble turns that off, and dismiss closes it.
 */
package com.draronia.abbus.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.util.Device;

public class AbBusDialog {
	
	Context context;
	
	Dialog dialog;
	View contentView;
	
	TextView titleView;
	TextView messageView;
	LinearLayout messageLayout;
	LinearLayout buttonLayout;
	public AbBusDialog (Context context) {
		this.context = context;
		dialog 	= new Dialog(context);
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_line_detail_attention, null);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The content width is the display width minus 50 dp, as converted by UIUtils.dpi2px,
		// which leaves a margin on the sides.
		params.width = Device.getDisplayWidth() - UIUtils.dpi2px(context, 50);
		contentView.setLayoutParams(params);
		window.setContentView(contentView, params);
		titleView = (TextView)window.findViewById(R.id.title);
		messageView = (TextView)window.findViewById(R.id.message);
		messageLayout = (LinearLayout)window.findViewById(R.id.ll_message);
		buttonLayout = (LinearLayout)window.findViewById(R.id.buttonLayout);
	}
	/**
	 * Besides setting the text, this reveals the title and the divider view under it. The String
	 * overload only sets the text, so that title shows only if the view is already visible.
	 */
	public void setTitle(int resId) {
		titleView.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.v_split).setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}
	public void setTitle(String title) {
		titleView.setText(title);
	}
	/**
	 * Shows the dialog as a side effect. The custom message slot is left as the layout has it,
	 * unlike the String overload, which hides it.
	 */
	public void setMessage(int resId) {
		messageView.setText(resId);
		dialog.show();
	}
	public void setMessage(String message) {
		messageView.setText(message);
		messageLayout.setVisibility(View.GONE);
		dialog.show();
	}
	public void setCancleAble(boolean isCancle) {
		dialog.setCancelable(isCancle);
	}
	
	/**
	 * Hides the plain message text, appends the given view into the message slot and shows the
	 * dialog. Repeated calls append more views.
	 */
	public void setMessageLayout(View messageCountView) {
		messageView.setVisibility(View.GONE);
		messageLayout.addView(messageCountView);
		dialog.show();
	}
	/**
	 * Appends a button with 15 dp margins on every side.
	 */
	public void setPositiveButton(String text,View.OnClickListener listener) {
		Button button = new Button(context);
		LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		button.setLayoutParams(params);
		int dpi = UIUtils.dpi2px(context, 15);
		params.setMargins(dpi, dpi, dpi, dpi);
		button.setBackgroundColor(context.getResources().getColor(R.color.where_bus_dialog_cancel));
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(20);
		button.setOnClickListener(listener);
		buttonLayout.addView(button);
	}
	public void setNegativeButton(String text,View.OnClickListener listener) {
		Button button = new Button(context);
		LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		button.setLayoutParams(params);
		button.setBackgroundColor(context.getResources().getColor(R.color.where_bus_dialog_ok));
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(20);
		button.setOnClickListener(listener);
		int dpi = UIUtils.dpi2px(context, 15);
		// When a button is already present, the new one goes in at index 1 with no left margin, so
		// the earlier button's 15 dp right margin is the only gap between them. In an empty row it
		// is appended with no margins. Calling positive then negative gives [positive, negative].
		if (buttonLayout.getChildCount() > 0) {
			params.setMargins(0, dpi, dpi, dpi);
			button.setLayoutParams(params);
			buttonLayout.addView(button, 1);
		}else {
			button.setLayoutParams(params);
			buttonLayout.addView(button);
		}
	}
	public void dismiss() {
		dialog.dismiss();
	}

	public void setButtonParentBg(int color) {
		buttonLayout.setBackgroundColor(color);
	}
}
