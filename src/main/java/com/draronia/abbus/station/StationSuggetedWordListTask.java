/*
 * Fetches suggested words for a keyword in a city, filtered by a type string, through the
 * application's HTTP requester when the task framework runs it, and hands the SuggestedWordList to
 * the listener.
 */
package com.draronia.abbus.station;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class StationSuggetedWordListTask extends AbstractTask<SuggestedWordList> {
	private String mCity;
	private String mKeyword;
	private String mType;

	public StationSuggetedWordListTask(TaskListener<SuggestedWordList> listener, String city, String keyword, String type) {
		super(listener);
		mCity = city;
		mKeyword = keyword;
		mType = type;
	}

	@Override
	protected SuggestedWordList doExecute() throws Exception {
		// Any exception from the request is thrown out of doExecute for AbstractTask to handle.
		return AbbusApplication.getInstance().getHttpRequester().getSuggestedWords(mCity, mKeyword, mType);
	}

}
