/*
 * Runs a group search screen for one group type, passed in the launching intent, and shows the
 * matches in a list. Each text change, while the box has focus, cancels the previous search task
 * and starts a new one, or clears the list when the box is empty. Results arrive through
 * mSearchGroupListener, which fills the list the adapter shares and posts a refresh through
 * mHandler. Back, on screen or by key, returns the current keywords as the result.
 */
package com.draronia.abbus.greentrip;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailSearchActivity extends BaseActivity{
	public static final String GROUP_ID="id";
	public static final String GROUP_RANK="rank";
	public static final String GROUP_NAME="name";
	public static final String GROUP_SEARCH_TYPE="groupSearchType";
	public static final String GROUP_SEARCH_CONTENT="detailSearchText";
	private final static int MESSAGE_REFRESH_DATA=0;
	
	private Drawable mIconSearchClear;
	private Drawable mIconSearchDefault;
	private EditText mSearchView;
	
	/**
	 * The adapter holds this same list object, so it is changed in place and never replaced.
	 */
	private List<GroupResult> mGroupResultList=new ArrayList<GroupResult>();
	
	private ListView mListView;
	
	private String searchType;
	
	private TextView tvSearchInfo;
	
	private GetSearchGroupTask getGroupListTask;
	
	private View btnBack;
	private int hintText;
	private String searchDefaultText;
	private GroupInfoAdapter adapter;
	private String keywords;
	private View viewLine;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// searchType must be read before setHint runs, and the views must exist before listeners
		// and the adapter are attached.
		initIntentDate();
		initView();
		setListener();
		setAdapter();
		setHint();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		aq().id(R.id.btn_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Uses the same key that onResume reads from the launching intent, so the caller
				// can hand these keywords back on a later launch.
				resultIntent.putExtra(GROUP_SEARCH_CONTENT,keywords);
				setResult(RESULT_OK,resultIntent);
				onActionBarBack();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but the extra is removed once applied. setText fires the text
		// watcher, which sets keywords before getSearchDate reads them.
		String searchContent=getIntent().getStringExtra(GROUP_SEARCH_CONTENT);
		if(!TextUtils.isEmpty(searchContent)){
			getIntent().removeExtra(GROUP_SEARCH_CONTENT);
			mSearchView.setText(searchContent);
			mSearchView.setSelection(searchContent.length());
			getSearchDate();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		new ActivityCompat(this).overridePendingTransition(0, 0);
	}
	
	private void initIntentDate() {
		if(getIntent()!=null){
			searchType=getIntent().getStringExtra(GROUP_SEARCH_TYPE);
		}
	}

	private void initView(){
		setContentView(R.layout.activity_greentrip_group_search);
		rootView = findViewById(R.id.root);
		mListView=(ListView) findViewById(R.id.lv_search_detail);
		mSearchView=(EditText) findViewById(R.id.searchEdit);
		mIconSearchClear=getResources().getDrawable(R.drawable.txt_search_clear);
		// Keeps the left drawable from the layout so the text watcher can restore it when the
		// clear icon is removed.
		mIconSearchDefault=mSearchView.getCompoundDrawables()[0];
		tvSearchInfo=(TextView) findViewById(R.id.tv_search_info);
		btnBack=findViewById(R.id.btn_back);
		viewLine = findViewById(R.id.view_line);
	}
	
	private void setListener(){
		rootView.setOnTouchListener(rootViewOnTouchListener);
		
		mListView.setOnTouchListener(rootViewOnTouchListener);
		
		mSearchView.addTextChangedListener(tbxSearch_TextChanged);
		
		mSearchView.setOnTouchListener(txtSearch_OnTouch);
	}
	
	/**
	 * 设置搜索框默认文字
	 */
	private void setHint() {
		// If searchType matches none of the three entries, hintText keeps its default of zero and
		// searchDefaultText stays null.
		if(searchType.equals(AbbusSettings.GROUPTYPE[0])){
			hintText=R.string.input_search_group_province;
			searchDefaultText=this.getResources().getString(R.string.greentrip_provience);
		}else if(searchType.equals(AbbusSettings.GROUPTYPE[1])){
			hintText=R.string.input_search_group_star;
			searchDefaultText=this.getResources().getString(R.string.greentrip_star);
		}else if(searchType.equals(AbbusSettings.GROUPTYPE[2])){
			hintText=R.string.input_search_group_university;
			searchDefaultText=this.getResources().getString(R.string.greentrip_university);
		}
		mSearchView.setHint(hintText);
	}


	private void setAdapter() {
		adapter = new GroupInfoAdapter(this, mGroupResultList);
		mListView.setAdapter(adapter);
	}


	/**
	 * Returns false so the touch still reaches the root or the list after the keyboard is hidden.
	 */
	private View.OnTouchListener rootViewOnTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			UIUtils.dismissInputmethod(GroupDetailSearchActivity.this);
			return false;
		}
	};
	
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int contentX = (int) event.getX();
				// Hits only the strip at the right edge as wide as the clear icon: for example,
				// with a 600 px view and a 48 px icon, x must be above 552.
				if (contentX > v.getWidth()
						- mIconSearchClear.getIntrinsicWidth()
						&& !TextUtils.isEmpty(mSearchView.getText())) {
					mSearchView.setText("");
					// Forwards the touch while the input type is TYPE_NULL, then restores the
					// saved type; returning true consumes the event.
					int iCache = mSearchView.getInputType();
					mSearchView.setInputType(InputType.TYPE_NULL);
					mSearchView.onTouchEvent(event);
					mSearchView.setInputType(iCache);
					result = true;
				}
				break;
			default:
				break;
			}

			return result;
		}
	};

	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Tracks whether only the default icon is showing, so the drawables are set only when the
		// text switches between empty and non-empty, not on every keystroke.
		private boolean lastTextIsNull = true;

		@Override
		public void afterTextChanged(Editable s) {
			keywords = s.toString();
			if (TextUtils.isEmpty(s)) {
				tvSearchInfo.setVisibility(View.GONE);
				if (!lastTextIsNull) {
					mSearchView.setCompoundDrawablesWithIntrinsicBounds(
							mIconSearchDefault, null, null, null);
					lastTextIsNull = true;
				}
			} else {
				if (lastTextIsNull) {
					mSearchView.setCompoundDrawablesWithIntrinsicBounds(
							mIconSearchDefault, null, mIconSearchClear, null);
					lastTextIsNull = false;
				}
			}
			// Searches only while the box has focus; text set from code without focus does not
			// search, which is why onResume calls getSearchDate itself.
			if (mSearchView.hasFocus()) {
				cancelTask();
				if (!TextUtils.isEmpty(s)) {
					getSearchDate();
				}else{
					mGroupResultList.clear();
					refreshUI();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
	
	private TaskListener<GroupResultList> mSearchGroupListener = new TaskListener<GroupResultList>() {

		@Override
		public void onTaskStart(
				TaskListener<GroupResultList> listener) {
		}

		@Override
		public void onTaskComplete(
				TaskListener<GroupResultList> t,
				GroupResultList result, Exception e) {
			// A null result leaves the list and screen unchanged.
			if(result!=null){
				mGroupResultList.clear();
				mGroupResultList.addAll(result.groupResultList);
				mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
			}
			
		}
	};
	/**
	 * Built with the default constructor, so it handles messages on the looper of the thread that
	 * created the activity; refreshUI then runs there.
	 */
	private Handler mHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_DATA:
				refreshUI();
				break;

			default:
				break;
			}
		}
	};
	
	private void refreshUI(){
		// Shows the no-results message only when there are keywords, so an empty box shows neither
		// the message nor the divider; for example, keywords "abc" with zero results shows the
		// message and hides the line.
		if (mGroupResultList.isEmpty() && !TextUtils.isEmpty(keywords)) {
			tvSearchInfo.setVisibility(View.VISIBLE);
			tvSearchInfo.setText("搜索无此"+searchDefaultText);
			viewLine.setVisibility(View.INVISIBLE);
		} else {
			tvSearchInfo.setVisibility(View.GONE);
			if(mGroupResultList.isEmpty()){
				viewLine.setVisibility(View.INVISIBLE);
			}else{
				viewLine.setVisibility(View.VISIBLE);
			}
		}
		adapter.notifyDataSetChanged();
		// Invalidates the root view again 100 ms after the adapter is notified.
		refreshListView();
	}
	
	private void refreshListView(){
		mHandler.postDelayed(new Runnable(){
		    @Override
		    public void run(){
		    	rootView.invalidate();
		    }
		}, 100L);
	}
	
	private void getSearchDate() {
		// Without a network, no task starts and only a toast is shown, so the list keeps its
		// previous contents.
		if(Device.isNetWorkValid()){
			getGroupListTask= new GetSearchGroupTask(mSearchGroupListener,searchType, keywords,AbbusSettings.GROUPSORT[1]);
			getGroupListTask.execute();
		}else{
			UIUtils.showShortToast(this, R.string.check_net_work);
		}
		
	}
	
	private void cancelTask(){
		// The field is cleared only when a task is actually cancelled.
		if(getGroupListTask!=null&&!getGroupListTask.isCancelled()){
			getGroupListTask.cancel(true);
			getGroupListTask=null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key is handled, through the back button so that the
		// keywords are returned; repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			btnBack.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any search still in flight before the activity is destroyed.
		cancelTask();
		super.onDestroy();
	}

}
