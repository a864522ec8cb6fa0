/*
 * Collects a correction report from the user and sends it in the background. onCreate reads the
 * report type and prefilled text from the launching intent, plus the city and either route
 * endpoints, a line or a station, depending on the type. The send button validates the text and
 * starts CorrectTask, which shows a progress dialog, calls the application's correct method off
 * the UI thread and hands the result or the caught exception to onTaskComplete. onTaskComplete
 * toasts the outcome and closes the dialog.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draronia.abbus.types.CorrectResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

public class CorrectActivity extends Activity{
	
	/**
	 * Values for EXTRA_TYPE; they decide which intent extras onCreate reads and which keyword the
	 * task sends.
	 */
	public interface CorrectType{
		int TRANSFER = 0;
		int LINE = 1;
		int STATION = 2;
	}
	
	public final static String EXTRA_TYPE = "com.draronia.abbus.bus.CorrectActivity.TYPE";
	public final static String EXTRA_INFO = "com.draronia.abbus.bus.CorrectActivity.INFO";
	public final static String EXTRA_START = "com.draronia.abbus.bus.CorrectActivity.START";
	public final static String EXTRA_STARTXY = "com.draronia.abbus.bus.CorrectActivity.STARTXY";
	public final static String EXTRA_END = "com.draronia.abbus.bus.CorrectActivity.END";
	public final static String EXTRA_ENDXY = "com.draronia.abbus.bus.CorrectActivity.ENDXY";
	public final static String EXTRA_LINE = "com.draronia.abbus.bus.CorrectActivity.LINE";
	public final static String EXTRA_STATION = "com.draronia.abbus.bus.CorrectActivity.STATION";
	public final static String EXTRA_CITY = "com.draronia.abbus.bus.CorrectActivity.CITY";
	
	/**
	 * Filled from extras in onCreate by report type; fields for other types keep their prior
	 * value, normally null.
	 */
	private String mCity;
	private String mStart;
	private String mEnd;
	private String mStartXy;
	private String mEndXy;
	private String mLine;
	private String mStation;
	
	private EditText mContentEdit;
	private EditText mContactEdit;
	private int mType;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_correct);
		mProgressDialog = new ProgressDialog(this);
		
		Intent intent = getIntent();
		// TYPE and INFO must both be present; otherwise onCreate stops after setting the layout
		// and reads nothing else.
		final boolean containExtra = intent.getExtras() != null
				&& intent.getExtras().containsKey(EXTRA_TYPE)
				&& intent.getExtras().containsKey(EXTRA_INFO);
		if (!containExtra) {
			return;
		} else {
			mType = intent.getExtras().getInt(EXTRA_TYPE);
			mContentEdit = (EditText) findViewById(R.id.content);
			mContactEdit = (EditText) findViewById(R.id.contact);
			// The INFO extra prefills the editable report text, so the user corrects an existing
			// description.
			mContentEdit.setText(intent.getExtras().getString(EXTRA_INFO));
			mCity = intent.getExtras().getString(EXTRA_CITY);
			if (mType == CorrectType.TRANSFER) {
				mStart = intent.getExtras().getString(EXTRA_START);
				mEnd = intent.getExtras().getString(EXTRA_END);
				mStartXy = intent.getExtras().getString(EXTRA_STARTXY);
				mEndXy = intent.getExtras().getString(EXTRA_ENDXY);
			} else if (mType == CorrectType.LINE) {
				mLine = intent.getExtras().getString(EXTRA_LINE);
			} else if (mType == CorrectType.STATION) {
				mStation = intent.getExtras().getString(EXTRA_STATION);
			}
		}
	}
	
	/**
	 * Both fields are trimmed; blank content only shows a toast, while a blank contact is still
	 * sent.
	 */
	public void onSendClick(View view){
		String contact = mContactEdit.getText().toString().trim();
		String content = mContentEdit.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			UIUtils.showLongToast(this, R.string.correct_content_empty);
		}else{
			startCorrect(contact,content);
		}
	}

	public void onClearClick(View view){
		mContentEdit.setText("");
		mContactEdit.setText("");
	}
	
	private void startCorrect(String contact, String content){
		new CorrectTask().execute(contact,content);
	}
	
	/**
	 * A non-null result means the request returned; status 200 or 0 counts as success, any other
	 * shows the server's message. A null result means doInBackground threw, and reason carries
	 * that exception.
	 */
	private void onTaskComplete(CorrectResult result, Exception reason) {
		if (result != null) {
			if(result.mHttpResult.getStat() == 200||
				result.mHttpResult.getStat() == 0){
				UIUtils.showLongToast(this, "发送成功");
			}else{
				Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			NotificationsUtil.ToastReasonForFailure(this, reason);
		}
		// Runs on every path, so the dialog opened in onPreExecute always closes.
		UIUtils.dismissProgressDialog(mProgressDialog);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread.
	 */
	private class CorrectTask extends AsyncTask<String, Void, CorrectResult>{
		/**
		 * Set only when doInBackground throws, so it stays null whenever a result is returned.
		 */
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			UIUtils.showProgressDialog(mProgressDialog,
					getResources().getString(R.string.sending),
					getResources().getString(R.string.loading));
		}
		@Override
		protected CorrectResult doInBackground(String... params) {
			try{
				// TRANSFER keeps the empty keyword and relies on the start and end fields instead.
				String mKeyword = "";
				if(mType == CorrectType.STATION){
					mKeyword = mStation;
				}else if(mType == CorrectType.LINE){
					mKeyword = mLine;
				}
				Abbus app = (Abbus)getApplication();
				// params come from startCorrect in order: contact first, then content.
				return app.app.correct(params[0], params[1], mCity, mStart, mEnd, mStartXy, mEndXy, mKeyword, mType);
			}catch(Exception e){
				mReason = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(CorrectResult result) {
			onTaskComplete(result, mReason);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	}
	
}
