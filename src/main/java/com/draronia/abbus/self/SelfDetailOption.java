/*
 * Describes one entry of the personal menu: its text resource id, icon resource id, list position,
 * badge state and click callback. Three static tables drive construction: mInfoText fixes the
 * order of entries, mIconMap maps each text id to an icon, and mPriorityMap maps each text id to
 * its index in mInfoText. Static initializers finish before any instance exists, so the
 * constructor can resolve icon and position from an index into mInfoText.
 */
package com.draronia.abbus.self;

import com.draronia.abbus.bus.R;

import java.util.HashMap;

/**
 * 
 * 此类为各个选项类
 * 每个选项都包含着选项的名字，图标，角标所对应的文字或者红点等信息
 *
 */
public class SelfDetailOption {
	//此处排列顺序与各选项一一对应
	public static int[] mInfoText ={
			R.string.offline_data_manager,
			R.string.busstop_reminders,
			R.string.tab_favorites_name,
			R.string.ab_market,
			R.string.active,
			R.string.self_task,
			R.string.self_clear_cache,
			R.string.self_check_app_version,
			R.string.self_user_feedback,
			R.string.self_my_corrects
	};
	//用来存放选项于图标之间的对应关系
	private static HashMap<Integer, Integer> mIconMap = new HashMap<Integer, Integer>();
	static {
		mIconMap.put(R.string.offline_data_manager, R.drawable.bg_self_offline_manager);
		mIconMap.put(R.string.busstop_reminders, R.drawable.bg_self_arrive_station);
		mIconMap.put(R.string.tab_favorites_name, R.drawable.bg_self_collect);
		mIconMap.put(R.string.ab_market, R.drawable.bg_self_coin_shop);
		mIconMap.put(R.string.active, R.drawable.bg_self_active);
		mIconMap.put(R.string.self_task, R.drawable.bg_self_score_task);
		mIconMap.put(R.string.self_clear_cache, R.drawable.bg_self_clear_cache);
		mIconMap.put(R.string.self_check_app_version, R.drawable.bg_self_check_version);
		mIconMap.put(R.string.self_user_feedback, R.drawable.bg_self_feedback);
		mIconMap.put(R.string.self_my_corrects, R.drawable.bg_self_my_corrects);
	};

	private boolean isHavaNewMsg = false;
	/**
	 * Badge count; the default -1, like any value at or below zero, means no number is shown.
	 */
	private int numAtCorner = -1;

	//选项在列表中的序号
	public int priority;
	private int optionName;

	private int optionIconId;//存储选项图标id，绑定选项图标是根据此id映射

	public OptionClick optionClick;
	static HashMap<Integer, Integer> mPriorityMap;
	
	/**
	 * optionNameIndex must lie in 0..mInfoText.length-1; the icon lookup unboxes its result, so a
	 * text id missing from mIconMap throws NullPointerException.
	 */
	public SelfDetailOption(int optionNameIndex){
		optionName = mInfoText[optionNameIndex];
		//实例化时，图标通过映射得到
		this.optionIconId = mIconMap.get(optionName);
		// Any exception from the lookup is caught and leaves priority at 0; with distinct ids,
		// index 5 gives R.string.self_task and priority 5.
		try {
			priority = mPriorityMap.get(optionName);
		}catch(Exception e) {
			System.out.println();
		}
	}

	static {
		//遍历此列表，以序号作为优先级
		mPriorityMap = new HashMap<Integer, Integer>();
		// If a text id appeared twice, the later index would overwrite the earlier one.
		for(int i = 0 ; i < mInfoText.length ; i++) {
			mPriorityMap.put(mInfoText[i], i);
		}
	}

	public int getOptionName() {
		return optionName;
	}

	public void setOptionName(int optionName) {
		this.optionName = optionName;
	}

	public int getOptionIconId() {
		return optionIconId;
	}

	public void setOptionIconId(int optionIconId) {
		this.optionIconId = optionIconId;
	}

	public boolean isHavaNewMsg() {
		return isHavaNewMsg;
	}

	public void setHavaNewMsg(boolean isHavaNew) {
		this.isHavaNewMsg = isHavaNew;
	}

	public boolean isHasNumMessage() {
		return !(numAtCorner <= 0);
	}

	public void setNumAtCorner(int num) {
		numAtCorner = num;
	}

	/**
	 * Caps the badge text: 150 gives "99+", 7 gives "7".
	 */
	public String getNumMessage() {
		if (numAtCorner > 99) {
			return "99+";
		}
		return String.valueOf(numAtCorner);
	}

	public void setClick(OptionClick optionClick) {
		this.optionClick = optionClick;
	};

	/**
	 * 
	 * 此接口为各个option需要设置的点击事件预留
	 *
	 */
	public interface OptionClick {
		
		public void onClick();

	}

}
