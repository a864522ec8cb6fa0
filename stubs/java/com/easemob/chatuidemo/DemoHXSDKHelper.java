// Stand-in for EaseMob's demo helper (com.easemob.chatuidemo, not available here): SDK set-up
// needs nothing in the in-memory stand-in, so it always succeeds.
package com.easemob.chatuidemo;

import android.content.Context;

public class DemoHXSDKHelper {

	public boolean onInit(Context context) {
		return true;
	}
}
