package com.draronia.common.parsers;

import com.draronia.common.error.AbException;
import com.draronia.common.types.AbType;

import org.xmlpull.v1.XmlPullParser;

/**
 * Interface for parsing data into appropriate type. After parsing Response
 * object returns specific implementation of {@link AbType} according to
 * response XML
 * 
 * @see AbType
 */
public interface Parser<T extends AbType> {
	/**
	 * Implementations report parse failures as AbException.
	 */
	T parse(XmlPullParser parser) throws AbException;
}
