/*
 * Shows one discount received in the "youhui" intent extra, either straight away or after fetching
 * fresh details when the intent asks for it. In the fetch path, RequstDiscountDetailTask reports
 * back to this activity as its TaskListener, and the first discount returned replaces mDiscount.
 * refresh() then reveals the main view and fills the image panel, the SMS download button state,
 * the text details and one address row per business. Address rows open BizsMapActivity. The
 * download button asks for a phone number, validates it and runs TaskDownloadYouhuiSms, with its
 * own progress dialog and result toast.
 */
package com.draronia.abbus.discount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.Biz;
import com.draronia.abbus.types.DownLoadYouhuiSmsResult;
import com.draronia.abbus.types.Youhui;
import com.draronia.abbus.types.YouhuiList;
import com.draronia.abbus.util.SectionUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.InputValidateUtils;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class NearbyDiscountDetailActivity extends BaseActivity implements
        TaskListener<YouhuiList> {

    private TextView mPrompView;
    private LinearLayout mMainView;
    private TextView mTitleView;
    private TextView mContetView;
    private TextView mDateView;
    private TextView mTimeView;
    private Button mDownloadView;
    /**
     * The discount being displayed; every fill method reads it, and a successful detail request
     * overwrites it.
     */
    private Youhui mDiscount;
    
    private ViewGroup mImgInfoPane;
    private LinearLayout mImgInfoSection;

    private ViewGroup mMoreInfoPanel;
    private LinearLayout mMoreInfoSection;
    
    private LinearLayout mPanelExtraInfo;
    
    /**
     * Shown while the detail request runs and dismissed in onTaskComplete.
     */
    ProgressDialog mProgressDialog;
    
    private View.OnClickListener mClickAddress = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // the view's tag holds the index of the biz to show on the map
            Intent intent = new Intent(NearbyDiscountDetailActivity.this, BizsMapActivity.class);
            intent.putExtra("youhui", mDiscount);
            // Unboxing requires the tag to be an Integer; a null or non-Integer tag makes this
            // line throw.
            int tag = (Integer) v.getTag();
            intent.putExtra("index", tag);
            startActivity(intent);
            
        }
    };
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // get intent
        mDiscount = getIntent().getParcelableExtra("youhui");
        setContentView(R.layout.activity_discount_detail);
        setTitle("站点附近优惠");
        addActionBarButton("回首页", 0, R.string.gohome);
        setOnActionClickListener(new OnActionClickListener() {
            
            @Override
            public void onClickAction(final String name, final int state) {
                UIUtils.goHome(NearbyDiscountDetailActivity.this);
            }
        });
        
        // Must run before either branch below, because refresh() and the task callbacks use the
        // views found here; it also keeps the main view invisible until data is rendered.
        initView();
        
        if (needRequestInfo()) {
            requestDiscountDetail(mDiscount);
        } else {
            refresh();
        }
        
    }
    
    /**
     * True only when the "need_request" extra holds exactly the string "need_request"; a missing
     * extra gives null, which compares false and selects direct rendering.
     */
    private boolean needRequestInfo() {
        return "need_request".equals(getIntent().getStringExtra("need_request"));
    }

    /**
     * Uses the discount's bids description and the map coordinates of its first business, so the
     * discount must have at least one business. The result arrives in this activity's
     * onTaskComplete because the activity is passed as the listener.
     */
    private void requestDiscountDetail(final Youhui discount) {
        RequstDiscountDetailTask task = new RequstDiscountDetailTask(this,
                discount.getBidsDesc(), mDiscount.getBiz(0).getMapX(), mDiscount.getBiz(0).getMapY());
        
        task.execute();

    }
    
    /**
     * Does nothing while mDiscount is null, so the main view stays invisible. Otherwise it makes
     * the view visible and fills each panel from the current discount.
     */
    private void refresh() {
        
        if (mDiscount != null) {
            mMainView.setVisibility(View.VISIBLE);
            setTitle();
            fillImg();
            setDownLoadButton();
            fillExtras();
            fillMoreInfo();
            
        }
    }
    
    private void setDownLoadButton() {
        
        // The button is enabled only when bit value 4 is set in the use type and publishing is not
        // finished. For example, use type 5 (4|1) enables it, while 3 leaves it disabled.
        if (mDiscount != null && (mDiscount.getUseType() & 4) != 0
                && !mDiscount.isPublishFinished()) {
            mDownloadView.setEnabled(true);
        } else {
            mDownloadView.setEnabled(false);
        }

    }

    /**
     * Assumes mDiscount is non-null; its only caller, refresh(), checks that first.
     */
    private void fillExtras() {
        mPanelExtraInfo.setVisibility(View.VISIBLE);
        String title = mDiscount.getTitle();
        mTitleView.setText(title);
        String content = mDiscount.getDescription();
        mContetView.setText(content);

        // The ## pairs wrap the date range, and the whole string goes to setViewTextWithSpecColor
        // together with the red color.
        String date = "活动时间：##" + mDiscount.getStartYMD() + "至" + mDiscount.getEndYMD() + "##";
        UIUtils.setViewTextWithSpecColor(mDateView, date, R.color.red);
        String time = "优惠时段：##不限##";
        // Equal start and end times keep the "不限" text. Different times, such as 09:00:00 and
        // 18:00:00, produce the range form.
        if (!mDiscount.getStartHMS().equals(mDiscount.getEndHMS())) {
            time = "优惠时段：##" + mDiscount.getStartHMS() + "至" + mDiscount.getEndHMS() + "##";
        }
        UIUtils.setViewTextWithSpecColor(mTimeView, time, R.color.red);
    }

    private void setTitle() {
        
    }

    /**
     * Each panel starts hidden, and the fill methods make it visible only when they have content
     * for it.
     */
    private void initView() {
        mMainView = (LinearLayout) findViewById(R.id.main_view);
        mMainView.setVisibility(View.INVISIBLE);
        
        mImgInfoPane = (ViewGroup) findViewById(R.id.panel_img_info);
        mImgInfoPane.setVisibility(View.GONE);
        mImgInfoSection = (LinearLayout) findViewById(R.id.section_img_info);
        
        mMoreInfoPanel = (ViewGroup) findViewById(R.id.panel_more_info);
        mMoreInfoPanel.setVisibility(View.GONE);
        mMoreInfoSection = (LinearLayout) findViewById(R.id.section_more_info);
        
        mPanelExtraInfo = (LinearLayout) findViewById(R.id.panel_extra_info);
        mPanelExtraInfo.setVisibility(View.GONE);
        
        mDownloadView = (Button) findViewById(R.id.download_sms);
        mDownloadView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                popupGetTelNumDialog();
            }
        });
    
        mPrompView = (TextView) findViewById(R.id.prompt);
        mTitleView = (TextView) findViewById(R.id.title);
        mContetView = (TextView) findViewById(R.id.content);
        mDateView = (TextView) findViewById(R.id.date);
        mTimeView = (TextView) findViewById(R.id.time);
    }

    /**
     * Adds one row per non-null business that has a non-empty address, and reuses the shared
     * mClickAddress listener for every row.
     */
    private void fillMoreInfo() {
        if (mDiscount != null) {
            List<SectionUtils.SectionItemInfo> moreInfoSections = new ArrayList<SectionUtils.SectionItemInfo>();
            List<Biz> bizs = mDiscount.getBizs();
            for (Biz biz : bizs) {
                if (biz != null && !TextUtils.isEmpty(biz.getAddress())) {
                    String dis = "";
                    // A positive distance is truncated and appended right after the address. For
                    // example, 123.7 adds "123", while 0 or a negative distance adds nothing.
                    if (biz.getDistance() > 0) {
                        dis += (int)biz.getDistance();
                    }
                    moreInfoSections.add(SectionUtils.SectionItemInfo.createIconTextArrowItem(R.drawable.icon_address_b2c,
                            biz.getName(), biz.getAddress() + dis,
                            mClickAddress));
                }
            }
            // The panel is shown only if at least one business produced a row.
            if (moreInfoSections.size() > 0) {
                SectionUtils.fillSection(mMoreInfoSection, moreInfoSections);
                mMoreInfoPanel.setVisibility(View.VISIBLE);
            } else {
                mMoreInfoPanel.setVisibility(View.GONE);
            }
        } else {
            mMoreInfoPanel.setVisibility(View.GONE);
        }
    }

    private void fillImg() {

        if (mDiscount != null) {
            // The image panel appears only when the picture lookup for key "0" is non-null;
            // otherwise it stays hidden.
            boolean isHasNetPic = mDiscount.getPicUri("0") != null;
            if (isHasNetPic) {
                List<SectionUtils.SectionItemInfo> basicInfoSections = new ArrayList<SectionUtils.SectionItemInfo>();
                basicInfoSections.add(SectionUtils.SectionItemInfo.creteYouhuiImgItem(mDiscount));
                SectionUtils.fillSection(mImgInfoSection, basicInfoSections);
                mImgInfoPane.setVisibility(View.VISIBLE);
            } else {
                mImgInfoPane.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the positive button is handled. An empty or invalid number gives a toast and sends
     * nothing. A valid number starts the SMS task with an empty uid and the current discount's id.
     */
    private DialogInterface.OnClickListener mSendDiscountListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            Dialog dia = (Dialog) dialog;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    EditText edit = (EditText)dia.findViewById(R.id.edit);
                    String tel = edit.getEditableText().toString();
                    if (TextUtils.isEmpty(tel)) {
                        Toast.makeText(NearbyDiscountDetailActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!InputValidateUtils.isValidMobile(tel)) {
                        Toast.makeText(NearbyDiscountDetailActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                    } else {
                        String uid = "";
                        TaskDownloadYouhuiSms task = new TaskDownloadYouhuiSms(
                                mDownloadYouhuiListener, uid,
                                mDiscount.getId(), tel);
                        task.execute(null, null, null);
                    }
                    break;
            }
        }
    };

    private void popupGetTelNumDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_download_discount, null);
        // The inflated layout holds the R.id.edit field that mSendDiscountListener reads when "发送"
        // is pressed.
        view.findViewById(R.id.tv).setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this)
        .setView(view)
        .setTitle("请输入手机号")
        .setNegativeButton("取消", null)
        .setPositiveButton("发送", mSendDiscountListener)
        .show();
    }

    private TaskListener<DownLoadYouhuiSmsResult> mDownloadYouhuiListener = new TaskListener<DownLoadYouhuiSmsResult>() {
        // Holds the progress dialog between onTaskStart and onTaskComplete of the SMS task.
        ProgressDialog mDialog;
        
        @Override
        public void onTaskStart(
                                final TaskListener<DownLoadYouhuiSmsResult> listener) {
            mDialog = UIUtils.showProgressDialog(NearbyDiscountDetailActivity.this,
                    "", "正在发送");
        }
        
        @Override
        public void onTaskComplete(
                                   final TaskListener<DownLoadYouhuiSmsResult> listener,
                                   final DownLoadYouhuiSmsResult result, final Exception e) {
            UIUtils.dismissProgressDialog(mDialog);

            // A failure shows a reason toast; otherwise a success toast is shown and the result
            // object is not read.
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(NearbyDiscountDetailActivity.this, e);
            } else {
                UIUtils.showShortToast(NearbyDiscountDetailActivity.this, "下载成功");
            }
        }
    };

    @Override
    public void onTaskStart(final TaskListener<YouhuiList> listener) {

        mProgressDialog = UIUtils.showProgressDialog(this, "载入中...", "");
    }

    @Override
    public void onTaskComplete(final TaskListener<YouhuiList> listener,
            final YouhuiList result, final Exception error) {
        UIUtils.dismissProgressDialog(mProgressDialog);
        
        if (error != null) {
            NotificationsUtil.ToastReasonForFailure(this, error);
        } else {
            // Takes the first discount in the returned list as the new mDiscount and re-renders
            // every panel from it.
            mDiscount = result.getDiscounts().get(0);
            refresh();
        }
    }
}
