/*
 * Coordinates downloading a city's real-time bus lines. One shared instance keeps at most one
 * download task, acts as that task's listener, saves the result through the config provider, and
 * forwards start and completion events to the caller's listener. A new download or a cancel
 * replaces or drops the previous task and listener.
 */
package com.draronia.abbus.realdatabus;

import com.draronia.abbus.types.NextBusItemList;
import com.draronia.common.task.TaskListener;

public class NextBusLinesManager implements TaskListener<NextBusItemList> {

	private NextBusConfigProvider mNextBusConfigProvider;
	private DownloadNextbusTask mDownloadNextBusTask;
	private TaskListener<NextBusItemList> mDownloadListener;
	private static NextBusLinesManager ins = new NextBusLinesManager();

	public static NextBusLinesManager instance() {
		return ins;
	}

	private NextBusLinesManager() {
		mNextBusConfigProvider = new NextBusConfigProvider();
	}

	/**
	 * Cancels any running task before starting a new one. The previous caller's listener is
	 * replaced, so only the latest caller hears about completion.
	 */
	public void download(String city,
			TaskListener<NextBusItemList> downloadListener) {
		mDownloadListener = downloadListener;
		if (mDownloadNextBusTask != null) {
			mDownloadNextBusTask.cancel(true);
		}
		mDownloadNextBusTask = new DownloadNextbusTask(this,
				getDownloadNextbusParams(city));
		mDownloadNextBusTask.execute();
	}

	/**
	 * Clears the listener before cancelling so that no callback reaches the caller afterwards.
	 * Does nothing when no task is running.
	 */
	public void cancelDownload() {
		if (mDownloadNextBusTask != null) {
			mDownloadListener = null;
			mDownloadNextBusTask.cancel(true);
			mDownloadNextBusTask = null;
		}

	}

	private DownloadNextbusTask.DownloadNextbusParams getDownloadNextbusParams(String city) {
		return new DownloadNextbusTask.DownloadNextbusParams(city);
	}

	@Override
	public void onTaskStart(TaskListener<NextBusItemList> listener) {
		if (mDownloadListener != null) {
			mDownloadListener.onTaskStart(mDownloadListener);
		}
	}

	/**
	 * Saves the result, even a null one with an error, before notifying the caller. The listener
	 * is then cleared, so each download notifies at most once.
	 */
	@Override
	public void onTaskComplete(TaskListener<NextBusItemList> listener,
			NextBusItemList result, Exception e) {
		mDownloadNextBusTask = null;
		mNextBusConfigProvider.saveNextbusLines(result, e);
		if (mDownloadListener != null) {
			mDownloadListener.onTaskComplete(mDownloadListener, result, e);
			mDownloadListener = null;
		}
	}


}
