package com.draronia.abbus.adaptor;

import java.util.List;

/**
 * Told of each page loaded by a paged list.
 */
public interface PageTaskListener<T> {

	void onTaskComplete(PageTaskListener<T> owner, List<T> result, int totalNum, int page,
			int totalPage, Exception ex, Object tag);
}
