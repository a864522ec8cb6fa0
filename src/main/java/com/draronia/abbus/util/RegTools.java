/*
 * Form validators for email, phone, verification code, password and screen name behind one Checks
 * interface. Each class keeps the input given to its constructor and recomputes a numeric result
 * code on every call. isValid tests for code 0, and getErrorMsg uses the code as an index into the
 * class's message array, whose entry 0 is empty. Adding a code therefore needs a matching message
 * at that index, or getErrorMsg throws ArrayIndexOutOfBoundsException.
 */
package com.draronia.abbus.util;

import android.text.TextUtils;

import com.draronia.common.util.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegTools {
	
	/**
	 * getErrorMsg returns the empty string for valid input, so it can be called whether or not
	 * isValid was checked first.
	 */
	public interface Checks {
		public String getErrorMsg();
		
		public boolean isValid();
	}
	
	/**
	 * 根据输出的邮箱信息校验邮箱信息
	 */
	public static class CheckEmail implements Checks{
		
		private final int FROMAT_ERROR = 2;
		private final int EMPTY = 1;
		private final int SUCCESS = 0;
		
		/**
		 * Indexed by the code constants above; the order must stay in step with them.
		 */
		private String[] mCodeMsgs = {"", "邮箱不能为空", "请输入正确的邮箱"};
		
		private String mEmail;
		
		public CheckEmail(String email){
			this.mEmail = email;
		}
		
		@Override
		public String getErrorMsg(){
			return mCodeMsgs[getCheckCode()];
		}

		@Override
		public boolean isValid() {
			return getCheckCode() == SUCCESS;
		}
		
		/**
		 * 校验邮箱
		 * @return 判断结果，0-正常，1-为空，2-格式错误
		 */
		public int getCheckCode() {
			// TextUtils.isEmpty treats null and "" alike, so a null email reports EMPTY rather
			// than throwing.
			if (TextUtils.isEmpty(mEmail)) {
				return EMPTY;
			}
			if(!SystemUtils.isEmail(mEmail)){
				return FROMAT_ERROR;
			}
			return SUCCESS;
		}
		
	}
	
	/**
	 * 校验手机号
	 */
	public static class CheckPhone implements Checks{

		private final int CHECK_CODE_SUCCESS = 0;
		private final int CHECK_CODE_EMPTY = 1;
		private final int CHECK_CODE_NO_11_DIGITS = 2;
		private final int CHECK_CODE_ERROR = 3;
		
		private String[] mCodeMsgs = {"",
				"手机号不能为空", "请输入11位手机号", "请输入正确的手机号"};
		
		private String mPhone;
		
		public CheckPhone(String phone){
			this.mPhone = phone;
		}
		
		@Override
		public String getErrorMsg(){
			return mCodeMsgs[getCheckCode()];
		}

		@Override
		public boolean isValid() {
			return getCheckCode() == CHECK_CODE_SUCCESS;
		}
		
		/**
		 * 校验手机号
		 * @return 判断结果，0-正常，1-为空，2-格式错误(不是11位)，3-格式错误
		 */
		public int getCheckCode() {
			if (TextUtils.isEmpty(mPhone)) {
				return CHECK_CODE_EMPTY;
			}
			// Length is checked before isTel so a wrong-length number gets the 11-digit message,
			// and isTel only ever sees 11-character input.
			if(mPhone.length() != 11){
				return CHECK_CODE_NO_11_DIGITS;
			}
			if(!SystemUtils.isTel(mPhone)){
				return CHECK_CODE_ERROR;
			}
			return CHECK_CODE_SUCCESS;
		}
	}
	
	
	public static class CheckVerificationCode implements Checks{
		
		private final int CHECK_CODE_SUCCESS = 0;
		private final int CHECK_CODE_EMPTY = 1;
		private final int CHECK_CODE_DIGITS_LESS = 2;
		private final int CHECK_CODE_DIGITS_MORE = 3;
		private final int CHECK_CODE_ERROR = 4;
		
		private String[] mCodeMsgs = {"",
				"验证码不能为空", "请输入6位验证码","请输入6位验证码", "验证码必须是6位数字"};
		
		private String mCode;
		
		public CheckVerificationCode(String code){
			this.mCode = code;
		}
		
		@Override
		public String getErrorMsg(){
			return mCodeMsgs[getCheckCode()];
		}

		@Override
		public boolean isValid() {
			return getCheckCode() == CHECK_CODE_SUCCESS;
		}
		
		
		public int getCheckCode() {
			if (TextUtils.isEmpty(mCode)) {
				return CHECK_CODE_EMPTY;
			}
			// Codes 2 and 3 map to the same message, so "12345" and "1234567" show the same text
			// though their codes differ.
			if(mCode.length() < 6){
				return CHECK_CODE_DIGITS_LESS;
			}
			if(mCode.length() > 6){
				return CHECK_CODE_DIGITS_MORE;
			}
			// Reached only with exactly six characters, so isNumber decides whether they are all
			// digits.
			if(!SystemUtils.isNumber(mCode, 6)){
				return CHECK_CODE_ERROR;
			}
			return CHECK_CODE_SUCCESS;
		}
		
	}
	
	
	/**
	 * 判断密码
	 *
	 */
	public static class CheckPw implements Checks{
		
		private static final int STR_TRUE = 0;
		private static final int STR_EMPTY = 1;
		private static final int STR_GT_16 = 2;
		private static final int STR_LT_6 = 3;
		private static final int STR_EQUALS = 4;
		private static final int STR_CONFIRM_EMPTY = 5;
		private static final int STR_PWD_REGULAR = 6;
		
		private final String[] ERR_MSGS = new String[]{
				"",
				"密码不能为空",
				"密码6-16位，必须为字母数字下划线",
				"密码6-16位，必须为字母数字下划线",
				"两次输入的密码必须一致",
				"请输入确认密码",
				"密码6-16位，必须为字母数字下划线"
		};
		
		private String mPw1;
		private String mPw2;
		
		public CheckPw(String pw1, String pw2){
			mPw1 = pw1;
			mPw2 = pw2;
			
		}
		
		@Override
		public String getErrorMsg() {
			return ERR_MSGS[getErrorCode()];
		}

		@Override
		public boolean isValid() {
			return getErrorCode() == STR_TRUE;
		}
		
		private int getErrorCode(){
			// The initial value is overwritten by every branch below; the chain order sets which
			// message wins, e.g. "abc" reports too short before the confirmation is looked at.
			int result = STR_PWD_REGULAR;
			if (TextUtils.isEmpty(mPw1)) {
				result = STR_EMPTY;
			}else if(mPw1.length() > 16){
				result = STR_GT_16;
			}else if(mPw1.length() < 6){
				result = STR_LT_6;
			}else if(TextUtils.isEmpty(mPw2)){
				result = STR_CONFIRM_EMPTY;
			}else if(!mPw1.equals(mPw2)){
				result = STR_EQUALS;
			}else if(!isPwd(mPw1)) {
				result = STR_PWD_REGULAR;
			}else{
				result = STR_TRUE;
			}
			return result;
		}
		
		private boolean isPwd(String pwd) {
			// Accepts one or more ASCII letters, digits or underscores, so "abc-123" fails; the
			// pattern is compiled on every call.
			Pattern p = Pattern.compile("^[\\da-zA-Z_]+$");
			Matcher m = p.matcher(pwd);
			return m.matches();
		}
	}
	
	
	public static class CheckScreenName implements Checks{

		private static final int STR_TRUE = 0;
		private static final int STR_EMPTY = 1;
		private static final int STR_GT_20 = 2;
		private static final int STR_LT_4 = 3;
		private static final int STR_ILLEGAL = 4;
		
		private final String[] ERR_MSGS = new String[]{
				"",
				"昵称不能为空",
				"昵称长度必须为4-20个字符",
				"昵称长度必须为4-20个字符",
				"昵称必须是中文、字母、数字、下划线"
		};
		
		private String mScreenName;
		
		public CheckScreenName(String screenName){
			mScreenName = screenName;
			
		}
		
		@Override
		public String getErrorMsg() {
			return ERR_MSGS[getCheckCode()];
		}

		@Override
		public boolean isValid() {
			return getCheckCode() == STR_TRUE;
		}
		
		private int getCheckCode(){
			int result = STR_ILLEGAL;
			if (TextUtils.isEmpty(mScreenName)) {
				result = STR_EMPTY;
			}else if(UIUtils.getStrSizeChinese2(mScreenName) > 20){
				result = STR_GT_20;
			}else if(UIUtils.getStrSizeChinese2(mScreenName) < 4){
				result = STR_LT_4;
			}else if(SystemUtils.isScreenName(mScreenName)){
				result = STR_TRUE;
			}else{
				result = STR_ILLEGAL;
			}
			return result;
		}
	}
}
