/*
 * Repeats a task on a Handler at a fixed interval. start runs the task at once, then posts
 * mInnerTask, which runs the task and reposts itself. pause removes pending posts, and resume
 * calls start again, so the task runs immediately. cancel also drops the task and handler, after
 * which start throws.
 */
package com.draronia.common.util;

import android.os.Handler;

/**
 * 预约定时器
 */

public class MyTimer {
	private Handler mHandler;
	private Runnable mTask;
	/**
	 * The default interval is 10 seconds, in milliseconds.
	 */
	private long mProid = 10 * 1000;

	Runnable mInnerTask = new Runnable() {
		@Override
		public void run() {
			mTask.run();
			execTaskSchedule();
		}
	};

	public MyTimer(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 
	 * 添加一个任务
	 * 
	 * @param task
	 */

	public void addTask(Runnable task) {
		mTask = task;
	}

	/**
	 * 开始执行任务
	 */

	public void start() {
		if (mTask == null || mHandler == null) {
			throw new RuntimeException("task 为空 或者 handler为空");
		} else {
			mTask.run();
			execTaskSchedule();
		}
	}

	/**
	 * 设置间隔时间
	 * 
	 * @param proid
	 *            单位是秒
	 */
	public void setProid(int proid) {
		// Converts seconds to milliseconds, so 30 becomes 30000; the new value applies from the
		// next post.
		mProid = proid * 1000;
	}

	/**
	 * 暂停任务
	 */
	public void pause() {
		mHandler.removeCallbacks(mInnerTask);
	}

	/**
	 * 执行任务预约
	 */
	private void execTaskSchedule() {
		mHandler.postDelayed(mInnerTask, mProid);
	}

	/**
	 * 继续执行任务
	 */
	public void resume() {
		// Runs the task at once instead of waiting out the rest of the interval.
		start();
	}

	/**
	 * 取消
	 */
	public void cancel() {
		pause();
		mTask = null;
		mHandler = null;
	}
}
