/*
 * Base class for AsyncTask work that takes no parameters. doExecute runs on the background thread,
 * and any exception it throws is stored rather than propagated. On the UI thread, the listener
 * receives onTaskStart before the work and onTaskComplete after it, with the result and that
 * exception.
 */
package com.draronia.common.task;

import android.os.AsyncTask;

/**
 * 异步任务基类，用于为需要异步执行的任务提供一个基类，子类会在异步线程中执行。
 * @param <T>返回结果 
 */
abstract public class AbstractTask<T> extends AsyncTask<Void, Void, T> {
	private TaskListener<T> mListener;
	private Exception mException;

	public AbstractTask(TaskListener<T> listener) {
		mListener = listener;
	}

	@Override
	protected final T doInBackground(Void... params) {
		T result = null;
		try {
			// On failure the result stays null, and mException carries the error into
			// onPostExecute.
			result = doExecute();
		} catch (Exception e) {
			mException = e;
		}
		return result;
	}

	/**
	 * 默认实现为调用在TaskListener中注册的{@link TaskListener#onTaskStart}方法
	 */
	@Override
	protected final void onPreExecute() {
		if (mListener != null) {
			mListener.onTaskStart(mListener);
		}
	};

	@Override
	protected final void onPostExecute(T result) {
		if (mListener != null) {
			// The subclass hook runs before the listener, and only when a listener was given.
			onPostExecute(result, mException);
			mListener.onTaskComplete(mListener, result, mException);
		}
	}

	/**
	 * 默认的实现为空，子类可以放心的重写这个方法做一些执行完后的功能
	 * 
	 * @param result
	 *            执行完AbstractTask的结果
	 * @param exception
	 *            执行时发生的异常
	 */
	protected void onPostExecute(T result, Exception exception) {
	};

	protected abstract T doExecute() throws Exception;
}
