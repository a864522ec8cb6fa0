/*
 * Click handler that starts speech input. It asks the context provider for the context of its
 * request id and converts it to a keyword id through QianyuSystem. It then opens
 * QianyuInputActivity with the display text and keyword as extras. The request id is used as the
 * request code, so the caller's onActivityResult can tell which input returned.
 */
package com.eltanix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltanix.platform.QianyuSystem;

public class QianyuInput implements View.OnClickListener {
	private Activity activity;
	private int requestId;
	private QianyuContext contextProvider;
	private String displayStr;
	private String keywordId;
	public QianyuInput(Activity activity, QianyuContext contextProvider, String displayStr, int requestId) {
		this.activity = activity;
		this.contextProvider = contextProvider;
		this.displayStr = displayStr;
		this.requestId = requestId;
	}
	
	@Override
	public void onClick(View v) {
		// The provider must return a String or null for this id; any other type throws
		// ClassCastException here.
		String s = (String)contextProvider.getQianyuContext(requestId);
		keywordId = QianyuSystem.getKeywordList(s);
	    // With a null activity the keyword is still looked up, but nothing is launched.
	    if(activity != null)
        { 
          Intent intent = new Intent(activity,QianyuInputActivity.class); 
          Bundle bundle = new Bundle(); 
          
          bundle.putString(QianyuUICommon.displayStr, displayStr); 
          bundle.putString(QianyuUICommon.keyword, keywordId);
          
          intent.putExtras(bundle); 
          //用startActivityForResult方法启动Activity,使用此方法启动Activity,被启动的Activity如果有返回值，会调用启动者Activity的onActivityResult()方法 
          activity.startActivityForResult(intent, requestId);   
        } 
	}

}
