/*
 * Builds the list row for one ride segment of a transfer plan. createConvertView inflates or
 * reuses the row and shows a subway badge in the title. It then fills a vertical container with
 * one item per candidate bus line, hides all but the first item while the segment is collapsed,
 * and appends a toggle when there is more than one line. Each bus item opens a pass-through
 * station dialog, the line detail screen, or a next-bus query whose result is prepended to that
 * bus's real-time list. Collapse flags live on the SegmentModule objects in the shared module
 * list, and every change reaches the screen by rebuilding rows through the shared adapter.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.ContinueJourneyReportData;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.journeyreport.JourneyReportActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.journeyreport.JourneyReportHelper;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.line.LineDetailActivity.BundleParam;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferDetailListAdapter;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.transfer.TransferList.Bus;
import com.draronia.abbus.transfer.TransferList.BusClusterData;
import com.draronia.abbus.transfer.TransferList.BusSegmentData;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.widget.BaseGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐车的基类的绘画代码合并
 */
public class BusUpBaseSegmentModule extends SegmentModule {
    /**
     * Shared list of the segment modules on the detail screen; expanding this segment first
     * collapses every module in it.
     */
    private List<SegmentModule> mSegmentMoudles;
    /**
     * Adapter that owns these rows; notifyDataSetChanged on it is how collapse changes and new
     * real-time data get drawn, since rows are rebuilt rather than patched.
     */
    private TransferDetailListAdapter mTransferDetailListAdapter;
    /**
     * Position of this plan in the transfer list; used to reach its segment list and SQL data, and
     * copied into line-detail and journey-report parameters.
     */
    private int busClusterIndex;
    /**
     * Cluster data for the same plan; getTransferSegmentIndex searches its segmentList and
     * journey-report data carries it as is.
     */
    private BusClusterData mCluster;
    /**
     * Same object as the activity passed to super, kept under its Activity type for event logging,
     * dialogs and window metrics.
     */
    private Activity mActivity;
    public BusUpBaseSegmentModule(TransferDetailActivity activity,
                                  List<SegmentModule> segmentMoudles, TransferDetailListAdapter adapter,
                                  int busClusterIndex, BusClusterData cluster) {
        // The TransferDetailActivity given here is read back as mDetailActivity for inflating,
        // starting screens and the next-bus request flag.
        super(activity);
        mSegmentMoudles = segmentMoudles;
        mTransferDetailListAdapter = adapter;
        this.busClusterIndex = busClusterIndex;
        this.mCluster = cluster;
        this.mActivity = activity;
    }

    @Override
    public Drawable getDrawble(Context mContext) {
        // Same up-arrow icon that DialogAdapter puts on the first station of the station list.
        Drawable drable = mContext.getResources().getDrawable(
                R.drawable.icon_seg_up);
        return drable;
    }

    @Override
    public View createConvertView(final int position, View convertView,
                                  final ViewGroup parent) {

        // A recycled row keeps its inflated layout, but createBusContainer later clears the bus
        // container, so old bus items never pile up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mDetailActivity).inflate(
                    R.layout.list_item_segment_up, null);

        }

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        titleView.setText(getTitle());
        // 标题
        View titleContainerView = convertView.findViewById(R.id.title_container);
        // Passes this module, so the badge reflects this segment's own bus list.
        setTitleContainer(titleContainerView, this);

        // 下面的初始化的坐车线面板
        final SegmentModule segmentModule = this;
        // Order matters: the container is cleared, then bus items are added, then
        // refreshBusContainer finds them by id, and the toggle is appended last so it sits below
        // them and is not treated as a bus item.
        LinearLayout busContainer = createBusContainer(convertView);
        // 填充
        fillBusContainer(segmentModule, parent, busContainer);
        // 刷新显示收起还是展开
        refreshBusContainer(segmentModule, busContainer);
        // 底部的收起的按钮
        addShinkButton(segmentModule, busContainer);

        return convertView;
    }

    /**
     * Both subway views are hidden first because a recycled row may still show them from another
     * segment.
     */
    protected void setTitleContainer(View titleContainerView, SegmentModule segmentModule) {
        titleContainerView.findViewById(R.id.subway_icon).setVisibility(View.GONE);
        titleContainerView.findViewById(R.id.subway_entry).setVisibility(View.GONE);

        BusSegmentData data = segmentModule.data;
        // The badge appears only when the segment has exactly one line and that line is a subway;
        // with two or more lines it stays hidden even if one is a subway.
        if (data.busList.size() == 1 && data.busList.get(0).isSubway) {
                    titleContainerView.findViewById(R.id.subway_icon).setVisibility(View.VISIBLE); // 都显示地铁的icon
                    // The entrance label is added only when an entrance name exists; for example
                    // entrance "A" becomes "A口入".
                    if (!TextUtils.isEmpty(data.startSubwayEntrance)) {
                        TextView subwayExitView =(TextView)titleContainerView.findViewById(R.id.subway_entry);
                        subwayExitView.setVisibility(View.VISIBLE); // 顺便显示下进入口
                        subwayExitView.setText(new StringBuilder(data.startSubwayEntrance)
                                .append("口入").toString());
                    }
        }
    }

    /**
     * 增加底部的收起按钮 或者 展开的按钮
     **/
    protected void addShinkButton(final SegmentModule segmentModule,
                                  LinearLayout busContainer) {
        // A segment with a single line gets no toggle, since there is nothing to hide.
        if (segmentModule.data.busList.size() > 1) {//多个公交线
            // 收起关闭的按钮
            LinearLayout shinkButtonContiner = new LinearLayout(busContainer
                    .getContext());
            // 收起的按钮
            shinkButtonContiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengStatisticalUtil.onEvent(mActivity,
                            "EVNET_ID_TRANSFER_DETAIL_CLICK_DOWN_NARROW");
                    // The state before the click decides the action.
                    boolean b = segmentModule.isShink();
                    // Expanding is exclusive: every module in the shared list is collapsed, then
                    // this one is reopened, so among those modules only this segment stays open.
                    if (b) {
                        //特殊的: 打开点击了本segmentModulem, 则其他的都关闭
                        for (SegmentModule segment : mSegmentMoudles) {
                            segment.setShink(true);
                        }
                        segmentModule.setShink(false);

                    } else {
                        // Collapsing changes only this module and leaves the others as they are.
                        segmentModule.setShink(true);
                    }
                    P.p("isShinkd = " + segmentModule.isShink());

                    // Triggers a redraw; createConvertView rebuilds the container and the toggle
                    // from the new flags.
                    mTransferDetailListAdapter.notifyDataSetChanged();
                }
            });
            shinkButtonContiner.setOrientation(LinearLayout.VERTICAL);
            shinkButtonContiner.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // 5dp margin above and below the toggle.
            lp0.topMargin = lp0.bottomMargin = UIUtils.dpi2px(busContainer
                    .getContext(), 5);
            busContainer.addView(shinkButtonContiner, lp0);

            // A 10dp-high divider image spans the full width above the toggle label.
            ImageView divder = new ImageView(busContainer.getContext());
            LinearLayout.LayoutParams lpDivder = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, UIUtils.dpi2px(busContainer
                    .getContext(), 10));
            divder
                    .setImageResource(R.drawable.divider_transfer_detail);
            shinkButtonContiner.addView(divder, lpDivder);

            LinearLayout shrinkButonPanel = new LinearLayout(busContainer
                    .getContext());
            shrinkButonPanel.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpshrinkButonPanel = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shinkButtonContiner.addView(shrinkButonPanel, lpshrinkButonPanel);

            TextView titleView = new TextView(busContainer.getContext());
            // The ids text_view and imaget_view let refreshShinkButton find these two views inside
            // the panel.
            titleView.setId(R.id.text_view);
            int color = busContainer.getContext().getResources().getColor(
                    R.color.blue_transfer_detail_line);
            titleView.setTextColor(color);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shrinkButonPanel.addView(titleView, lp1);

            ImageView iconView = new ImageView(busContainer.getContext());
            iconView.setId(R.id.imaget_view);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = UIUtils.dpi2px(busContainer.getContext(), 5);
            shrinkButonPanel.addView(iconView, lp2);

            // Label and icon are set here from the current collapse flag.
            refreshShinkButton(segmentModule, shrinkButonPanel);
        }

    }

    /** 根据状态来显示具体的坐车路线 **/
    protected void refreshBusContainer(final SegmentModule segmentModule,
                                       LinearLayout busContainer) {
        // Stays at child 0 when collapsed, because the only visible item is then the first child.
        int lastShowingBusIndex = 0;
        // Collapsed: only the first child with id bus_item stays visible and the rest are set to
        // GONE; the toggle has no such id and is not touched.
        if (segmentModule.isShink()) {
            lastShowingBusIndex = 0;
            boolean  firstShow = false;
            for (int i = 0; i < busContainer.getChildCount(); i++) {
                View childView = busContainer.getChildAt(i);
                if (childView.getId() == R.id.bus_item) {
                    if(!firstShow) {
                        childView.setVisibility(View.VISIBLE);
                        firstShow = true;
                    }else {
                        childView.setVisibility(View.GONE);
                    }
                }
            }
        }else {
            // Expanded: every bus item is shown and lastShowingBusIndex ends at the last one, e.g.
            // with three lines in children 0, 1 and 2 it becomes 2.
            for (int i = 0; i < busContainer.getChildCount(); i++) {
                View childView = busContainer.getChildAt(i);
                if (childView.getId() == R.id.bus_item) {
                    childView.setVisibility(View.VISIBLE);
                    lastShowingBusIndex = i;
                }
            }
        }


        // The child at this index must hold a divider view; fillBusContainer adds bus items before
        // any other child, so child 0 is always the first bus item when the list is not empty.
        View lastBusItem = busContainer.getChildAt(lastShowingBusIndex);
        View divider = lastBusItem.findViewById(R.id.divider);
        // Hiding the last visible item's divider leaves no separator line under the final line
        // shown.
        divider.setVisibility(View.GONE);// 最后一条不显示
    }

    /** 填入数据 **/
    protected void fillBusContainer(final SegmentModule segmentModule,
                                    final ViewGroup parent, LinearLayout busContainer) {
        // One item per candidate line in busList order, so the child index equals the list index.
        for (final Bus bus : segmentModule.data.busList) {
            final View busView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_trans_detail_bus_item, null);// 一个线
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            busContainer.addView(busView, lp);
            // Every bus item gets the same id, bus_item, which is how refreshBusContainer tells
            // items apart from the toggle.
            busView.setId(R.id.bus_item);
            TextView tvStationCount = (TextView) busView
                    .findViewById(R.id.tv_trans_station);
            // Shows the stop count minus one, e.g. passDepotCount 8 shows "7站".
            tvStationCount.setText(bus.passDepotCount-1 + "站");// passDepotCount是停靠点
            busView.findViewById(R.id.tv_trans_station)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UMengStatisticalUtil.onEvent(mActivity,
                                    "EVNET_ID_TRANSFER_DETAIL_UP_BUS");
                            // Builds the dialog fresh on each tap from this item's bus.
                            showTransferStationDialog();
                        }

                        // Content must be set before the window size is read and changed; the
                        // dialog has no title and can be closed by the back key or a touch
                        // outside.
                        private void showTransferStationDialog() {
                            final Dialog dialog = new Dialog(mActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            View v = LayoutInflater
                                    .from(mActivity)
                                    .inflate(
                                            R.layout.panel_bus_up_segment_dialog,
                                            null);
                            dialog.setContentView(v);
                            ensureView(dialog, v, getPassStationList());
                            Window dialogWindow = dialog.getWindow();
                            WindowManager m = mActivity.getWindowManager();
                            Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                            WindowManager.LayoutParams p = dialogWindow
                                    .getAttributes(); // 获取对话框当前的参数值
                            // Sizes come from the default display, e.g. a 1920 by 1080 pixel
                            // screen gives height 1248 and width 918; the int cast drops any
                            // fraction.
                            p.height = (int) (d.getHeight() * 0.65); // 高度设置为屏幕的0.65
                            p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
                            // Attributes are applied before show so the dialog opens at that size.
                            dialogWindow.setAttributes(p);
                            dialog.show();
                        }

                        private ArrayList<String> getPassStationList() {
                            // Station names are split on single spaces, keeping their order for
                            // the dialog list; two spaces in a row yield an empty entry.
                            String[] stations = bus.passDepotName.split(" ");
                            ArrayList<String> list = new ArrayList<String>();
                            for (String str : stations) {
                                list.add(str);
                            }
                            return list;
                        }

                        private void ensureView(final Dialog d, View view,
                                                ArrayList<String> stationList) {
                            TextView tvLineName = (TextView) view
                                    .findViewById(R.id.tv_line_name);
                            TextView tvGoLineDetail = (TextView) view
                                    .findViewById(R.id.tv_go_to_line_detail);
                            TextView tvLineDirect = (TextView) view
                                    .findViewById(R.id.tv_line_direct);
                            TextView tvPassStation = (TextView) view
                                    .findViewById(R.id.tv_pass_station);

                            tvLineName.setText(bus.abbrName);
                            // Count shown is names minus one, e.g. 8 names give "途经7站".
                            tvPassStation.setText("途经"
                                    + (stationList.size() - 1) + "站");
                            // Direction text comes from BusLineNameFormatUtil.getEnd applied to
                            // the full line name.
                            tvLineDirect.setText("(开往"
                                    + BusLineNameFormatUtil.getEnd(bus.name)
                                    + ")");
                            ListView listView = (ListView) view
                                    .findViewById(R.id.listview);
                            // Adapter over the station names; it marks the first name as the
                            // boarding stop and the last as the alighting stop.
                            DialogAdapter adapter = new DialogAdapter(
                                    mActivity);
                            adapter.setGroup(stationList);
                            listView.setAdapter(adapter);
                            // 注册线路详情
                            tvGoLineDetail
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Opens line detail, or the offline download prompt
                                            // when there is no local data, and closes the dialog
                                            // either way.
                                            gotoLineDetailActivity(
                                                    bus,
                                                    segmentModule);
                                            d.dismiss();
                                        }
                                    });
                            // 注册返回
                            view.findViewById(R.id.btn_back)
                                    .setOnClickListener(
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        View v) {
                                                    d.dismiss();
                                                }
                                            });
                        }

                        // Adapter for the dialog's station list; getView inflates a new row on
                        // every call instead of reusing convertView.
                        class DialogAdapter extends BaseGroupAdapter<String> {

                            public DialogAdapter(Context context) {
                                super(context);
                            }

                            @Override
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View pView = LayoutInflater
                                        .from(mActivity)
                                        .inflate(
                                                R.layout.panel_bus_up_segment_dialog_item,
                                                null);
                                ImageView ivLeft = (ImageView) pView
                                        .findViewById(R.id.iv_left);
                                View vLine = pView.findViewById(R.id.v_left_line);
                                View vLineUp = pView.findViewById(R.id.v_left_line_up);
                                TextView tvStationName = (TextView) pView
                                        .findViewById(R.id.tv_station_name);

                                // First row gets the up icon with the connector above hidden; last
                                // row gets the down icon with the connector below hidden; middle
                                // rows get a blue circle. With a single name, position 0 also
                                // equals getCount() - 1, but the first branch wins.
                                if (position == 0) {
                                    ivLeft
                                            .setImageResource(R.drawable.icon_seg_up);
                                    vLineUp.setVisibility(View.GONE);
                                } else if (position == getCount() - 1) {
                                    ivLeft
                                            .setImageResource(R.drawable.icon_seg_down);
                                    vLine.setVisibility(View.GONE);
                                } else {
                                    ivLeft
                                            .setImageResource(R.drawable.ic_blue_circle);
                                }


                                tvStationName.setText(getItem(position));

                                return pView;
                            }
                        }

                    });

            //查看下一班车
            busView.findViewById(R.id.refresh_nexttime).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UMengStatisticalUtil.onEvent(mActivity,
                            "EVNET_ID_TRANSFER_DETAIL_REAL_DATA", "方案详情-查看其实车辆");
                    // Passes the refresh button so the task listener can spin it while the request
                    // runs.
                    queryNextBus(bus, v);
                }
            });

            TextView lineNameView = (TextView) busView
                    .findViewById(R.id.line_name);
            // The label is set only when abbrName is non-empty; the text between the ## tokens,
            // the bracketed direction such as "(开往X)", is drawn grey.
            if (!TextUtils.isEmpty(bus.abbrName)) {
                CharSequence busNameStationCountStr = StringUtils
                        .setSpanBetweenTokens(
                                bus.abbrName + "##(" + "开往"
                                        + BusLineNameFormatUtil.getEnd(bus.name)
                                        + ")##",
                                "##", new ForegroundColorSpan(Color.GRAY));
                lineNameView.setText(busNameStationCountStr);
            }
            // 设置进入路线活动
            lineNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same navigation path as the dialog's line-detail link, including the offline
                    // check.
                    gotoLineDetailActivity(bus, segmentModule);
                }
            });
            // 线的具体时间
            TextView timeView = (TextView) busView.findViewById(R.id.time);

            // Working-hours text comes straight from the bus.
            timeView.setText(bus.getWorkTimeUIDesc());
            // 下一班车的显示
            refreshNextBusView(busView.findViewById(R.id.nextbus_container),
                    bus);
        }
    }

    /**
     * In offline search mode with no data for the current city, the download or switch-mode prompt
     * is shown instead of navigating.
     */
    private void gotoLineDetailActivity(final Bus bus,
                                        final SegmentModule segmentModule) {
        UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_TRANSFER_DETAIL_CLICK_BUSLINE");
        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(mActivity)) {
            UIUtils.showPromptDownloadAndSwitchSearchModeDialog(mActivity);
        } else {
            // The segment index is found by matching this module's data in the transfer list and
            // may be -1 when nothing matches.
            gotoLineDetailActivity(bus, getSegmentIndex(segmentModule));
        }
    }

    /** 实时显示:请求了下一班车且有实时信息并正常运营时显示下一班车,非正常运营时显示运营状态 **/
    private void refreshNextBusView(View view, Bus bus) {

        // Both panels are hidden first, so at most one of them is visible afterwards.
        View nextBusPanle = view.findViewById(R.id.nextbus_panle);
        nextBusPanle.setVisibility(View.GONE); // 下一辆车
        View transferStatePanel = view.findViewById(R.id.transferStatePanel);
        transferStatePanel.setVisibility(View.GONE);
        view.findViewById(R.id.transferStatePanel).setVisibility(View.GONE);

        // 成功取到公交数据
        if (mDetailActivity.isRequestNextBus()
                && bus.isHasBusOnLine() && bus.isBusNormalState()) {
            nextBusPanle = view.findViewById(R.id.nextbus_panle);
            nextBusPanle.setVisibility(View.VISIBLE); // 下一辆车
            TextView stopView = (TextView) nextBusPanle
                    .findViewById(R.id.stop_info);
            // Reads entry 0, which is where the query listener inserts the newest result.
            BusOnLine busOnLine = bus.realTimeData.mBusOnLineList.get(0);
            stopView.setText(getRealDataShowMsg(busOnLine));
        } else if (!bus.isBusNormalState()) {
            transferStatePanel.setVisibility(View.VISIBLE); // 运营状态提示
            TextView busStateView = (TextView) view.findViewById(R.id.transferStateTv);
            busStateView.setText(bus.getStateDesc());
        }
    }

    /**
     * Builds e.g. "##3##站后到达", where UIUtils.colorToText paints the 3 between the tokens red; an
     * arrived bus shows "刚刚到达" with no span.
     */
    private CharSequence getRealDataShowMsg(BusOnLine busOnLine) {
        final String arriveHead = "刚刚到达";
        final String station = "站后到达";
        final String token = "##";
        final String distanceTagetStationNo = busOnLine
                .getDistanceTargetStationNo() + "";
        boolean isArrive = false;
        // Arrival needs both a distance of 0 and the arrive flag; distance 0 without the flag
        // shows "0站后到达".
        if (busOnLine.getDistanceTargetStationNo() == 0
                && busOnLine.isArrive()) {
            isArrive = true;
        }
        StringBuilder sb = new StringBuilder();
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        if (isArrive) {
            sb.append(arriveHead);

        } else {
            sb.append(token + distanceTagetStationNo + token + station);
            colorSpanList.add(new ForegroundColorSpan(Color.RED));
        }
        CharSequence charSequence = UIUtils.colorToText(sb.toString(),
                colorSpanList, token);
        return charSequence;
    }

    /**
     * Parameters travel under the extra key "activity_param".
     */
    protected void gotoLineDetailActivity(Bus bus, int busSegmentIndex) {
        Intent intent = new Intent(mDetailActivity, LineDetailActivity.class);
        intent.putExtra("activity_param",
                getTransferReportBundleParam(bus, busSegmentIndex));
        mDetailActivity.startActivity(intent);
    }

    /**
     * comeFrom is 1; isHasRealData is true only when the bus's real-time list has at least one
     * entry.
     */
    private BundleParam getTransferReportBundleParam(Bus bus, int busSegmentIndex) {
        BundleParam param = new BundleParam();
        param.setTransferList(getTransferList());
        param.setComeFrom(1);
        param.setBusLineName(bus.name);
        param.setBusClusterIndex(busClusterIndex);
        param.setBusSegmentIndex(busSegmentIndex);
        param.setBus(bus);
        param.setIsHasRealData(bus.realTimeData.mBusOnLineList.size() != 0);
        return param;
    }

    /**
     * Linear search over the plan's segments using BusSegmentData.isEquals; returns -1 when no
     * segment matches.
     */
    private int getSegmentIndex(SegmentModule segmentModule) {

        ArrayList<BusSegmentData> segmentList = getTransferList().transferList
                .get(busClusterIndex).segmentList;
        for (int i = 0; i < segmentList.size(); i++) {
            if (BusSegmentData.isEquals(segmentList.get(i), segmentModule.data)) {
                return i;
            }
        }
        return -1;
    }

    private TransferList getTransferList() {
        return mDetailActivity.getTransferList();
    }


    /**
     * Hands the line name, its segment end station and continuation data to JourneyReportHelper,
     * whose callback opens the report screen.
     */
    private void dealJourneyReport(Bus bus) {
        JourneyReportHelper helper = new JourneyReportHelper(new JourneyReportInitCallBack(), mDetailActivity, bus.name, bus.getSegmentEndStation(), getContinueJourneyReportData(bus));
        helper.dealJourneyReport();
    }

    /**
     * Forwards the helper's result to gotoJoureyReportActivity.
     */
    private class JourneyReportInitCallBack implements JourneyReportHelper.Callback {

        @Override
        public void onCallBack(JourneyReportData journeyReportData, ContinueJourneyReportData continueJourneyReportData) {
            gotoJoureyReportActivity(journeyReportData, continueJourneyReportData);
        }

    }

    /**
     * 进入行程报告页
     */
    private void gotoJoureyReportActivity(JourneyReportData journeyReportData,
                                          ContinueJourneyReportData continueJourneyReportData) {
        // Each extra is added only when its data is non-null, so the report screen may receive
        // one, both or neither.
        Intent intent = new Intent(mDetailActivity,
                JourneyReportActivity.class);
        if (journeyReportData != null) {
            intent.putExtra("EXTRA_JOURNEY_REPORT_DATA",
                    journeyReportData);
        }
        if (continueJourneyReportData != null) {
            intent
                    .putExtra(
                            "EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
                            continueJourneyReportData);
        }
        mDetailActivity.startActivity(intent);
    }

    /**
     * Continuation data holds the plan index, its SQL data, the source tag, the cluster and the
     * segment where this bus ends.
     */
    private ContinueJourneyReportData getContinueJourneyReportData(Bus bus) {
        ContinueJourneyReportData continueJourneyReportData = new ContinueJourneyReportData();
        continueJourneyReportData.setTransferIndex(busClusterIndex);
        continueJourneyReportData.setBusClusterDataXML(getTransferList().getSQLData(busClusterIndex));
        continueJourneyReportData.setFrom("FROM_TRANSFER_DETAIL");
        continueJourneyReportData.setBusClusterData(mCluster);
        continueJourneyReportData.setTransferSegmentIndex(getTransferSegmentIndex(bus));
        return continueJourneyReportData;
    }

    /**
     * Returns the first segment whose end equals the bus's segment end station; with no match it
     * returns 0, the same as a match on the first segment.
     */
    private int getTransferSegmentIndex(Bus bus) {
        int transferSegmentIndex = 0;
        for (int i = 0; i < mCluster.segmentList.size(); i++) {
            BusSegmentData busSegmentData = mCluster.segmentList.get(i);
            if (bus.getSegmentEndStation().equals(busSegmentData.end) ) {
                transferSegmentIndex = i;
                break;
            }
        }
        return transferSegmentIndex;
    }

    /**
     * Collapsed: expand icon and "其他线路 N条" with N equal to the line count minus one, e.g. 4 lines
     * give 3, and the tokened part drawn grey. Expanded: shrink icon and "收起".
     */
    protected void refreshShinkButton(SegmentModule segmentModule,
                                      View shinkButton) {
        TextView titleView = (TextView) shinkButton
                .findViewById(R.id.text_view);
        ImageView iconView = (ImageView) shinkButton
                .findViewById(R.id.imaget_view);
        if (segmentModule.isShink()) {// 当前是收起的时候
            iconView.setImageResource(R.drawable.ic_trans_detail_expand);
            int busCount = segmentModule.data.busList.size();
            CharSequence str = StringUtils.setSpanBetweenTokens("##其他线路 ##"
                            + (busCount - 1) + "条", "##",
                    new ForegroundColorSpan(Color.GRAY));
            titleView.setText(str);
        } else {
            iconView.setImageResource(R.drawable.ic_trans_detail_shink);
            titleView.setText("收起");
        }
    }

    /**
     * Removing all children is what lets a recycled row be refilled without duplicate items or
     * toggles.
     */
    protected LinearLayout createBusContainer(View convertView) {

        LinearLayout busContainer = (LinearLayout) convertView
                .findViewById(R.id.bus_container);
        busContainer.setOrientation(LinearLayout.VERTICAL);
        busContainer.setVisibility(View.VISIBLE);
        busContainer.removeAllViews();
        return busContainer;
    }

    /**
     * Wraps the single bus in a list because the shared parameter builder takes a list.
     */
    protected void queryNextBus(Bus bus, View refreshView) {
        List<Bus> buses = new ArrayList<Bus>();
        buses.add(bus);
        GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams(buses);
        GetJourneyReportDataTask getJourneyReportListTask = new GetJourneyReportDataTask(
                new GetJourneyReportListTaskListener(bus, refreshView), params);
        getJourneyReportListTask.execute();
    }

    private GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(
            List<Bus> buses) {
        // Delegates to the static builder in TransferDetailActivity so both screens form requests
        // the same way.
        return TransferDetailActivity.prepareGetJourneyReportDataTaskParams(
                buses, 0);
    }

    /**
     * Ties one next-bus request to its bus and the refresh button that was tapped.
     */
    public class GetJourneyReportListTaskListener implements
            TaskListener<RealTimeData> {
        Bus mBus;
        private View mRefreshView;

        public GetJourneyReportListTaskListener(Bus bus, View refreshView) {
            this.mBus = bus;
            this.mRefreshView = refreshView;
        }

        @Override
        public void onTaskStart(TaskListener<RealTimeData> listener) {
            P.log2File("请求" + mBus.name);
            // The refresh button rotates while the request runs.
            AnimationUtil.startRotateAnimation(mRefreshView);
        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> listener,
                                   RealTimeData result, Exception e) {
            // The animation is cleared on every outcome, success or failure.
            mRefreshView.clearAnimation();
            if (e != null) {
                P.p(e.toString());
            }
            // Only a non-null result with at least one entry changes data; its first entry goes to
            // index 0 of this bus's list, where refreshNextBusView reads it after the redraw, and
            // older entries are kept behind it.
            if (result != null && result.mBusOnLineList.size() > 0) {
                BusOnLine busOnLine = result.mBusOnLineList.get(0);
                mBus.realTimeData.mBusOnLineList.add(0, busOnLine); // 加在最前面
                mTransferDetailListAdapter.notifyDataSetChanged();
            }
        }
    }

}
