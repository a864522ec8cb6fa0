/*
 * Binds GroupResult entries from a list owned by the host screen to recycled greentrip_info_item
 * rows. Which parts of a row show depends on the host activity's type and on the shared static
 * GroupListActivity.GROUP_TYPE. Each row's join button opens a full-display confirm dialog that,
 * on confirm, broadcasts the group's id, rank and name. It also closes the host when that host is
 * GroupDetailSearchActivity.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;
import com.github.droidfu.widgets.WebImageView;

import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<GroupResult> mGroupResultList;

	/**
	 * Keeps the caller's list by reference, so when the host changes that list and calls
	 * notifyDataSetChanged, the rows update.
	 */
	public GroupInfoAdapter(Context context, List<GroupResult> alGroupResult) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mGroupResultList = alGroupResult;
	}

	@Override
	public int getCount() {
		return mGroupResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Reuses the holder stored in the view's tag so each row layout is searched for its child
		// views only once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.greentrip_info_item, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if(mContext instanceof GroupSearchActivity){
			mHolder.btnJoinGroup.setVisibility(View.VISIBLE);
			mHolder.rlCarbon.setVisibility(View.GONE);
			mHolder.rlGreentripInfoRank.setVisibility(View.GONE);
		}else if(mContext instanceof GroupDetailSearchActivity){
			mHolder.btnJoinGroup.setVisibility(View.VISIBLE);
			mHolder.rlGreentripInfoRank.setVisibility(View.GONE);
			mHolder.rlCarbon.setVisibility(View.GONE);
		}else if(mContext instanceof CountryListActivity){
			mHolder.btnJoinGroup.setVisibility(View.GONE);
			mHolder.rlGreentripItemFans.setVisibility(View.GONE);
			// Writes the shared static field, which the check just below and later rows read.
			GroupListActivity.GROUP_TYPE = 4;
		}
		// Type 2 shows the avatar; the rank label shows only when the host is GroupListActivity,
		// for example rank 3 gives "第 3 名".
		if(GroupListActivity.GROUP_TYPE==2){
			mHolder.rlGreentripInfoRank.setVisibility(View.GONE);
			mHolder.wivAvatarGroupStar.setVisibility(View.VISIBLE);
	if(mContext instanceof GroupListActivity){
			mHolder.tvGreentripGroupRank.setVisibility(View.VISIBLE);
			mHolder.tvGreentripGroupRank.setText("第 "+mGroupResultList.get(position).getCurrRank()+" 名");
			}
			mHolder.wivAvatarGroupStar.setCropStrategy(new WebImageView.RoundedRectangle(8.0f));
			// Casts the context to Activity, so this branch requires the adapter to be built with
			// an Activity.
			UIUtils.setWebImageUri((Activity)mContext, mHolder.wivAvatarGroupStar, mGroupResultList.get(position).getFaceUrl(), R.drawable.greentrip_group_star_avatar);
		}
		mHolder.tvGreentripRank.setText(mGroupResultList.get(position).getCurrRank()+"");
		mHolder.tvGreentripGroupName.setText(mGroupResultList.get(position).getName());
		mHolder.tvFansNumber.setText(mGroupResultList.get(position).getUserCount() + "");
		String num=NumberUtils.formatCarbonNum(mGroupResultList.get(position).getCarbonCap());
		String dept=NumberUtils.formatCarbonGram(mGroupResultList.get(position).getCarbonCap());
		// Joins the two strings NumberUtils derives from the same carbon value.
		mHolder.tvGreentripCarbonNum.setText(num+dept);
		// Hides the divider only on the last row, for example position 4 of 5 rows; other rows set
		// it back to visible because recycled views may carry the hidden state.
		if(position == (getCount()-1)){
			mHolder.viewLine.setVisibility(View.INVISIBLE);
		}else{
			mHolder.viewLine.setVisibility(View.VISIBLE);
		}
		// A new listener is made on every bind so a recycled row carries the current item's id,
		// name and rank, with the rank turned into a string.
		mHolder.btnJoinGroup.setOnClickListener(new JoinGroupClickListener(mGroupResultList.get(position).getId(),mGroupResultList.get(position).getName(),mGroupResultList.get(position).getCurrRank()+""));
		return convertView;
	}

	final class ViewHolder {
		TextView tvGreentripRank;
		TextView tvGreentripGroupName;
		TextView tvFansNumber;
		TextView tvGreentripCarbonNum;
		RelativeLayout rlGreentripInfoRank;
		RelativeLayout rlGreentripItemFans;
		RelativeLayout rlCarbon;
		TextView tvGreentripGroupRank;
		Button btnJoinGroup;
		View viewLine;
		WebImageView wivAvatarGroupStar;

		public ViewHolder(View mConvertView) {
			rlGreentripInfoRank = (RelativeLayout) mConvertView.findViewById(R.id.rl_greentrip_info_rank);
			rlGreentripItemFans = (RelativeLayout) mConvertView.findViewById(R.id.rl_greentrip_item_fans);
			rlCarbon = (RelativeLayout) mConvertView.findViewById(R.id.greentrip_listview_item_carbonRl);
			tvGreentripRank = (TextView) mConvertView.findViewById(R.id.tv_greentrip_rank);
			tvGreentripGroupName = (TextView) mConvertView.findViewById(R.id.tv_greentrip_group_name);
			tvFansNumber = (TextView) mConvertView.findViewById(R.id.tv_fans_number);
			tvGreentripCarbonNum = (TextView) mConvertView.findViewById(R.id.tv_greentrip_carbon_num);
			tvGreentripGroupRank=(TextView) mConvertView.findViewById(R.id.tv_greentrip_group_rank);
			btnJoinGroup=(Button) mConvertView.findViewById(R.id.btn_join_group);
			viewLine=mConvertView.findViewById(R.id.view_line);
			wivAvatarGroupStar=(WebImageView) mConvertView.findViewById(R.id.wiv_avatar_group_star);
		}
	}
	
	/**
	 * Holds one row's group data so the dialog can send it after the row's view has been reused.
	 */
	class JoinGroupClickListener implements View.OnClickListener{
		
		private String groupId;
		private String groupName;
		private String groupRank;

		public JoinGroupClickListener(String groupId, String groupName,String groupRank){
			this.groupId=groupId;
			this.groupName=groupName;
			this.groupRank=groupRank;
		}
		
		@Override
		public void onClick(View v) {
			showDialog();
		}
		private void showDialog(){
			final Dialog dialog = new Dialog(mContext,R.style.OfflinedataDownloadPromptDialog);
			View view = View.inflate(mContext,
					R.layout.dialog_joingroup_confirm, null);
			ImageButton ensurebtn = (ImageButton) view
					.findViewById(R.id.confirmPhoneEnsureBtn);
			ImageButton cancelbtn = (ImageButton) view
					.findViewById(R.id.confirmPhoneCancelBtn);
			ensurebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UMengStatisticalUtil.onEvent(mContext, "EVNET_ID_GREEN_TRIP_ADD_GROUP_ENSURE");
					Intent intent = new Intent();
					// The extra keys reuse GroupDetailSearchActivity's constants, so a receiver
					// for this action reads "id", "rank" and "name".
					intent.setAction("EXTRA_GROUP_JOIN_RECEIVER");
					intent.putExtra(GroupDetailSearchActivity.GROUP_ID, groupId);	
					intent.putExtra(GroupDetailSearchActivity.GROUP_RANK, groupRank);
					intent.putExtra(GroupDetailSearchActivity.GROUP_NAME,groupName);
					mContext.sendBroadcast(intent);
					dialog.dismiss();
					// Only the detail search screen is closed after joining; other hosts stay
					// open.
					if(mContext instanceof GroupDetailSearchActivity){
						((GroupDetailSearchActivity)mContext).finish();
					}
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling only closes the dialog and sends nothing.
					dialog.cancel();
				}
			});

			// The dialog content is sized to the full display width and height reported by Device.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getDisplayWidth(),
					Device.getDisplayHeight());
			dialog.setContentView(view, lp);
			dialog.show();
		}
		
	}

}
