package com.draronia.common.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a "pzip" reply body: gzip when the body starts with gzip's magic bytes (0x1f 0x8b),
 * otherwise the bytes as they come.
 */
public class GZipInputStream extends FilterInputStream {

	/**
	 * @param format the body format; 1 is "pzip", the one format the server sends
	 * @param nowrap false: a gzip body carries its gzip header (the only form sent)
	 */
	public GZipInputStream(InputStream in, int format, boolean nowrap) throws IOException {
		super(open(in));
	}

	private static InputStream open(InputStream in) throws IOException {
		PushbackInputStream pin = new PushbackInputStream(in, 2);
		byte[] head = new byte[2];
		int n = 0;
		while (n < 2) {
			int r = pin.read(head, n, 2 - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		if (n > 0) {
			pin.unread(head, 0, n);
		}
		if (n == 2 && (head[0] & 0xff) == 0x1f && (head[1] & 0xff) == 0x8b) {
			return new GZIPInputStream(pin);
		}
		return pin;
	}
}
