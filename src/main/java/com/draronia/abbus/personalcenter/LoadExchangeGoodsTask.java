/*
 * Fetches a page of exchange or donation goods over HTTP on the task framework. When the result
 * has at least one item, it is saved as XML in settings as a local backup. The params object
 * carries the type and paging values to the requester and reads the current city when asked.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class LoadExchangeGoodsTask extends AbstractTask<ExchangeGoodsResult>{
	private LoadExchangeGoodsTaskParams mLoadExchangeGoodsTaskParams;

	public LoadExchangeGoodsTask(
			TaskListener<ExchangeGoodsResult> taskListener,
			LoadExchangeGoodsTaskParams loadExchangeGoodsTaskParams) {
		super(taskListener);
		mLoadExchangeGoodsTaskParams = loadExchangeGoodsTaskParams;
	}
	
	@Override
	protected ExchangeGoodsResult doExecute() throws Exception {
		ExchangeGoodsResult result = AbbusApplication.getInstance().getHttpRequester()
				.loadExchangeGoods(mLoadExchangeGoodsTaskParams);
		return result;
	}
	
	@Override
	protected void onPostExecute(ExchangeGoodsResult result, Exception exception) {
		updateResultToLocalBackup(result);
	}
	
	private void updateResultToLocalBackup(ExchangeGoodsResult result) {
		// A null or empty result leaves the previous backup in place rather than overwriting it.
		if (result != null && result.mExchangeGoodList.size() > 0) {
			AbbusApplication
					.getInstance()
					.getSettingsManager()
					.setExchangeGoodsBackup(result.toXml());
		}
	}
	
	public static class LoadExchangeGoodsTaskParams {
		public static final int TYPE_EXCHANGE = 0;// 加载兑换物品
		public static final int TYPE_DONATE = 1;// 加载捐赠物品
		
		public int mType;
		public int mP;
		public int mPn;

		public LoadExchangeGoodsTaskParams(int page, int pageNum, int type){
			mType = type;
			mP = page;
			mPn = pageNum;
		}

		/**
		 * Read from settings on each call, not captured at construction.
		 */
		public String getCurrentCity() {
			return AbbusApplication.getInstance().getSettingsManager().getCity();
		}
	}
}
