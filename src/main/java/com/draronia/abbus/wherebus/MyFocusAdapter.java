/*
 * Fills the where-bus tab's list of focus lines. Each row shows the line name, its direction and
 * the waiting station, plus the first bus's stations-away count and arrival estimate, styled by
 * the line's state type. Edit mode swaps the bus info for delete and move-to-top controls. Both
 * actions change the database through the application's db helper and change the shared list in
 * place before notifying. Rows reuse views through ViewHolder, so getView resets every field an
 * earlier row may have changed.
 */
package com.draronia.abbus.wherebus;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.types.FocusLine;
import com.draronia.abbus.util.AbBusDialog;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFocusAdapter extends BaseAdapter {

    
    /**
     * This is the same list object given to the constructor or setData; delete and move-to-top
     * change it in place, so the caller sees those changes.
     */
    private List<FocusLine> mFocusLineList ;
    /** 提示候车 */
    private String WaitBusStr = "(候车)";
    
    private LayoutInflater mInflater;
    public boolean isNodata;
    private WhereBusTab mWhereBusTab;
    
    /**
     * Limit passed to UIUtils.getSubStringWithLimit for the line name, direction and station
     * texts.
     */
    private static int STRING_LIMIT = 10;
    
    /**屏蔽组建点击事件，只有修改时才可用 */
    private boolean mIsEditState = false;
    public MyFocusAdapter(WhereBusTab context, List<FocusLine> list) {
        mWhereBusTab = context;
        mInflater = LayoutInflater.from(context);
        mFocusLineList = list;
        isNodata = false;
        
    }

    public int getCount() {
        return mFocusLineList.size();
    }

    public Object getItem(int position) {
        return mFocusLineList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final FocusLine focusLine = mFocusLineList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {

                convertView = mInflater
                        .inflate(R.layout.list_item_wherebus_myfocus, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

        } else {
                holder = (ViewHolder) convertView.getTag();
        }
        holder.tvLineName.setText(UIUtils.getSubStringWithLimit(focusLine.getSimpleLineName(), STRING_LIMIT));
        holder.tvLineDirection.setText(UIUtils.getSubStringWithLimit("开往" + focusLine.getLineDirct(), STRING_LIMIT));
        // Text size is reset to 14 because the cancelled-line case sets it to 18 and the view may
        // be reused.
        holder.tvBusTime.setTextSize(14);
        // Only the first bus of the real-time list is shown; a null or empty list shows the
        // no-info text and "--".
        if(focusLine.getRealTimeData().mBusOnLineList != null
                && focusLine.getRealTimeData().mBusOnLineList.size() > 0){
            UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvBusDistance, "", 
                getTargetStationNo(focusLine.getRealTimeData().mBusOnLineList.get(0)).toString(),R.color.red);
            holder.tvBusTime.setText(getRealDataArrivalTime(focusLine.getRealTimeData().mBusOnLineList.get(0)));
            
        }else{
            holder.tvBusDistance.setText("暂无信息");
            holder.tvBusTime.setText("--");
        }
        // The default background is restored for the same reason, since the cancelled-line case
        // replaces it with a plain color.
        holder.lineInfo.setBackgroundResource(R.drawable.bg_nearby_line_item);
        // State types -2 and 0 show the no-station text, -1 greys the row as a cancelled line, and
        // 1 shows the station with the wait marker. Any other value keeps what the bus-info branch
        // above set.
        switch (focusLine.getFocusLineStateType()) {
            case -2:
               UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvStationName, "", 
                       "未找到候车站",R.color.red);
               holder.tvBusDistance.setText("暂无信息");
               holder.tvBusTime.setText("--");
                break;
            case -1:
                UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvLineName, "",
                        UIUtils.getSubStringWithLimit(focusLine.getSimpleLineName(), STRING_LIMIT), R.color.light_gray2);
               UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvStationName, "",
                        UIUtils.getSubStringWithLimit(focusLine.getFocusStation(), STRING_LIMIT) + WaitBusStr ,R.color.light_gray2);
               holder.tvBusDistance.setText("线路");
               holder.tvBusTime.setText("已撤销");
               holder.tvBusTime.setTextSize(18);
               holder.lineInfo.setBackgroundResource(R.color.background);
               break;
            case 0 :
                UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvStationName, "",
                        "未找到候车站",R.color.red);
                holder.tvBusDistance.setText("暂无信息");
                holder.tvBusTime.setText("--");
                break;
            case 1 :
                UIUtils.setLineListItemTitle(mWhereBusTab, holder.tvStationName,
                        UIUtils.getSubStringWithLimit(focusLine.getFocusStation(), STRING_LIMIT) , WaitBusStr,R.color.light_gray2);
                
                // The distance text was set earlier in this call, so a bus that has arrived gets
                // "--" instead of a time.
                if(holder.tvBusDistance.getText().toString().trim().equals("已到站")){
                    holder.tvBusTime.setText("--");
                }
                break;
        }
        
        /*
         * 焦点线路修改
         */
        if(mIsEditState){
            // Edit mode hides the bus info and shows the delete and move-to-top controls;
            // listeners are reattached on each bind so they refer to this row's line and position.
            holder.ivListitemDelete.setVisibility(View.VISIBLE);
            holder.ivListitemTop.setVisibility(View.VISIBLE);
            
            holder.llBusInfo.setVisibility(View.GONE);
            
            /*
             * 焦点线路删除监听
             */
            holder.ivListitemDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCreateDialog(focusLine, position);

                }
            });
            
            /*
             * 焦点线路置顶监听
             */
            
            holder.ivListitemTop.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Move to top copies the list, clears it and puts this line first, then adds
                    // the copy without the old position; e.g. [A, B, C] with C at position 2
                    // becomes [C, A, B].
                    List<FocusLine> fls = new ArrayList<FocusLine>(mFocusLineList);
                    mFocusLineList.clear();
                    mFocusLineList.add(focusLine);
                    // The line is also passed to insertFocusLine with the current city before the
                    // rest of the list is added back.
                    AbbusApplication.getInstance().getDbHelper().insertFocusLine(focusLine,
                            getCurrentCity());
                    
                    fls.remove(position);
                    mFocusLineList.addAll(fls);
                    
                    MyFocusAdapter.this.notifyDataSetChanged();
                }
            });   
            
            // The first row is already on top, so it gets the grey "already on top" label and icon
            // instead of the blue action.
            if(position == 0){
                holder.ivListitemTop.setText("已置顶");
                holder.ivListitemTop.setTextColor(mWhereBusTab.getResources().getColor(R.color.light_gray2));
                Drawable drawable= mWhereBusTab.getResources().getDrawable(R.drawable.icon_focusline_top);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.ivListitemTop.setCompoundDrawables(drawable, null, null, null);
            }else{
                holder.ivListitemTop.setText("置顶");
                holder.ivListitemTop.setTextColor(Color.parseColor("#0079FE"));
                Drawable drawable= mWhereBusTab.getResources().getDrawable(R.drawable.icon_focusline_to_top);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.ivListitemTop.setCompoundDrawables(drawable, null, null, null);
            }
            
        }else{
            holder.ivListitemDelete.setVisibility(View.GONE);
            holder.ivListitemTop.setVisibility(View.GONE);
            
            holder.llBusInfo.setVisibility(View.VISIBLE);
            
        }
        return convertView;
    }
    
    public boolean getIsEditState(){
        return mIsEditState;
    }
    
    /**
     * set 方法
     */
    public void setIsEditState(boolean isEdit){
        // Only the flag is set; rows change on their next bind.
        mIsEditState = isEdit;
    }

	private String getCurrentCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity();
	}
	
	/**
     * 获取距目标站的站数，如果失败，显示暂无信息
     */
    private CharSequence getTargetStationNo(BusOnLine bus) {
        String noInfo = "暂无信息";
        int stationNum = bus.getDistanceTargetStationNo();
        final String token = "##";
        StringBuilder sb = new StringBuilder();
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        // Arrived with 0 stations gives the arrived text, a negative count gives no-info, and 1 or
        // more gives e.g. "3站" in red. A count of 0 while not arrived depends on the distance to
        // the next station: positive means about to arrive, otherwise arrived.
        if (bus.isArrive() && stationNum == 0) {
            sb.append("已到站");
        } else if (stationNum < 0) {
            sb.append(noInfo);
        } else if (stationNum >= 1) {
            sb.append(stationNum + "站");
            colorSpanList.add(new ForegroundColorSpan(Color.RED));
        } else {
            if (bus.getNextStationDistince() > 0) {
                sb.append("即将到站");
                colorSpanList.add(new ForegroundColorSpan(Color.RED));
            } else if (bus.getNextStationDistince() <= 0) {
                sb.append("已到站");
                colorSpanList.add(new ForegroundColorSpan(Color.RED));
            } else {
                sb.append(noInfo);
            }

        }
        // The built text, the span list and the "##" token go to UIUtils.colorToText to produce
        // the shown text.
        return UIUtils.colorToText(sb.toString(), colorSpanList, token);
    }
    
    
    /**
     * 到达时间
     */
    private CharSequence getRealDataArrivalTime(BusOnLine bus) {
        String rightNow = "--";
        String minuteAgo = "分钟";
        final String token = "##";
        long time = bus.getReportTime2Target(bus.getArrivalTime());
        StringBuilder sb = new StringBuilder();
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        // A time of 0 or less shows "--"; a time of 5 shows "约5分钟".
        if (time <= 0) {
            sb.append(rightNow);
        } else {
            sb.append("约" + time + minuteAgo);
        }
        // No spans are added here, so the list passed on is empty.
        return UIUtils.colorToText(sb.toString(), colorSpanList, token);
    }
   
    /**
     * 弹出删除线路提示
     */
    public AbBusDialog onCreateDialog(final FocusLine focusLine, final int position) {

        final AbBusDialog dialog = new AbBusDialog(mWhereBusTab);
        dialog.setTitle(focusLine.getSimpleLineName());
        dialog.setMessage("确定要删除吗？");
        // The positive button carries the cancel label and only closes the dialog; the negative
        // button carries the confirm label and performs the delete.
        dialog.setPositiveButton("取消", new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("确定", new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting removes the line from the database, then from the list at the position
                // captured when the row was bound. It then refreshes this adapter and tells the
                // tab its data changed.
                AbbusApplication.getInstance().getDbHelper().deleteFocusLine(focusLine);
                mFocusLineList.remove(position);
                notifyDataSetChanged();
                mWhereBusTab.dataChanged();
                dialog.dismiss();
            }
        });
        return dialog;
    }
	
    /**
     * Holds a row's child views once they are found by id, stored in the row's tag, so rebinding a
     * reused row skips the lookups.
     */
    final class ViewHolder {
        private RelativeLayout lineInfo;
        private LinearLayout llBusInfo;
        private ImageView ivListitemDelete;
        private TextView ivListitemTop;
        private TextView tvLineName;
        private TextView tvStationName;
        private TextView tvLineDirection;
        private TextView tvBusDistance;
        private TextView tvBusTime;

        public ViewHolder(View v) {
            lineInfo = (RelativeLayout) v.findViewById(R.id.lineInfo);
            llBusInfo = (LinearLayout)v.findViewById(R.id.busInfo);
            ivListitemDelete = (ImageView) v.findViewById(R.id.listitemDelete);
            ivListitemTop = (TextView) v.findViewById(R.id.listitemTop);
            tvLineName = (TextView) v.findViewById(R.id.lineName);
            tvStationName = (TextView) v.findViewById(R.id.stationName);
            tvLineDirection = (TextView) v.findViewById(R.id.lineDirection);
            tvBusDistance = (TextView) v.findViewById(R.id.busDistance);
            tvBusTime = (TextView) v.findViewById(R.id.busTime);
        }

    }
    
    /**
     * 设置数据源
     */
    public void setData(List<FocusLine> list){
    	 // Only the list reference is replaced; notifyDataSetChanged is not called here.
    	 mFocusLineList = list;

    }
}
