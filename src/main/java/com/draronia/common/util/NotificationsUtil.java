/*
 * Turns a request failure into a short toast, choosing the message by exception type.
 */
package com.draronia.common.util;

import android.content.Context;
import android.widget.Toast;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.error.LocationException;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class NotificationsUtil {

	public static void ToastReasonForFailure(Context ctx, Exception e) {
		// The order matters: both socket exceptions are IOExceptions, so they must be tested
		// before the general IOException case.
		if ((e instanceof SocketTimeoutException)) {
			UIUtils.showShortToast(ctx, "请求超时");
		} else if ((e instanceof SocketException)) {
			UIUtils.showShortToast(ctx, R.string.check_net_work);
		} else if ((e instanceof IOException)) {
			UIUtils.showShortToast(ctx, R.string.check_net_work);
		} else if ((e instanceof LocationException)) {
			UIUtils.showShortToast(ctx, e.getMessage());
		} else if ((e instanceof AbException)) {
			String s;
			// An AbException without a message falls back to a fixed text.
			if (e.getMessage() == null) {
				s = "无效请求";
			} else {
				s = e.getMessage();
			}
			UIUtils.showShortToast(ctx, s);
		} else {
			Toast.makeText(ctx, "请求异常，请重试!", Toast.LENGTH_SHORT).show();
		}
	}
}
