/*
 * Parses a paged task-list XML response into a ScoreTaskList. The top-level total, p and pn values
 * are stored on the list. Each task element is read by an inner depth-counting loop into a
 * ScoreTaskModle, which is appended to getScoreTaskModles. The status and info read at the top
 * level decide at the end whether the list is returned or AbParseException is thrown.
 */
package com.draronia.abbus.parsers;

import com.draronia.abbus.self.ScoreTaskList;
import com.draronia.abbus.self.ScoreTaskModle;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbParseException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JoinTaskParser extends AbstractParser<ScoreTaskList> {

	@Override
	protected ScoreTaskList parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbError,
			AbParseException {

		ScoreTaskList scoreTaskList = new ScoreTaskList();

		int status = 0;
		String info = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// 头部信息
				if ("status".equals(name)) {
					// Only top-level status tags set the response status; status tags inside a
					// task never reach this branch, because the inner loop consumes the whole
					// task.
					status = parseInt(parser.nextText(), 0);
				} else if ("info".equals(name)) {
					info = parser.nextText();
				} else if ("total".equals(name)) {
					int total = ParserUtils.parserInt(parser.nextText(), 0);
					scoreTaskList.setTotal(total);
				} else if ("p".equals(name)) {
					int p = ParserUtils.parserInt(parser.nextText(), 0);
					scoreTaskList.setP(p);
				} else if ("pn".equals(name)) {
					int pn = ParserUtils.parserInt(parser.nextText(), 0);
					scoreTaskList.setPn(pn);
				} else if ("task".equals(name)) {// 每一条数据的解析

					ScoreTaskModle scoreTaskModle = new ScoreTaskModle();

					// Depth starts at 1 for the open task tag and returns to 0 at its end tag. For
					// <task><tid>7</tid></task>, the tid start tag raises it to 2. nextText then
					// leaves the parser on the tid end tag, dropping it to 1, and the task end tag
					// brings it to 0.
					int inner_level = 1;
					while (inner_level > 0) {
						if (parser.next() == XmlPullParser.END_DOCUMENT) {
							break;
						}
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							inner_level += 1;

							name = parser.getName();

							if ("name".equals(name)) { // 名称
								scoreTaskModle.setTaskName(parser.nextText());
							} else if ("title".equals(name)) {// 标题
								scoreTaskModle.setTitle(parser.nextText());
							} else if ("type".equals(name)) { // 任务类型
								int type = ParserUtils.parserInt(parser
										.nextText(), 0);
								scoreTaskModle.setTaskType(type); // 任务类型
							} else if ("coin".equals(name)) { // 积分数量
								// The coin text is stored unparsed as the task score.
								scoreTaskModle.setTaskScore(parser.nextText());
							} else if ("city".equals(name)) {
								scoreTaskModle.setCity(parser.nextText());
							} else if ("description".equals(name)) { // 任务细节
								scoreTaskModle.setTaskDetail(parser.nextText());
							} else if ("addtime".equals(name)) { // 加入时间
								scoreTaskModle.setAddTime(parser.nextText());
							} else if ("status".equals(name)) { // 任务状态
								scoreTaskModle.setStatus(ParserUtils.parserInt(
										parser.nextText(), 0));
							} else if ("awardStatus".equals(name)) { // 奖励状态
								scoreTaskModle
										.setAwardStatus(ParserUtils.parserInt(
												parser.nextText(), 0));
							} else if ("result".equals(name)) {// 结果
								scoreTaskModle.setResult(parser.nextText());
							} else if ("content".equals(name)) {
								scoreTaskModle.setContent(parser.nextText());
							} else if ("picUrl".equals(name)) {
								scoreTaskModle.setPicUrl(parser.nextText());
							} else if ("tid".equals(name)) {
								// Unlike the int fields, tid is parsed with no default passed in.
								long tId = ParserUtils.parserLong(parser.nextText());
								scoreTaskModle.setTid(tId);
							} else if ("taskStatus".equals(name)) {
								int taskStatus = ParserUtils.parserInt(
										parser.nextText(), 0);
								scoreTaskModle.setTaskStatus(taskStatus);
							} 
						}

						// Must follow the start-tag branch so that an end tag reached through
						// nextText is counted in the same pass.
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							inner_level -= 1;
						}

					}

					scoreTaskList.getScoreTaskModles().add(scoreTaskModle);

				}
			}
		}

		if (status == 200 || status == 0) {
			return scoreTaskList;
		} else {
			throw new AbParseException(info);
		}
	}

}
