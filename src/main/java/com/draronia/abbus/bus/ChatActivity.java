/*
 * Keeps one ArrayAdapter of strings in step with a single chat conversation. onCreate wires the
 * send and location buttons. Each message goes to the chat manager, and after each successful send
 * showMessages re-reads the whole conversation on the UI thread. A picked location comes back
 * through onActivityResult under REQUEST_CODE_LOCATION and is sent the same way as text.
 */
package com.draronia.abbus.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.huanxin.ChatLocationActivity;
import com.draronia.abbus.huanxin.SentCorrectChatPromptTask;
import com.draronia.abbus.util.UIUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * 与客服（extra "userId"）的纠错聊天界面。进入时把纠错内容（ChatUtils 生成的 extras）发给服务器，
 * 再显示与该用户的会话；输入的文字和选好的位置经聊天服务发给该用户。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_LOCATION = 1;

	private EditText mInput;

	private String mUserId;

	private EMConversation mConversation;

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle(R.string.correct);
		mInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_location).setOnClickListener(this);

		mUserId = getIntent().getStringExtra("userId");
		// This conversation is fetched once here, and every later showMessages call reads from
		// this same object.
		mConversation = EMChatManager.getInstance().getConversation(mUserId);
		((TextView) findViewById(R.id.chat_empty)).setText(R.string.chat_no_message);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chat_list)).setAdapter(mAdapter);
		// Needs mAdapter and mConversation to be set first, since showMessages uses both.
		showMessages();

		// 只在第一次进入时发送纠错提示，界面重建时不重复发送
		if (savedInstanceState == null) {
			new SentCorrectChatPromptTask(null, getIntent().getExtras()).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_send) {
			// TextUtils.isEmpty only checks for zero length, so text made only of spaces is still
			// sent.
			if (!TextUtils.isEmpty(mInput.getText())) {
				send(EMMessage.createTxtSendMessage(mInput.getText().toString(), mUserId));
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
			// RESULT_OK is required because a cancelled picker may return null data. If the
			// coordinate extras are missing, they default to 0.
			send(EMMessage.createLocationSendMessage(data.getDoubleExtra(ChatLocationActivity.EXTRA_LAT, 0),
					data.getDoubleExtra(ChatLocationActivity.EXTRA_LNG, 0),
					data.getStringExtra(ChatLocationActivity.EXTRA_ADDRESS), mUserId));
		}
	}

	/** A sent text clears the input; a refused message says so and keeps it. */
	private void send(final EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The callback may run off the main thread, so views are touched only inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Only text messages clear the box, so sending a location keeps any text
						// already typed.
						if (message.getBody() instanceof TextMessageBody) {
							mInput.setText("");
						}
						showMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The error code and message are not shown; every failure gives the same
						// toast.
						UIUtils.showShortToast(ChatActivity.this, R.string.chat_send_unavailable);
					}
				});
			}
		});
	}

	private void showMessages() {
		// The adapter is cleared first, so each call rebuilds the list instead of adding
		// duplicates.
		mAdapter.clear();
		for (EMMessage message : mConversation.getAllMessages()) {
			MessageBody body = message.getBody();
			// Only text and location bodies are listed; every other body type is skipped.
			if (!(body instanceof LocationMessageBody) && !(body instanceof TextMessageBody)) {
				continue;
			}
			// A location shows as the formatted chat_location_message with its address, and a text
			// shows its raw message.
			mAdapter.add(body instanceof LocationMessageBody
					? getString(R.string.chat_location_message, ((LocationMessageBody) body).getAddress())
					: ((TextMessageBody) body).getMessage());
		}
		// Visibility follows getMsgCount on the conversation, not the number of rows in the
		// adapter.
		findViewById(R.id.chat_empty).setVisibility(mConversation.getMsgCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
