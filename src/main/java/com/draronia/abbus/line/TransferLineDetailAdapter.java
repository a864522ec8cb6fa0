/*
 * Styles a bus line's station rows for a transfer leg, highlighting the stretch from a boarding
 * station to an alighting station and greying out the rest. The two positions are found once by
 * station name when the adapter is built, and they decide every row's look. Each row is first
 * drawn by the base class, then restyled by a branch chosen by whether it is the first, last or a
 * middle row. Each branch sets the transfer icon and calls setViewValiable and setViewBg. If the
 * boarding station comes after the alighting one, rows only get icons and their colours are left
 * as the base drew them.
 */
package com.draronia.abbus.line;

import android.graphics.Color;
import android.view.View;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.station.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘路线，要求查询某两站的信息
 * 
 * 从出发站到到达站之间的站
 * 
 * <li>起点站圆点背景与向下线条背景不同、<br>
 * <li>中间站圆点背景与上下线条的背景相同 <br>
 * <li>终点站圆点背景与向上线条背景不同 <br>
 * 
 * 在出发站、终点站添加换乘图标
 * 
 * 在起点站之前、终点站之后的路线颜色都弱化
 * 
 */
public class TransferLineDetailAdapter extends BaseLineDetailAdapter {

    /**
     * Field initializers run after super(...) returns, so these lookups read mBusline and
     * bundleParam as they stand once the base constructor has finished.
     */
    int startPosition = initTransferStartStation();

    int endPosition = initTransferEndStation();

    /**
     * Must stay below the two position fields: initializers run in textual order, so moving it up
     * would compare two zeros. For example, a start found at index 5 and an end at index 2 make
     * this true.
     */
    private boolean isOnlyShowIcon = startPosition > endPosition;

    public TransferLineDetailAdapter(LineDetailActivity activity,
            View rootView, LineList.BusLine busline,
            LineDetailActivity.BundleParam bundleParam) {
        super(activity, rootView, busline, bundleParam);
    }

    /**
     * Returns the index of the first station whose name equals the requested start station, or 0
     * when none matches.
     */
    private Integer initTransferStartStation() {
        Integer startIndex;
        for (int i = 0; i < mBusline.stationList.size(); i++) {
            if (mBusline.stationList.get(i).mStationName.equals(bundleParam
                    .getStartStation())) {
                startIndex = i;
                return startIndex;
            }
        }
        startIndex = 0;
        return startIndex;
    }

    // 如果有两个同名的到达站，取第二个
    private Integer initTransferEndStation() {
        // Collects every index whose name matches the end station, so that a line that passes the
        // same station twice can pick the later visit.
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < mBusline.stationList.size(); i++) {
            if (mBusline.stationList.get(i).mStationName.equals(bundleParam
                    .getEndStation())) {
                list.add(i);
            }
        }
        // With matches at indices 3 and 9 this returns 9. With one match it returns that match,
        // and with none it returns 0. Any match after the second is ignored.
        if (!list.isEmpty() && list.size() > 1)
            return list.get(1);
        else if (!list.isEmpty())
            return list.get(0);
        else
            return 0;
    }

    @Override
    protected void ensureStationCircleAndDividerView(
            BaseLineDetailAdapter.ViewHolder holder, int position,
            Station station) {
        super.ensureStationCircleAndDividerView(holder, position, station);
        // Runs after the base styling so that the transfer colours and icons override whatever the
        // base class set on the recycled row.
        ensureTransferItem(holder, position, station);
    }

    private void ensureTransferItem(BaseLineDetailAdapter.ViewHolder holder,
            int position, Station station) {

        // Position 0 is checked first, so a one-station list is styled as a start row.
        if (position == 0) {
            createListViewStart(holder, position, station);

        } else if (position == mBusline.stationList.size() - 1) {
            createListViewEnd(holder, position, station);
        } else
            createListViewMiddle(holder, position, station);

    }

    private void createListViewStart(BaseLineDetailAdapter.ViewHolder holder,
            int position, Station station) {

        // In icon-only mode the first row can carry only the end icon, when the alighting station
        // is index 0. No colours or clickability are changed.
        if (isOnlyShowIcon) {
            if (position == endPosition) {
                holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
                holder.ivTransferStartOrEndIcon
                        .setImageResource(R.drawable.icon_station_circle_tranfer_end);

            } else {
                holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);

            }
        } else if (position == startPosition) {
            holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
            holder.ivTransferStartOrEndIcon
                    .setImageResource(R.drawable.icon_station_circle_tranfer_start);

            // 实心色块
            setViewValiable(holder, true, station);

            setViewBg(new View[] { null, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] { Color.TRANSPARENT,
                    getColor(R.color.bg_linedetail_item_left_line),
                    getColor(R.color.bg_linedetail_item_left_line) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear,
                    R.drawable.icon_station_circle_middle });
        } else {
            // The first row is not the boarding station, so it lies before the trip and is greyed.
            holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);
            // 虚化

            setViewValiable(holder, false, station);

            setViewBg(new View[] { null, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] { Color.TRANSPARENT,
                    getColor(R.color.bg_linedetail_item_left_cicle),
                    getColor(R.color.bg_linedetail_item_left_cicle) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear_gray,
                    R.drawable.icon_station_circle_gray });

        }
    }

    /**
     * Styles the last row, which has only an upward line segment, vLeftLine1.
     */
    private void createListViewEnd(BaseLineDetailAdapter.ViewHolder holder,
            int position, Station station) {

        if (isOnlyShowIcon) {
            if (position == startPosition) {
                holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
                holder.ivTransferStartOrEndIcon
                        .setImageResource(R.drawable.icon_station_circle_tranfer_start);

            } else {
                holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);

            }
        } else if (position == endPosition) {
            holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
            holder.ivTransferStartOrEndIcon
                    .setImageResource(R.drawable.icon_station_circle_tranfer_end);

            setViewValiable(holder, true, station);

            setViewBg(
                    new View[] { holder.vLeftLine1 },
                    new int[] { getColor(R.color.bg_linedetail_item_left_line) },
                    new View[] { holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                            R.drawable.bg_line_detail_linear,
                            R.drawable.icon_station_circle_middle });
        } else {
            // The trip ends earlier, so this row lies after it and is greyed.
            holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);
            // 虚化
            setViewValiable(holder, false, station);
            setViewBg(
                    new View[] { holder.vLeftLine1 },
                    new int[] { getColor(R.color.bg_linedetail_item_left_cicle) },
                    new View[] { holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                            R.drawable.bg_line_detail_linear_gray,
                            R.drawable.icon_station_circle_gray });

        }

    }

    private void createListViewMiddle(BaseLineDetailAdapter.ViewHolder holder,
            int position, Station station) {
        // 起点站圆点背景与向下线条背景不同、
        // 中间站圆点背景与上下线条的背景相同 <br>
        // 终点站圆点背景与向上线条背景不同 <br>
        // 在起点站之前、终点站之后的路线颜色都弱化
        if (isOnlyShowIcon) {
            if (position == startPosition) {
                holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
                holder.ivTransferStartOrEndIcon
                    .setImageResource(R.drawable.icon_station_circle_tranfer_start);

            }else if (position == endPosition) {
                holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
                holder.ivTransferStartOrEndIcon
                        .setImageResource(R.drawable.icon_station_circle_tranfer_end);

            } else {
                holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);

            }
        } else if (position < startPosition) {
            holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);
            // 灰色
            setViewValiable(holder, false, station);

            setViewBg(new View[] { holder.vLeftLine1, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] {
                            getColor(R.color.bg_linedetail_item_left_cicle),
                            getColor(R.color.bg_linedetail_item_left_cicle),
                            getColor(R.color.bg_linedetail_item_left_cicle) }, new View[] {
                            holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                            R.drawable.bg_line_detail_linear_gray,
                            R.drawable.icon_station_circle_gray });
        }
        else if (position == startPosition) {
            holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
            holder.ivTransferStartOrEndIcon
                    .setImageResource(R.drawable.icon_station_circle_tranfer_start);
            setViewValiable(holder, true, station);
            // 实心色块
            setViewBg(new View[] { holder.vLeftLine1, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] {
                    getColor(R.color.bg_linedetail_item_left_cicle),
                    getColor(R.color.bg_linedetail_item_left_line),
                    getColor(R.color.bg_linedetail_item_left_line) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear,
                    R.drawable.icon_station_circle_middle });
        } else if (position > startPosition && position < endPosition) {
            // 此间都是实线
            setViewValiable(holder, true, station);
            holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);

            // 实心色块
            setViewBg(new View[] { holder.vLeftLine1, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] {
                    getColor(R.color.bg_linedetail_item_left_line),
                    getColor(R.color.bg_linedetail_item_left_line),
                    getColor(R.color.bg_linedetail_item_left_line) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear,
                    R.drawable.icon_station_circle_middle });

        } else if (position == endPosition) {
            holder.ivTransferStartOrEndIcon.setVisibility(View.VISIBLE);
            holder.ivTransferStartOrEndIcon
                    .setImageResource(R.drawable.icon_station_circle_tranfer_end);
            setViewValiable(holder, true, station);
            // 向上线条实心，向下线条弱化
            setViewBg(new View[] { holder.vLeftLine1, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] {
                    getColor(R.color.bg_linedetail_item_left_line),
                    getColor(R.color.bg_linedetail_item_left_cicle),
                    getColor(R.color.bg_linedetail_item_left_cicle) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear,
                    R.drawable.icon_station_circle_middle });
        } else {
            holder.ivTransferStartOrEndIcon.setVisibility(View.GONE);
            // 此间都是 虚线
            setViewValiable(holder, false, station);
            // 灰色
            setViewBg(new View[] { holder.vLeftLine1, holder.vLeftLine2,
                    holder.vLeftLine3 }, new int[] {
                    getColor(R.color.bg_linedetail_item_left_cicle),
                    getColor(R.color.bg_linedetail_item_left_cicle),
                    getColor(R.color.bg_linedetail_item_left_cicle) }, new View[] {
                    holder.llItemPanelRight, holder.tvItemIndex }, new int[] {
                    R.drawable.bg_line_detail_linear_gray,
                    R.drawable.icon_station_circle_gray });

        }

    }

    /**
     * Uses parallel arrays: lineViews[i] gets colour lineViewColorID[i] and views[i] gets drawable
     * drawbleIds[i], so each value array must be at least as long as its view array. Null views
     * are skipped, which lets callers keep slot positions while leaving a segment untouched.
     */
    private void setViewBg(View[] lineViews, int[] lineViewColorID,
            View[] views, int[] drawbleIds) {
        for (int i = 0; i < lineViews.length; i++) {
            if (lineViews[i] != null) {
                lineViews[i].setBackgroundColor(lineViewColorID[i]);
            }

        }

        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                views[i].setBackgroundResource(drawbleIds[i]);
            }

        }

    }

    private int getColor(int id) {
        // Resolves a colour resource id to an ARGB int through the activity's resources, because
        // setBackgroundColor needs the colour value, not the id.
        return mActivity.getResources().getColor(id);
    }

    // 设置view是实心色块还是虚化
    private void setViewValiable(BaseLineDetailAdapter.ViewHolder holder,
            boolean isAvailable, Station station) {

        // Active rows become clickable, and their subway icon shows the rectangular or the round
        // drawable depending on whether the station's subway view is expanded.
        if (isAvailable) {
            holder.llStationPanel.setClickable(true);
            holder.ivIconSubway.setClickable(true);
            holder.ivIconSubway
                    .setBackgroundResource(station.isSubwayViewExpand() ?
                    R.drawable.icon_seg_subway_rect : R.drawable.icon_seg_subway_round);
            // 站点更改为黑色
            holder.tvStationName.setTextColor(Color.BLACK);
        } else {
            // Greyed rows stop responding to clicks on the panel and subway icon, and always show
            // the grey round icon whatever the expand state.
            holder.llStationPanel.setClickable(false);
            holder.ivIconSubway.setClickable(false);
            holder.ivIconSubway.setBackgroundResource(R.drawable.icon_seg_subway_round_gray);
            // 文字设置为灰色
            holder.tvStationName.setTextColor(Color.GRAY);

        }
    }

}
