/*
 * Adds a cancellation callback to TaskListener.
 */
package com.draronia.common.task;

/**
 * 增加取消的接口
 */
public interface TaskListener2<T> extends TaskListener<T> {

	void onTaskCancel(TaskListener2<T> listener);
}
