/*
 * Holds four string constants naming view tags for an index, a linear layout, an image view and a
 * text view.
 */
package com.draronia.abbus.bus;

public class ViewTag {
	
	public static final String VIEWTAG_INDEX = "viewtag_index";
	public static final String VIEWTAG_LINEARLAYOUT = "viewtag_linearlayout";
	public static final String VIEWTAG_IAMGEVIEW = "viewtag_iamgeview";
	public static final String VIEWTAG_TEXTVIEW = "viewtag_textview";
	
}
