// Small working replacement for the app's servers: builds the XML replies the app's parsers read.
package com.draronia.stubserver;

public final class Xml {

	public static final String HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	private final StringBuilder mSb = new StringBuilder();

	public Xml open(String tag) {
		mSb.append('<').append(tag).append('>');
		return this;
	}

	public Xml close(String tag) {
		mSb.append("</").append(tag).append('>');
		return this;
	}

	/** An element with text; a null value writes an empty element. */
	public Xml text(String tag, Object value) {
		open(tag);
		if (value != null) {
			mSb.append(escape(String.valueOf(value)));
		}
		return close(tag);
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The document: header, then everything written so far. */
	public String document() {
		return HEADER + mSb;
	}

	/** A <root> reply with only status and info. */
	public static String status(int status, String info) {
		return new Xml().open("root").text("status", status).text("info", info).close("root").document();
	}
}
