/*
 * Lets the user join a group of the type given in the "requestType" extra. onCreate loads the list
 * with sort option 1 into an adapter and registers a receiver for "EXTRA_GROUP_JOIN_RECEIVER"
 * broadcasts. Touching the search field opens GroupDetailSearchActivity instead of editing in
 * place, and its returned text is shown in the field. A join broadcast keeps the group's name and
 * rank and starts JoinGroupTask. On success, AddGroupTaskListener returns them with RESULT_OK to
 * the caller and finishes. onDestroy unregisters the receiver and cancels the list task.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.AddGroupResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchActivity extends BaseActivity {

    public static final String PROVINCE_DATA = "provinceData";
    /**
     * Must keep the same value as GroupListActivity.MESSAGE_REQUEST_TYPE, which the caller uses to
     * put the type.
     */
    private static final String MESSAGE_REQUEST_TYPE = "requestType";
    /**
     * Request code for GroupDetailSearchActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Id of the action bar button; mOnActionClickListener compares incoming ids with it.
     */
    private static final String GREENTRIP_GROUP_SPEC = "greentrip_regulation";

    private List<GroupResult> mGroupResultList = new ArrayList<GroupResult>();
    private ListView mListView;
    private EditText mSearchView;
    private GetGroupListTask getGroupListTask;
    private TextView btnSpec;
    
    private String groupType;
    /**
     * groupName and groupRank are set by the join receiver and read later by AddGroupTaskListener
     * when the join succeeds.
     */
    private String groupName;
    private String groupRank;
    
    private Drawable mIconSearchDefault;
    private Drawable mIconSearchClear;
    
    private int hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMengStatisticalUtil.onEvent(this, "EVNET_ID_GREEN_TRIP_ADD_GROUP");
        initIntentDate();
        initView();
        initBaseInfo();
        setAdapter();
        initGroupDate();
        IntentFilter joinGroupFilter = new IntentFilter("EXTRA_GROUP_JOIN_RECEIVER");
        // On Android O and later the receiver is registered with the not-exported flag, so it does
        // not get broadcasts from other apps. Older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(joinGroupBroadcastReceiver, joinGroupFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(joinGroupBroadcastReceiver, joinGroupFilter);
        }
    }
    
    private void initIntentDate(){
        Intent intent = getIntent();
        if(intent != null){
            groupType = getIntent().getStringExtra(MESSAGE_REQUEST_TYPE);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_greentrip_group_search_n);
        
        Resources res = getResources();
        mIconSearchDefault = res .getDrawable(R.drawable.txt_search_default);
        mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);
        mSearchView = (EditText) findViewById(R.id.searchEdit);
        mSearchView.setOnTouchListener(mEditTouchListener);
        mSearchView.addTextChangedListener(tbxSearch_TextChanged);
        
        mListView = (ListView) findViewById(R.id.listView);
        initSpecButton();
    }

    private void setAdapter() {
        GroupInfoAdapter adapter = new GroupInfoAdapter(GroupSearchActivity.this, mGroupResultList);
        mListView.setAdapter(adapter);
    }
    
    private void initBaseInfo(){
        if (groupType.equals(AbbusSettings.GROUPTYPE[0])) {
            setTitle(R.string.greentrip_group_add_province);
            hintText = R.string.input_search_group_province;
        } else if (groupType.equals(AbbusSettings.GROUPTYPE[1])) {
            setTitle(R.string.greentrip_group_add_star);
            hintText = R.string.input_search_group_star;
        } else if (groupType.equals(AbbusSettings.GROUPTYPE[2])) {
            setTitle(R.string.greentrip_group_add_university);
            hintText = R.string.input_search_group_university;
        }
        mSearchView.setHint(hintText);
    }
    
    private void initSpecButton(){
        // Adds a text button under GREENTRIP_GROUP_SPEC with state 0; clicks reach
        // mOnActionClickListener.
        btnSpec = addActionBarButton(GREENTRIP_GROUP_SPEC, 0, R.string.greentrip_fans_regulation);
        setOnActionClickListener(mOnActionClickListener);
    }
    
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        
        @Override
        public void onClickAction(String id, int state) {
            if (GREENTRIP_GROUP_SPEC.equals(id)) {
                popupSelectCitySubwayWindow();
            }
        }
    };
    
    /**
     * Shows the rules text in a popup 3/4 of the screen wide, with its right edge lined up 30 px
     * left of the button's right edge. For example, width 1080 gives an 810 px popup, and a 90 px
     * button gives an x offset of -(810-90)-30 = -750.
     */
    private void popupSelectCitySubwayWindow(){
        TextView mTextView = new TextView(getApplicationContext());
        mTextView.setTextColor(getResources().getColor(R.color.white));
        mTextView.setTextSize(16.0f);
        mTextView.setLineSpacing(5, 1.2f);
        mTextView.setText(R.string.greentrip_fans_spec);
        mTextView.setBackgroundResource(R.drawable.fans_spec_bg);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        PopupWindow mPopupWindow = new PopupWindow(mTextView, width-(width/4), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Sets a transparent background together with outside touch so that a tap outside closes
        // the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(btnSpec, -(width-(width/4)-btnSpec.getWidth())-30, -btnSpec.getHeight()/3);
    }

    private View.OnTouchListener mEditTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch down it opens the detail search with the type and current text, and returns
            // true so the field itself does not handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Intent intent = new Intent(GroupSearchActivity.this, GroupDetailSearchActivity.class);
                intent.putExtra("groupSearchType", groupType);
                intent.putExtra("detailSearchText", mSearchView.getText().toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, REQUEST_CODE);
                return true;
            }
            return false;
        }
    };
    
    
    private TextWatcher tbxSearch_TextChanged = new TextWatcher() 
    {
        // Records whether the field was empty, so the right-hand icon changes only when the text
        // goes between empty and non-empty and not on every keystroke.
        private boolean lastTextIsNull = true;
        
        @Override
        public void afterTextChanged(Editable s) 
        {
            if (TextUtils.isEmpty(s))
            {
                if (!lastTextIsNull) 
                {
                  mSearchView.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
                  lastTextIsNull = true;
                }
            }
            else 
            {
                if (lastTextIsNull)
                {
                  
                  mSearchView.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchClear, null);  
                  lastTextIsNull = false;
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copies the detail screen's text into the field, which also runs the TextWatcher. A
        // non-empty text gets the cursor at its end.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            String searchContent = data.getStringExtra("detailSearchText");
            mSearchView.setText(searchContent);
            if(!TextUtils.isEmpty(searchContent)){
                mSearchView.setSelection(searchContent.length());
            }
        } 

    }
    
    private void initGroupDate(){
        // When offline, only a toast is shown and the list stays empty.
        if (Device.isNetWorkValid()) {
            getGroupListTask = new GetGroupListTask(new GetGroupListTaskListener(GroupSearchActivity.this, R.string.greentrip_get_group_list, R.string.loading), groupType,
                    AbbusSettings.GROUPSORT[1]);
            getGroupListTask.execute();
        } else {
            UIUtils.showShortToast(this, R.string.check_net_work);
        }
    }
    
    private class GetGroupListTaskListener extends ProgressDialogTaskListener<GroupResultList> {

        public GetGroupListTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
        }

        @Override
        protected void processResult(GroupResultList result) {
            // Fills the existing list with clear and addAll instead of replacing it, because the
            // adapter holds this list object. Null or empty results leave it untouched.
            if (result != null && result.groupResultList.size() > 0) {
                mGroupResultList.clear();
                mGroupResultList.addAll(result.groupResultList);
                refreshUI();
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
        
        private void refreshUI(){
            // The adapter is the GroupInfoAdapter set in setAdapter; notifying it redraws the rows
            // from the refilled list.
            BaseAdapter adapter = (BaseAdapter)mListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    
    private void cancelTask(){
        if (getGroupListTask != null && !getGroupListTask.isCancelled()) {
            getGroupListTask.cancel(true);
            getGroupListTask = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        // The null check and reset keep the receiver from being unregistered twice.
        if (joinGroupBroadcastReceiver != null) {
            unregisterReceiver(joinGroupBroadcastReceiver);
            joinGroupBroadcastReceiver = null;
        }
        cancelTask();
        super.onDestroy();
    }
    
    private BroadcastReceiver joinGroupBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Province groups are joined by name and the other types by the broadcast's "id"
            // extra.
            String searchContent = "";
            String id = intent.getStringExtra("id");
            groupName = intent.getStringExtra("name");
            groupRank = intent.getStringExtra("rank");
            if (groupType.equals(AbbusSettings.GROUPTYPE[0])) {
                searchContent = groupName;
            } else {
                searchContent = id;
            }
            JoinGroupTask joinGroupTask = new JoinGroupTask(new AddGroupTaskListener(GroupSearchActivity.this, R.string.prompt, R.string.greentrip_group_add), searchContent, groupType);
            joinGroupTask.execute();
        }
    };
    
    private class AddGroupTaskListener extends ProgressDialogTaskListener<AddGroupResult> {

        public AddGroupTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
        }

        @Override
        protected void processResult(AddGroupResult result) {

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        protected void processResult(AddGroupResult result, Exception e) {
            // On failure the screen stays open with a toast. On success, the "name" and "rank"
            // extras are the keys GroupListActivity.onActivityResult reads.
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(GroupSearchActivity.this, e);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("name", groupName);
                resultIntent.putExtra("rank", groupRank);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }

    }

}
