/*
 * Fetches the notice list for a city through the application's HTTP requester, then downloads the
 * picture of each image notice into AQuery's file cache before returning the list unchanged.
 */
package com.draronia.abbus.notice;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Group;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

public class NoticeListTask extends AbstractTask<NoticeList> {

	private String mCity;

	public NoticeListTask(TaskListener<NoticeList> task, String city) {
		super(task);
		this.mCity = city;
	}

	@Override
	protected NoticeList doExecute() throws Exception {
		AQuery aq = new AQuery(AbbusApplication.getInstance());
		NoticeList nl = AbbusApplication.getInstance().getHttpRequester()
				.getNoticeList(this.mCity);

		Group<Notice> list = nl.getNoticeList();

		// Pre-load the pictures of image notices into the file cache
		for (Notice notice : list) {
			if (notice.getType() == Notice.Type.Image) {
				try {
					AjaxCallback<byte[]> cb = new AjaxCallback<byte[]>();
					cb.type(byte[].class).fileCache(true).expire(0)
							.url(notice.getPicUrl());
					aq.ajax(cb);
					// block waits for the download to finish, so pictures are fetched one after
					// another; a failure is printed and the loop moves on to the next notice.
					cb.block();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return nl;
	}
}
