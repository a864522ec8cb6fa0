package com.draronia.common.parsers;

import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParserUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base of the XmlPull parsers. parse moves to the root element and hands over to parseInner, so
 * parseInner always starts on a START_TAG.
 */
public abstract class AbstractParser<T extends AbType> implements Parser<T> {

	/**
	 * XmlPullParserException, IOException and RuntimeException become AbParseException; an
	 * AbException thrown by parseInner (AbError, AbCredentialsException ...) passes unchanged.
	 */
	@Override
	public final T parse(XmlPullParser parser) throws AbException {
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.START_TAG) {
				if (event == XmlPullParser.END_DOCUMENT) {
					throw new AbParseException("没有数据.");
				}
				event = parser.next();
			}
			return parseInner(parser);
		} catch (XmlPullParserException e) {
			throw new AbParseException(e.getMessage());
		} catch (IOException e) {
			throw new AbParseException(e.getMessage());
		} catch (RuntimeException e) {
			throw new AbParseException(e.toString());
		}
	}

	protected abstract T parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, AbException;

	/**
	 * A parser over the stream; the encoding is taken from the XML declaration (UTF-8 without one).
	 */
	public static XmlPullParser createXmlPullParser(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);
			return parser;
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * The number parsers trim the text and return the default on null or bad input.
	 */
	protected static int parseInt(String number, int defaultValue) {
		return ParserUtils.parserInt(number, defaultValue);
	}

	protected static float parseFloat(String number, float defaultValue) {
		if (number == null) {
			return defaultValue;
		}
		return ParserUtils.parserFloat(number.trim(), defaultValue);
	}

	protected static double parseDouble(String number, double defaultValue) {
		try {
			return Double.parseDouble(number.trim());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	protected static long parseLong(String number, long defaultValue) {
		try {
			return Long.parseLong(number.trim());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * Trimmed text; null gives "".
	 */
	protected static String parseText(String text) {
		return text == null ? "" : text.trim();
	}
}
