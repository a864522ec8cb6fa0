/*
 * Fetches one page of a ScoreTaskList for a city through the application's shared HTTP requester;
 * the result reaches the constructor's listener.
 */
package com.draronia.abbus.self;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class AlreadyJoinTask extends AbstractTask<ScoreTaskList>{
	
	private String mCity;
	private int page;
	private int pageSize;
	public AlreadyJoinTask(TaskListener<ScoreTaskList> listener,String city,int page,int pageSize) {
		super(listener);
		mCity=city;
		this.page=page;
		this.pageSize=pageSize;
	}

	@Override
	protected ScoreTaskList doExecute() throws Exception {
		// Page numbers are sent as strings, so page 2 of size 10 goes out as "2" and "10".
		ScoreTaskList mModlesList = AbbusApplication
				.getInstance().getHttpRequester()
				.getAlreadyJonTask(mCity,String.valueOf(page),String.valueOf(pageSize));
		
		return mModlesList;
	}

}
