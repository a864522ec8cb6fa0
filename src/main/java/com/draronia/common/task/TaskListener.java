/*
 * The callbacks an asynchronous task calls: one when it starts, one with its result and any
 * exception.
 */
package com.draronia.common.task;

/**
 * 异步任务回调接口，用于与异步任务的交互
 * 
 * @param <T>
 *            AbstractTask子类的返回类型
 */
public interface TaskListener<T> {
	void onTaskStart(TaskListener<T> listener);

	void onTaskComplete(TaskListener<T> listener, T result, Exception exception);
}
