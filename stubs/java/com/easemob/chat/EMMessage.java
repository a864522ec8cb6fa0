// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): a message sent to one user,
// with its text or location body.
package com.easemob.chat;

public class EMMessage {

	private final String mTo;

	private final MessageBody mBody;

	private EMMessage(String to, MessageBody body) {
		mTo = to;
		mBody = body;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(username, new TextMessageBody(content));
	}

	public static EMMessage createLocationSendMessage(double latitude, double longitude, String address,
			String username) {
		return new EMMessage(username, new LocationMessageBody(address, latitude, longitude));
	}

	public String getTo() {
		return mTo;
	}

	public MessageBody getBody() {
		return mBody;
	}
}
