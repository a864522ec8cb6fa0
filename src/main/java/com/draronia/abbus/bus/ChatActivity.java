package com.draronia.abbus.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.huanxin.ChatLocationActivity;
import com.draronia.abbus.huanxin.SentCorrectChatPromptTask;
import com.draronia.abbus.util.UIUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

/**
 * 与客服（extra "userId"）的纠错聊天界面。进入时把纠错内容（ChatUtils 生成的 extras）发给服务器，
 * 再显示与该用户的会话。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_LOCATION = 1;

	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle(R.string.correct);
		mInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_location).setOnClickListener(this);

		String userId = getIntent().getStringExtra("userId");
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		TextView emptyView = (TextView) findViewById(R.id.chat_empty);
		emptyView.setText(R.string.chat_no_message);
		emptyView.setVisibility(conversation.getMsgCount() == 0 ? View.VISIBLE : View.GONE);

		// 只在第一次进入时发送纠错提示，界面重建时不重复发送
		if (savedInstanceState == null) {
			new SentCorrectChatPromptTask(null, getIntent().getExtras()).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_send) {
			if (!TextUtils.isEmpty(mInput.getText())) {
				UIUtils.showShortToast(this, R.string.chat_send_unavailable);
			}
		} else if (v.getId() == R.id.chat_location) {
			Intent intent = new Intent(this, ChatLocationActivity.class);
			intent.putExtra(ChatLocationActivity.EXTRA_FUNC_TAG, true);
			startActivityForResult(intent, REQUEST_CODE_LOCATION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOCATION && resultCode == RESULT_OK) {
			UIUtils.showShortToast(this, R.string.chat_send_unavailable);
		}
	}
}
