/*
 * Abstraction over a push backend with one start hook; JPushImp is the implementation that
 * PushClient creates.
 */
package com.draronia.abbus.push;

public interface PushInterface {
	void start();
}
