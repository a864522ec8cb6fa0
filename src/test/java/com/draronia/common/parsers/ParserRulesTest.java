/*
 * Pins down how the parser families handle a reply's status. ResultParser accepts status 200 or a
 * missing status tag and throws AbParseException for any other status. VersionParser reads its
 * status from a state tag instead. BusstationParser records the status in its result rather than
 * throwing. Each reply is built as UTF-8 bytes behind an XML declaration and fed through
 * AbstractParser.createXmlPullParser, and the last test checks the fallback rules of the number
 * helpers.
 */
package com.draronia.common.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draronia.abbus.parsers.BusstationParser;
import com.draronia.abbus.parsers.ResultParser;
import com.draronia.abbus.parsers.VersionParser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.common.error.AbParseException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The status and error rules of the parser families. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	/**
	 * Adds the declaration so each test only writes the elements.
	 */
	static XmlPullParser xml(String s) {
		return AbstractParser.createXmlPullParser(new ByteArrayInputStream(
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s).getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void statusParserPassesOkAndMissingStatusAndThrowsOnOthers() throws Exception {
		Result ok = (Result) new ResultParser().parse(xml("<root><status>200</status><info>好</info></root>"));
		assertEquals(200, ok.getmResultStatusCode());
		// With no status tag, the parse must simply not throw.
		new ResultParser().parse(xml("<root><info>无状态</info></root>"));
		try {
			new ResultParser().parse(xml("<root><status>500</status><info>服务器忙</info></root>"));
			fail();
		} catch (AbParseException e) {
			// The info text becomes the exception message, and the status goes to mStatus.
			assertEquals("服务器忙", e.getMessage());
			assertEquals(500, e.mStatus);
		}
	}

	@Test
	public void versionParserReadsStateTag() throws Exception {
		new VersionParser().parse(xml("<root><state>200</state></root>"));
		try {
			// A state other than 200, here 1, throws just as a status would.
			new VersionParser().parse(xml("<root><state>1</state><info>无新版本</info></root>"));
			fail();
		} catch (AbParseException expected) {
		}
	}

	@Test
	public void searchParserStoresStatusInsteadOfThrowing() throws Exception {
		TransferStationSelectResult r = new BusstationParser().parse(xml(
				"<root><status>404</status><info>没有找到</info></root>"));
		// A 404 is kept in mHttpResult as a failure with its info text, and no exception is
		// thrown.
		assertFalse(r.mHttpResult.isSuccess());
		assertEquals("没有找到", r.mHttpResult.getMessage());
		assertEquals(404, r.mHttpResult.getStat());

		r = new BusstationParser().parse(xml("<root><status>200</status>"
				+ "<from><ambi><addr>西单</addr><statType>1</statType></ambi><fsource>2</fsource>"
				+ "<ambi><addr>西单商场</addr></ambi></from><to><ambi><addr>东单</addr></ambi></to></root>"));
		assertTrue(r.mHttpResult.isSuccess());
		assertEquals(2, r.mFrom.size());
		// The first ambi has a statType and counts as a station; the second has none and does not.
		// The fsource value 2 ends up in fromSource.
		assertTrue(r.mFrom.get(0).mIsStation);
		assertFalse(r.mFrom.get(1).mIsStation);
		assertEquals(2, r.fromSource);
		assertEquals("东单", r.mTo.get(0).mAddr);
	}

	@Test
	public void malformedReplyBecomesParseException() {
		try {
			// A truncated document must surface as AbParseException and as no other exception
			// type.
			new ResultParser().parse(xml("<root><status>200</sta"));
			fail();
		} catch (AbParseException expected) {
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	@Test
	public void numberHelpersFallBackToDefault() {
		// "x7" is not a number, so the default 7 is returned, while " 12 " is trimmed and parsed
		// as 12. A null input for parseLong returns its default, 3.
		assertEquals(7, AbstractParser.parseInt("x7", 7));
		assertEquals(12, AbstractParser.parseInt(" 12 ", 0));
		assertEquals(3L, AbstractParser.parseLong(null, 3L));
		assertEquals(1.5, AbstractParser.parseDouble("1.5", 0), 0);
	}
}
