package com.eltanix.platform;

import com.eltanix.common.Common;

import java.io.InputStream;

/**
 * Non-blocking stream over an AudioQueue. The unread tail of a polled chunk waits in window for
 * the next read.
 */
public final class QueueInputStream extends InputStream {

	private AudioQueue queue;
	private int windowSize;
	private byte[] window;
	private int available;
	private int readPos;
	private byte[] oneByte = new byte[1];

	public QueueInputStream(AudioQueue source) {
		queue = source;
		windowSize = Common.audioWindow;
		// A polled chunk's leftover (its length minus the bytes still wanted) must fit in
		// Common.audioWindow, or the copy into window throws.
		window = new byte[windowSize];
		available = 0;
		readPos = 0;
	}

	/** Reads one byte, waiting until one is available, and returns its value or -1 at the end. */
	@Override
	public final int read() {
		int n;
		while ((n = read(oneByte, 0, 1)) == 0) {
			Thread.yield();
		}
		return n < 0 ? -1 : (oneByte[0] & 0xFF);
	}
	
	/**
	 * Reads up to the requested number of bytes from the internal window and
	 * at most one buffer of the 'source' queue, without blocking. Returns the
	 * number of bytes read, 0 if no data is available yet, or -1 once the
	 * queue has finished and everything is read. Does not throw nothing.
	 */
	@Override
	public final int read(byte[] buffer, int offset, int numberOfBytesRequested) {
		int numberOfBytesRead;
		
		if (available >= numberOfBytesRequested) {
			// We have enough bytes in internal buffer for direct copying
			// Slide window:
			System.arraycopy(window, readPos, buffer, offset, numberOfBytesRequested);
			readPos += numberOfBytesRequested;
			available -= numberOfBytesRequested;
			numberOfBytesRead = numberOfBytesRequested;
		} else {
			// Copy bytes we have, get new bytes
			System.arraycopy(window, readPos, buffer, offset, available);
			int newOffset = offset+available;
			numberOfBytesRead = available;
			available = 0;
			readPos = 0;

			// Take at most one buffer from the queue
			byte[] read = (byte[])queue.queue.poll();
			if (read != null) {
				// With 100 requested and 30 held, a 50-byte chunk returns 80 and leaves window
				// empty. A 200-byte chunk returns 100 and keeps 130.
				if (read.length + numberOfBytesRead < numberOfBytesRequested) {
					// Not enough bytes even now
					System.arraycopy(read, 0, buffer, newOffset, read.length);
					numberOfBytesRead += read.length;
				} else {
					// We have enough bytes now, fill the window:
					int helper = numberOfBytesRequested - numberOfBytesRead;
					System.arraycopy(read, 0, buffer, newOffset, helper);
					System.arraycopy(read, helper, window, 0, read.length - helper);
					readPos = 0;
					available = read.length - helper;
					numberOfBytesRead += helper;
				}
			} else if (numberOfBytesRead == 0 && queue.finished) {
				numberOfBytesRead = -1;
			}
		}
		return numberOfBytesRead;
	}
}
