/*
 * List adapter for line suggestions. Each row shows a history or search icon, followed by either a
 * formatted line name with start→end stops or the raw suggestion text. setData replaces the list
 * and also sets how many leading entries count as history and whether online formatting applies.
 * It does not notify the list, so callers must follow it with notifyDataSetChanged for rows to
 * redraw.
 */
package com.draronia.abbus.line;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;

class LineSuggestsWordListAdapter extends BaseAdapter {
    private ArrayList<String> mLineSuggestsWordList;
    private Context mContext;
    private int mNum;
    private boolean mIS_MODE_ONLINE;

    public LineSuggestsWordListAdapter(Context context,
            ArrayList<String> lineSuggestsWordList) {
        mContext = context;
        mLineSuggestsWordList = lineSuggestsWordList;
    }

    @Override
    public int getCount() {
        return mLineSuggestsWordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLineSuggestsWordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_searchhistory, parent, false);
        }
        // 显示左侧图片
        ImageView iconFlag = (ImageView) convertView.findViewById(R.id.ivFlagView);
        // The first mNum rows get the history icon. For example, mNum 2 with five entries gives
        // history icons at 0 and 1 and search icons at 2 to 4. Before setData, mNum is 0, so every
        // row gets the search icon.
        if (position < mNum) {
            iconFlag.setBackgroundResource(R.drawable.icon_history);
        } else {
            // 一般推荐词
            iconFlag.setBackgroundResource(R.drawable.icon_search);
        }

        TextView stationNameTv = (TextView) convertView.findViewById(R.id.tvLineName);
        TextView stationTv = (TextView) convertView.findViewById(R.id.tvLineStation);
        // 联网模式显示线路名及起止站，否则只显示推荐词
        if (mIS_MODE_ONLINE) {
            stationNameTv.setText(BusLineNameFormatUtil.getLineName(mLineSuggestsWordList.get(position)));
            stationTv.setVisibility(View.VISIBLE);
            stationTv.setText(BusLineNameFormatUtil.getStart(mLineSuggestsWordList.get(position))
                    + "→" + BusLineNameFormatUtil.getEnd(mLineSuggestsWordList.get(position)));
        } else {
            stationNameTv.setText(mLineSuggestsWordList.get(position));
            stationTv.setVisibility(View.GONE);
        }

        UIUtils.setListItemBackgroundWhite(context, convertView);
        // The raw suggestion string, not the formatted name, is stored as the row's tag.
        convertView.setTag(getItem(position));
        return convertView;
    }

    public void setData(ArrayList<String> lineSuggestsWordList, int num, boolean IS_MODE_ONLINE) {
        mLineSuggestsWordList = lineSuggestsWordList;
        mNum = num;
        mIS_MODE_ONLINE = IS_MODE_ONLINE;
    }
}
