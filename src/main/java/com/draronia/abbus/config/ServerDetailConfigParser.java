/*
 * Turns a server configuration XML document into a ServerConfigNew by scanning every event from
 * the root element and dispatching on five section tags. Each section method starts while the
 * parser sits on that section's start tag and consumes events through its matching end tag, so the
 * outer loop never sees that section's children. Unknown tags are skipped, but their children are
 * still checked against the section names. Nested items (lineItem, data, images) are added to the
 * config before their fields are read and are then filled in place.
 */
package com.draronia.abbus.config;

import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.abbus.types.FAQModule;
import com.draronia.abbus.types.NextBusItem;
import com.draronia.abbus.types.SnsShareModule;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerDetailConfigParser extends AbstractParser<ServerConfigNew> {

	@Override
	protected ServerConfigNew parseInner(XmlPullParser parser)
			throws IOException, XmlPullParserException, AbException {
		// Throws XmlPullParserException unless the parser is positioned on a start tag, which is
		// the root element here.
		parser.require(XmlPullParser.START_TAG, null, null);
		ServerConfigNew config = new ServerConfigNew();
		// Runs to the end of the document, so repeated sections are all handled: list sections
		// append, the FAQ section replaces the module, and the ad tag keeps the last value.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String tagName = parser.getName();
				// 地铁
				if ("subway".equals(tagName)) {
					parserSubWay(parser, config);
				} else if ("shareConfig".equals(tagName)) {
					// 分享
					parserShareConfig(parser, config);
				} else if ("FAQConfig".equals(tagName)) {
					// 反馈配置
					parserFAQConfig(parser, config);
				} else if ("ssgjConfig".equals(tagName)) {
					// 实时公交
					parserNextBusConfig(parser, config);
				} else if ("baiduAdConfig".equals(tagName)) {
					// 百度广告
					parserBaiduAdConfig(parser, config);
				}
			}
		}
		return config;
	}

	/**
	 * 解析百度广告配置
	 * 
	 * @param parser
	 * @param config
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parserBaiduAdConfig(XmlPullParser parser,
			ServerConfigNew config) throws XmlPullParserException, IOException {
		// Depth counter starting at 1 for the section start tag already read; each start tag adds
		// one, each end tag subtracts one, and 0 means the section's own end tag has been
		// consumed. Example: <baiduAdConfig><baiduAd>1</baiduAd></baiduAdConfig> goes 1, 2, back
		// to 1, then 0.
		int level = 1;
		while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				level++;
				String childName = parser.getName();
				if ("baiduAd".equals(childName)) {
					// nextText() leaves the parser on baiduAd's end tag, so the END_TAG check
					// below undoes the increment in the same pass.
					int tag = parseInt(parser.nextText(), 0);
					config.setBaiduAdTag(tag);
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

	private void parserFAQConfig(XmlPullParser parser, ServerConfigNew config)
			throws XmlPullParserException, IOException {
		FAQModule mFAQModule = new FAQModule();
		// Attached before filling, so the config holds this new module even when the section has
		// no children; any earlier FAQ module is replaced.
		config.setmFAQModule(mFAQModule);
		int level = 1;
		while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				level++;
				String childName = parser.getName();
				if ("count".equals(childName)) {
					int count = parseInt(parser.nextText(), 0);
					mFAQModule.setCount(count);
				} else if ("firstId".equals(childName)) {
					// Stored as raw text, whereas count goes through parseInt.
					mFAQModule.setFirstId(parser.nextText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

	/**
	 * 解析实时公交
	 * 
	 * @param parser
	 * @param config
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parserNextBusConfig(XmlPullParser parser,
			ServerConfigNew config) throws XmlPullParserException, IOException {
		int level = 1;
		while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				level++;
				String childName = parser.getName();
				if ("lineItem".equals(childName)) {
					NextBusItem item = new NextBusItem();
					config.getNextbusLinesServerConfig().add(item);
					// Inner counter for one lineItem; when it reaches 0 the parser sits on the
					// lineItem end tag, and the outer END_TAG check then takes level from 2 back
					// to 1.
					int childLevel = 1;
					while (childLevel > 0
							&& parser.next() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							childLevel++;
							String childChildName = parser.getName();
							if ("city".equals(childChildName)) {
								item.mCity = parser.nextText();
							} else if ("version".equals(childChildName)) {
								item.mVersion = parseInt(parser.nextText(), 0);
							} else if ("uptime".equals(childChildName)) {
								// uptime is read as a long; any other child tag inside lineItem is
								// ignored but still counted in childLevel.
								item.updateTime = parseLong(parser.nextText(), 0L);
							}
						}
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							childLevel--;
						}
					}
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

	/**
	 * 解析分享部分
	 * 
	 * @param parser
	 * @param config
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parserShareConfig(XmlPullParser parser, ServerConfigNew config)
			throws XmlPullParserException, IOException {
		int level = 1;
		while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				level++;
				String childName = parser.getName();
				if ("data".equals(childName)) {
					SnsShareModule shareModule = new SnsShareModule();
					// Added before its children are read, so a data element without shareType or
					// content still shows up in the list.
					config.putSnsShareModule(shareModule);
					int childLevel = 1;
					while (childLevel > 0
							&& parser.next() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							childLevel++;
							String childChildName = parser.getName();
							if ("shareType".equals(childChildName)) {
								shareModule.setShareType(parser.nextText());
							} else if ("content".equals(childChildName)) {
								shareModule.setContent(parser.nextText());
							}
						}
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							childLevel--;
						}
					}
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}

	/**
	 * 解析地铁信息的 地铁图信息
	 * 
	 * @param parser
	 * @param config
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parserSubWay(XmlPullParser parser, ServerConfigNew config)
			throws XmlPullParserException, IOException {
		int level = 1;
		while (level > 0 && parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				level++;
				String childName = parser.getName();
				// Each images element becomes one SubwayCityData; size and version go through
				// parseInt, while updateTime is kept as text.
				if ("images".equals(childName)) {
					SubwayCityData subwayCityData = new SubwayCityData();
					config.putSubwayCityData(subwayCityData);
					int childLevel = 1;
					while (childLevel > 0
							&& parser.next() != XmlPullParser.END_DOCUMENT) {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							childLevel++;
							String childChildName = parser.getName();
							if ("city".equals(childChildName)) {
								subwayCityData.setCity(parser.nextText());
							} else if ("url".equals(childChildName)) {
								subwayCityData.setUrl(parser.nextText());
							} else if ("size".equals(childChildName)) {
								subwayCityData.setSize(parseInt(
										parser.nextText(), 0));
							} else if ("version".equals(childChildName)) {
								subwayCityData.setVersion(parseInt(
										parser.nextText(), 0));
							} else if ("updateTime".equals(childChildName)) {
								subwayCityData.setUpdateTime(parser.nextText());
							}
						}
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							childLevel--;
						}
					}
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				level--;
			}
		}
	}
}
