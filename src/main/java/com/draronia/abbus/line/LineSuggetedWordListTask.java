/*
 * Background task that asks the application's HTTP requester for line-name suggestions matching a
 * keyword in a given city, with the listener passed to AbstractTask.
 */
package com.draronia.abbus.line;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.LineSuggestedWordList;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class LineSuggetedWordListTask extends
		AbstractTask<LineSuggestedWordList> {
	private String mCity;
	private String mKeyword;

	public LineSuggetedWordListTask(
			TaskListener<LineSuggestedWordList> listener, String city,
			String keyword) {
		super(listener);
		mCity = city;
		mKeyword = keyword;
	}

	@Override
	protected LineSuggestedWordList doExecute() throws Exception {
		// Any exception from the request propagates out of doExecute.
		return AbbusApplication.getInstance().getHttpRequester()
				.getLineSuggestedWords(mCity, mKeyword);
	}
}
