/*
 * Sends one goods exchange request in the background. The activity builds GoodsExchangeTaskParams,
 * and doExecute hands them to the application's HTTP requester. The resulting GoodsExchangeResult
 * goes to the listener. The params are held by reference and read only when doExecute runs, so
 * edits made after construction still reach the request.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GoodsExchangeTask extends AbstractTask<GoodsExchangeResult> {
    private GoodsExchangeTaskParams mGoodsExchangeTaskParams;

    public GoodsExchangeTask(TaskListener<GoodsExchangeResult> listener,
            GoodsExchangeTaskParams goodsExchangeTaskParams) {
        super(listener);
        this.mGoodsExchangeTaskParams = goodsExchangeTaskParams;
    }

    @Override
    protected GoodsExchangeResult doExecute() throws Exception {
        
        return AbbusApplication.getInstance().getHttpRequester()
                .exchangeGoods(mGoodsExchangeTaskParams);
    }

    /**
     * Plain public fields filled by the caller; the String fields stay null when the caller sets
     * nothing.
     */
    public static class GoodsExchangeTaskParams implements AbType {
        public int mId;// 商品的id
        public int mType;// 商品的类型 0虚拟 1实物
        public int mExchangeNum; // 兑换数量
        public int mTotalCoin; // 本次兑换总花费
        public String mConsignee; // 收件人
        public String mPhone; // 收件联系方式
        public String mAddress; // 收件人地址

        public int mDonateType; // 捐赠类型
    }
}
