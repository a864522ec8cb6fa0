/*
 * Task that runs a keyword group search through the application's HTTP requester and returns the
 * resulting GroupResultList for the listener given at construction.
 */
package com.draronia.abbus.greentrip;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetSearchGroupTask extends AbstractTask<GroupResultList>{
	private String mKeywords;
	private String mSort;
	private String mType;

	public GetSearchGroupTask(TaskListener<GroupResultList> taskListener, String type, String keywords,
			String sort) {
		super(taskListener);
		mType = type;
		mKeywords = keywords;
		mSort = sort;
	}

	@Override
	protected GroupResultList doExecute() throws Exception {
		// The requester takes sort first, then type and keywords, which differs from the
		// constructor's order of type, keywords, sort.
		GroupResultList groupResultList = AbbusApplication.getInstance()
				.getHttpRequester().getSearchGroupResultList(mSort,  mType, mKeywords);
		return groupResultList;
	}
}
