// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): the error its account calls
// throw, with the SDK's error code.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private final int mErrorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
