/*
 * Lets the user exchange one item for points. onCreate reads the ExchangeGoods from the intent,
 * shows its name and price, and shows either the phone field or the consignee, contact and address
 * fields, depending on type. onSubmit copies the inputs into GoodsExchangeTask params, checks them
 * per type, then asks for confirmation. Confirming runs the task behind a progress dialog. On a
 * non-null result, the stored user's coins are adjusted and a refresh broadcast is sent. A success
 * dialog then returns RESULT_OK with a flag to the caller.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.ParserUtils;
import com.draronia.common.util.SystemUtils;

public class GoodsExchangeActivity extends BaseActivity {

    /**
     * Key under which the caller must put the ExchangeGoods parcelable in the launching intent.
     */
    public static final String EXTRA_EXCHANGEGOODS = "extra_exchangegoods";

    /**
     * Boolean result extra, set to true only when the user acknowledges the success dialog.
     */
    public static final String EXTRA_EXCHANGE_GOODS_SUCCESS = "extra_exchange_goods_success";

    private ExchangeGoods mExchangeGoods;

    private GoodsExchangeTask mGoodsExchangeTask;

    /**
     * Rebuilt on every submit; the confirmation dialog and the task both read this latest copy.
     */
    private GoodsExchangeTask.GoodsExchangeTaskParams mGoodsExchangeTaskParams;

    private TextView mNameTv;

    private TextView mPriceTv;

    private LinearLayout mVirtualGoodView;

    private EditText mPhoneEt;

    private LinearLayout mEntityFoodView;

    private EditText mConsigneeEt;

    private EditText mContactEt;

    private EditText mAddressEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_exchange);
        setTitle("积分兑换");
        // Without extras the activity finishes before any view lookup, so findView and ensureUi
        // never run.
        if (!initStateHolder()) {
            finish();
        } else {
            findView();
            ensureUi();
        }
    }

    private boolean initStateHolder() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return false;
        }
        mExchangeGoods = intent.getParcelableExtra(EXTRA_EXCHANGEGOODS);
        return true;
    }

    private void findView() {
        mNameTv = (TextView) findViewById(R.id.nameTv);
        mPriceTv = (TextView) findViewById(R.id.priceTv);
        mVirtualGoodView = (LinearLayout) findViewById(R.id.virtualGoodView);
        mPhoneEt = (EditText) findViewById(R.id.phoneEt);

        mEntityFoodView = (LinearLayout) findViewById(R.id.entityFoodView);
        mConsigneeEt = (EditText) findViewById(R.id.consigneeEt);
        mContactEt = (EditText) findViewById(R.id.contactEt);
        mAddressEt = (EditText) findViewById(R.id.addressEt);
    }

    private void ensureUi() {
        ensureFoodUi();
        // Type 1 means physical goods; any other value, including 0, gets the layout with only the
        // phone field.
        if (mExchangeGoods.mType == 1) {// 实物
            ensureEntityFoodUi();
        } else {
            ensureVirtualUi();
        }
    }

    private void ensureEntityFoodUi() {
        // 实物同时处理地址
        mVirtualGoodView.setVisibility(View.GONE);
        mEntityFoodView.setVisibility(View.VISIBLE);
    }

    private void ensureVirtualUi() {
        // 处理手机号
        mVirtualGoodView.setVisibility(View.VISIBLE);
        mEntityFoodView.setVisibility(View.GONE);
    }

    /**
     * Price gets the points suffix, e.g. a price of 500 is shown as "500积分".
     */
    private void ensureFoodUi() {
        mNameTv.setText(mExchangeGoods.mName);
        mPriceTv.setText(mExchangeGoods.mPrice + "积分");
    }

    /**
     * Nothing is sent here; the request starts only after the user confirms the dialog.
     */
    public void onSubmit(View view) {
        initParams();
        if (checkParams()) {
            popupEnsureDoalog();
        }
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        mGoodsExchangeTaskParams = new GoodsExchangeTask.GoodsExchangeTaskParams();
        mGoodsExchangeTaskParams.mId = mExchangeGoods.mId;
        mGoodsExchangeTaskParams.mType = mExchangeGoods.mType;
        // Always exactly one unit, so the total cost equals the unit price.
        mGoodsExchangeTaskParams.mExchangeNum = 1;
        mGoodsExchangeTaskParams.mTotalCoin = mExchangeGoods.mPrice;

        // Consignee and address are copied for both types, but only the physical-goods check looks
        // at them.
        mGoodsExchangeTaskParams.mConsignee = mConsigneeEt.getText().toString()
                .trim();

        // The phone comes from a different field per type: type 0 reads the visible phone field,
        // every other type reads the contact field.
        if (mExchangeGoods.mType == 0) {// 如果是虚拟商品，使用手机号输入框
            mGoodsExchangeTaskParams.mPhone = mPhoneEt.getText().toString()
                    .trim();
        } else {// 如果是实物，使用另外个电话输入框
            mGoodsExchangeTaskParams.mPhone = mContactEt.getText().toString()
                    .trim();
        }

        mGoodsExchangeTaskParams.mAddress = mAddressEt.getText().toString()
                .trim();
    }

    /**
     * 检查提交的参数是否合法
     * 
     * @return
     */
    private boolean checkParams() {
        boolean valid;
        // Type 0 checks only the phone format; every other type goes through the physical-goods
        // checks.
        if (mExchangeGoods.mType == 0) {
            valid = checkVirtualGoodsSubmit();
        } else {
            valid = checkEntityGoodsSubmit();
        }
        return valid;
    }

    // 检查输入的手机号码是否合法
    private boolean checkVirtualGoodsSubmit() {
        boolean valid = true;
        if (!SystemUtils.isPhone(mGoodsExchangeTaskParams.mPhone)) {
            valid = false;
            UIUtils.showShortToast(this, "请输入正确的手机号");
        }
        return valid;
    }

    // 检查输入的实物相关参数是否合法
    private boolean checkEntityGoodsSubmit() {
        // Starts false and turns true only if every check passes. The checks run in order, and the
        // first failure shows its own toast. So an empty consignee is reported before an empty
        // phone, and the phone format is tested only after all three fields are non-empty.
        boolean valid = false;
        if (TextUtils.isEmpty(mGoodsExchangeTaskParams.mConsignee)) {
            UIUtils.showShortToast(this, "收件人不能为空");
        } else if (TextUtils.isEmpty(mGoodsExchangeTaskParams.mPhone)) {
            UIUtils.showShortToast(this, "手机号不能为空");
        } else if (TextUtils.isEmpty(mGoodsExchangeTaskParams.mAddress)) {
            UIUtils.showShortToast(this, "收件人地址不能为空");
        } else if (!SystemUtils.isPhone(mGoodsExchangeTaskParams.mPhone)) {
            UIUtils.showShortToast(this, "请输入正确的手机号");
        } else {
            valid = true;
        }
        return valid;
    }

    // 弹出提示，确定是否提交兑换
    private void popupEnsureDoalog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Type 0 asks to confirm the phone; type 1 shows recipient, phone and address under a
        // title; any other type gets no message.
        if (mGoodsExchangeTaskParams.mType == 0) {
            builder.setMessage("请确认手机号："
                    + mGoodsExchangeTaskParams.mPhone + "\n" + "提交后不可更改");
        } else if (mGoodsExchangeTaskParams.mType == 1) {
            builder.setTitle("请确认")
                    .setMessage(
                            "收件人：" + mGoodsExchangeTaskParams.mConsignee + "\n"
                                    + "联系电话："
                                    + mGoodsExchangeTaskParams.mPhone + "\n"
                                    + "收件地址："
                                    + mGoodsExchangeTaskParams.mAddress + "\n"
                                    + "提交后不可更改");
        }
        // The negative button carries the confirm label and starts the exchange. The positive
        // button carries the refill label and only closes the dialog, so the inputs stay for
        // editing.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exchangeGoods();
            }
        }).setPositiveButton("重填", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /** 对商品兑换 */
    private void exchangeGoods() {
        // 检查网络连接
        if (Device.isNetWorkValid()) {
            // A task kept from an earlier confirmation is cancelled before a new one replaces it,
            // so the activity tracks one exchange request at a time.
            if (mGoodsExchangeTask != null) {
                mGoodsExchangeTask.cancel(true);
            }
            // The listener shows a progress dialog worded by the two string resources while the
            // task runs.
            mGoodsExchangeTask = new GoodsExchangeTask(
                    new ExchangeGoodsTaskListener(this, R.string.exchange_goods,
                            R.string.exchanging), mGoodsExchangeTaskParams);
            mGoodsExchangeTask.execute();
        } else {
            UIUtils.showShortToast(this, R.string.check_net_work);
        }
    }

    private class ExchangeGoodsTaskListener extends
            ProgressDialogTaskListener<GoodsExchangeResult> {

        public ExchangeGoodsTaskListener(Activity act, int titleId, int msgId) {
            super(act, titleId, msgId);
        }

        @Override
        protected void processResult(GoodsExchangeResult result) {
            // A null result leaves the stored user, the broadcast and the success dialog
            // untouched.
            if (result != null) {
                refreshUser(result);
                sendBroadCast();
                pupopExchangeSuccessDialog();
            }
        }

        /**
         * Overridden with an empty body, so dismissing the progress dialog adds no action from
         * this class.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }

    };

    /**
     * Applies the result to the stored user and saves it back. mAddCoin is negated and passed to
     * updateABUser together with 0, mAddScore and the grade fields. Green coin is then lowered by
     * mGreenCoin.
     */
    private void refreshUser(GoodsExchangeResult result) {
        // 积分变化
        ABUser aBUser = AbbusApplication.getInstance().getSettingsManager()
                .getUser();
        aBUser.updateABUser(-result.mAddCoin, 0, result.mAddScore,
                result.mGrade, result.mGradeName);
        // The stored green coin is a string; e.g. "120" with mGreenCoin 20 becomes "100", and a
        // value parserInt cannot read counts as 0, giving "-20".
        aBUser.setGreenCoin(ParserUtils.parserInt(aBUser.getGreenCoin(), 0)
                - result.mGreenCoin + "");
        // Writes the changed user back through the settings manager.
        AbbusApplication.getInstance().getSettingsManager().setUser(aBUser);
    }

    public void sendBroadCast() {
        // Any receiver registered for this action string is notified; no extras are attached.
        Intent intent = new Intent("ACTION_FORCE_REFRESH_COIN_LIST");
        sendBroadcast(intent);
    }

    /** 兑换失败 */
    public void dealExchangeFail(Exception e) {
        // Turns the exception into a toast for the user through NotificationsUtil.
        NotificationsUtil.ToastReasonForFailure(this, e);
    }

    private void pupopExchangeSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("兑换申请成功").setMessage("我们会在三个工作日内处理您的兑换");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The caller learns of success only through this result, sent when the user taps
                // the button.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_EXCHANGE_GOODS_SUCCESS, true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
