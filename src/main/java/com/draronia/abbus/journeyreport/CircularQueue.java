/*
 * Linked list that, when add is called while the size limit is reached, removes the oldest element
 * before appending.
 */
package com.draronia.abbus.journeyreport;

import java.util.LinkedList;

public class CircularQueue<E> extends LinkedList<E> {
	
	private static final long serialVersionUID = -1750314116021190540L;
	
	private int mMaxSize;
	
	public CircularQueue(int maxSize) {
		mMaxSize = maxSize;
	}
	
	@Override
	public boolean add(E object) {
		if (this.size() == mMaxSize) {
			this.removeFirst();
		}
		return super.add(object);
	}
}
