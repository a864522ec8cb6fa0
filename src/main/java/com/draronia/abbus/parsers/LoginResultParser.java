/*
 * Reads a login reply into an ABUser, or throws when the status is not a success. parseInner scans
 * all events to the end of the document, matching status, info and session wherever they appear. A
 * busUser element opens a depth-counted loop that copies profile, coin, score, carbon and flag
 * fields into the user and passes each medal element to parserMedal. The status is checked only
 * after the whole document is read, so a failing reply is fully parsed before the exception is
 * thrown.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.personalcenter.Medal;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginResultParser extends AbstractParser<AbType> {
	private static final String TAG = "OperationResultParser";
	private final static boolean DEBUG = false;

	@Override
	protected AbType parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		ABUser user = new ABUser();

		// Message for the exception when the reply carries no info tag; it reads as "login
		// failed".
		String info = "登录失败";
		int status = 0;// default is unknown
		String name;
		while (true) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();

				if ("status".equals(name)) {
					status = parseInt(parser.nextText(), 0);
					// continue skips the busUser check, since this tag has already been handled.
					continue;
				}
				if ("info".equals(name)) {
					info = parser.nextText();
					continue;
				}
				if ("session".equals(name)) {
					user.setSession(parser.nextText());
					continue;
				}
				if (eventType == XmlPullParser.START_TAG) {
					if ("busUser".equals(name)) {
						int level = 1;
						// Each child start tag adds one level and each END_TAG the parser stands
						// on after the step removes one. Text children cancel out in a single
						// pass, and the busUser END_TAG ends the loop.
						while (level > 0) {
							eventType = parser.next();

							if (eventType == XmlPullParser.END_DOCUMENT) {
								break;
							}
							if (eventType == XmlPullParser.START_TAG) {
								level++;
								name = parser.getName();
								if ("uid".equals(name)) {
									user.setUid(parser.nextText());
								} else if ("uname".equals(name)) {
									user.setUserName(parser.nextText());
								} else if ("sex".equals(name)) {
									user.setSex(parser.nextText());
								} else if ("email".equals(name)) {
									user.setEmail(parser.nextText());
								} else if ("faceUrl".equals(name)) {
									user.setIcon(parser.nextText());
								} else if ("currentCoin".equals(name)) {
									user.setBalanceCoin(parser.nextText());
								} else if ("totalCoin".equals(name)) {
									user.setTotalCoin(parser.nextText());
								} else if ("todayCoin".equals(name)) {
									user.setTodayCoin(parser.nextText());
								} else if ("todayScore".equals(name)) {
									user.setTodayScore(parser.nextText());
								} else if ("totalScore".equals(name)) {
									user.setTotalScore(parser.nextText());
								} else if ("grade".equals(name)) {
									user.setLevel(parser.nextText());
								} else if ("gradeName".equals(name)) {
									user.setLevelDesc(parser.nextText());
								} else if ("phone".equals(name)) {
									user.setPhone(parser.nextText());
								} else if ("greenCoin".equals(name)) {
									user.setGreenCoin(parser.nextText());
								} else if ("currCarbon".equals(name)) {
									user.setCurrentCarbon(parser.nextText());
								} else if ("totalCarbon".equals(name)) {
									user.setTotalCarbon(parser.nextText());
								} else if ("unameEdited".equals(name)) {
									String str = parser.nextText();
									// "0" means the name can still be edited, and any other value,
									// including empty text, means it can't. pwdSet below applies
									// the same rule to the password.
									if("0".equals(str)){
										user.setCanEditName(true);
									}else{
										user.setCanEditName(false);
									}
								} else if("phoneChecked".equals(name)){
									String editPhone = parser.nextText();
									// Here the sense is reversed: "0" gives false and every other
									// value gives true. activityStatus below works the same way.
									if("0".equals(editPhone)){
										user.setPhoneChecked(false);
									}else{
									    user.setPhoneChecked(true);
									}
								}else if("activityStatus".equals(name)){
									String activityStatus = parser.nextText();
									if("0".equals(activityStatus)){
										user.setJoinGreenTrip(false);
									}else{
									    user.setJoinGreenTrip(true);
									}
								}else if("pwdSet".equals(name)){
									String str = parser.nextText();
									if("0".equals(str)){
										user.setCanEditPassWord(true);
									}else{
										user.setCanEditPassWord(false);
									}
									
								}else if ("medal".equals(name)) {
									// parserMedal stops on </medal>, so the END_TAG check below
									// lowers level for the medal's own start tag.
									Medal medal = parserMedal(parser);
									user.getMedalList().add(medal);
								}
							}
							if (parser.getEventType() == XmlPullParser.END_TAG) {
								level--;
							}
						}
					}
				}
			}

		}
		// Only 200 or a missing status return the user. For example, status 401 throws
		// AbParseException with the info text and mStatus set to 401.
		if (status == 200 || status == 0) { // success
			return user;
		}
		AbParseException exception = new AbParseException(info);
		exception.mStatus = status;
		throw exception;
	}

	/**
	 * Collects title, sort (0 when not numeric), addtime and picUrl until the medal's END_TAG or
	 * the end of the document. This matches the medal reader used for journey reports.
	 */
	private Medal parserMedal(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbError, AbParseException {
		String name;
		Medal medal = new Medal();
		while (true) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equals("medal")) {
				break;
			}

			if (eventType == XmlPullParser.START_TAG) {
				name = parser.getName();
				if ("title".equals(name)) {
					medal.setName(parser.nextText());
				} else if ("sort".equals(name)) {
					medal.setSort(ParserUtils.parserInt(parser.nextText(), 0));
				} else if ("addtime".equals(name)) {
					medal.setAddtime(parser.nextText());
				} else if ("picUrl".equals(name)) {
					medal.setPicUrl(parser.nextText());
				}
			}
		}
		return medal;
	}

}
