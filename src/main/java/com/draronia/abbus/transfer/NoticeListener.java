/*
 * Takes the result of a notice-loading task and fills a ViewFlipper on the transfer screen with
 * one view per notice, cycling through them. onTaskStart must run first, because it binds the
 * panel, the flipper and the two hide buttons that later calls use. Three seconds after notices
 * are shown, the panel switches to its hidden state through the same click path the hide buttons
 * use. A Boolean tag on the upper hide button records whether the panel is shown or hidden.
 * Tapping a notice opens its link in NoticeWebActivity when a network is available.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.draronia.abbus.bus.NoticeWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.notice.Notice;
import com.draronia.abbus.notice.NoticeList;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.Device;
import com.androidquery.AQuery;

public class NoticeListener implements TaskListener<NoticeList> {

    private ViewFlipper mNoticeFlipper;
    private AQuery mAq;
    private TransferTab mTransfer;
    private View mNoticePanel;
    private View hide_up,hide_down;

    public NoticeListener(TransferTab transferTab) {
        mTransfer = transferTab;
    }

    @Override
    public void onTaskStart(TaskListener<NoticeList> listener) {
        mAq = new AQuery(mTransfer);
        mNoticePanel = mAq.id(R.id.panel_notice).getView();
        mNoticeFlipper = (ViewFlipper) mAq.id(R.id.flipper_notice).getView();

        hide_up = mTransfer.findViewById(R.id.btn_hide);
        hide_down = mTransfer.findViewById(R.id.btn_hide2);
        hide_up.setOnClickListener(mHideClickListener);
        hide_down.setOnClickListener(mHideClickListener);
        // Tag true means the panel is shown; mHideClickListener flips it on each toggle.
        hide_up.setTag(true);
    }

    @Override
    public void onTaskComplete(TaskListener<NoticeList> listener,
                               NoticeList result, Exception e) {
        // Errors are only logged, and the panel is left as it was.
        if (e != null) {
            P.p("请求公告异常：" + e.getMessage());
        } else if (result != null) {
            showNotice(result);
        }

    }

    private void showNotice(NoticeList notice_list) {
        if (!ArrayUtils.isEmpty(notice_list.getNoticeList())) {
            // Schedules the automatic hide 3000 ms after notices arrive; any hide-button click
            // cancels it.
            mNoticePanel.postDelayed(callback, 3000);
            // Old notice views are removed so that a repeated result does not add to the previous
            // set.
            mNoticeFlipper.removeAllViews();
            // The value of getShowDuration becomes the flip interval, which ViewFlipper reads in
            // milliseconds.
            mNoticeFlipper.setFlipInterval(notice_list.getShowDuration());
            mNoticeFlipper.setInAnimation(AnimationUtils.loadAnimation(
                    mTransfer, R.anim.slide_down_in));
            mNoticeFlipper.setOutAnimation(AnimationUtils.loadAnimation(
                    mTransfer, R.anim.slide_down_out));
            View v = null;
            for (Notice notice : notice_list.getNoticeList()) {
                v = UIUtils.createNoticeView(mAq, mNoticeFlipper, notice);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            // Only a view whose tag is a Notice opens a page; other taps do
                            // nothing.
                            if ((tag != null) && (tag instanceof Notice)) {
                                gotoNoticePage((Notice) tag);
                            }
                        }
                    });
                    mNoticeFlipper.addView(v);
                }
            }
            // The panel shows only if at least one notice produced a view, and flipping starts
            // only with two or more, because one view has nothing to flip to.
            if (mNoticeFlipper.getChildCount() > 0) {
                mNoticePanel.setVisibility(View.VISIBLE);
                mNoticeFlipper.setAnimateFirstView(false);
                if (mNoticeFlipper.getChildCount() > 1) {
                    mNoticeFlipper.startFlipping();
                }
            }
        } else {
            mNoticePanel.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mHideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancels the pending automatic hide so a manual toggle is not followed by another
            // automatic one.
            mNoticePanel.removeCallbacks(callback);
            if (v == hide_up) {
                // Tag true (shown): animate with false, keep the upper button, flip the tag to
                // false and stop flipping. Tag false: animate with true, show the lower button,
                // flip the tag to true and restart flipping when there are at least two notices.
                if ((Boolean) hide_up.getTag()) {
                    AnimationUtil.bottomInAnimation(mNoticePanel,hide_up.getHeight(), false);
                    hide_up.setVisibility(View.VISIBLE);
                    hide_down.setVisibility(View.INVISIBLE);
                } else {
                    AnimationUtil.bottomInAnimation(mNoticePanel,hide_up.getHeight(), true);
                    hide_up.setVisibility(View.INVISIBLE);
                    hide_down.setVisibility(View.VISIBLE);
                }
                hide_up.setTag(!(Boolean) hide_up.getTag());
                if (!(Boolean) hide_up.getTag()) {
                    hideNotice();
                } else if (mNoticeFlipper.getChildCount() > 1) {
                    mNoticeFlipper.startFlipping();
                }
            }else {
                // The lower button replays a click on the upper one, so both share one state
                // toggle.
                hide_up.performClick();
            }
        }
    };

    private Runnable callback = new Runnable() {
        @Override
        public void run() {
            // Takes the same path as a tap on the upper hide button.
            hide_up.performClick();
        }
    };

    private void hideNotice() {
        if (mNoticePanel != null) {
            mNoticeFlipper.stopFlipping();
        }
    }

    private void gotoNoticePage(Notice notice) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(notice.getLink());
            if (!Device.isNetWorkValid()) {
                UIUtils.showShortToast(mTransfer, R.string.check_net_work);
            } else {
                Intent intent = new Intent(mTransfer, NoticeWebActivity.class);
                // The notice link becomes EXTRA_WEB_URL and getWebUrl becomes EXTRA_WEB_TITLE for
                // NoticeWebActivity.
                intent.putExtra("EXTRA_WEB_URL", sb.toString());
                intent.putExtra("EXTRA_WEB_TITLE",
                        notice.getWebUrl());
                mTransfer.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception while building or starting the page is printed and does not leave the
            // click handler.
            e.printStackTrace();
        }
    }
}
