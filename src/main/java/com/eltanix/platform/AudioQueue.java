/*
 * Holds recorded audio chunks as byte arrays in a thread-safe queue, plus a finished flag that
 * QueueInputStream checks once the queue drains.
 */
package com.eltanix.platform;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AudioQueue {

	ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	
	boolean finished = false; 

	public final void clear() { 
		queue.clear();
	} 

	public final void add(byte[] buffer) {
		queue.add(buffer);
	}

	public final void setFinished() { 
		finished = true; 
	} 

	public final Object[] toArray() { 
		return queue.toArray();
	}
}
