/*
 * Base class for city-picker screens. It builds an expandable list of provinces and their cities,
 * with a recent-cities group put first when any are saved. A text box filters all supported cities
 * by name, pinyin or simple pinyin into a flat list, which replaces the expandable list while the
 * trimmed text is non-empty. onCreate sets things up in order: it reads extras, builds the lists,
 * attaches the expandable adapter, then wires the filter views, because each adapter reads lists
 * built earlier. Subclasses draw the rows through the two abstract getView hooks and receive each
 * tapped CityItem through onListItemClick.
 */
package com.draronia.abbus.bus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseExpandableListActivity;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.types.CityItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CityBaseActivity extends BaseExpandableListActivity {
	
	/**
	 * Kept in step with mChildCityItems: group i's cities are at index i there, so any insert must
	 * happen in both lists.
	 */
	protected List<CityItem> mGroupCityItems;
	protected List<List<CityItem>> mChildCityItems;
	
	/**
	 * Shared by the text watcher and FilterListAdapter; it is cleared and rebuilt on each text
	 * change.
	 */
	protected List<CityItem> mFilteredCityItems;
	
	/**
	 * Stays 0 unless the Intent carries a non-zero "checkedId"; left for subclasses to read.
	 */
	protected int mCheckId = 0;
	
	private LinearLayout mMultiCityListLl;
	private EditText mFilterCityNameEdit;
	private ListView mFileterCityLv;
	
	private CityItem city;
	private MyExpandableListAdapter mAdapter;
	
	private FilterListAdapter mFilterListAdapter;
	
	private CityItem cityQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_offline_map_city);
		// Extras must be read before the lists are built; the adapters need the lists, and
		// initView needs the adapters' data.
		this.readExtras();
		this.initCityItem();
		this.setListAdapterAndInit();
		this.initView();
	}

	/**
	 * Refreshes only the expandable list; the filtered list is refreshed by the text watcher.
	 */
	protected void refreshCityList(){
		this.mAdapter.notifyDataSetChanged();
	}
	
	protected void setListAdapterAndInit() {
		this.mAdapter = new MyExpandableListAdapter();
		this.setListAdapter(mAdapter);
		// Expands group 0, which is the recent-cities group when any are saved and the first
		// province otherwise.
		this.showDefaultGroup();
		this.getExpandableListView().setGroupIndicator(null); //去掉默认的分组引标
	}

	private void showDefaultGroup() {
		this.getExpandableListView().expandGroup(0);
	}

	protected void initCityItem() {
		this.mGroupCityItems = new ArrayList<CityItem>();
		this.mChildCityItems = new ArrayList<List<CityItem>> ();
		this.mFilteredCityItems = new ArrayList<CityItem>();
		
		// citys[i] must hold the cities of provinces[i], because both arrays are walked with the
		// same index.
		for (int i = 0; i < ABLocalCityConfig.provinces.length; i++) {
			this.mGroupCityItems.add(new CityItem(ABLocalCityConfig.provinces[i], 0));
			List<CityItem> children = new ArrayList<CityItem>();
			for (String word : ABLocalCityConfig.citys[i]) {
				children.add(new CityItem(word, 0));
			}
			this.mChildCityItems.add(children);
		}
		
		//最近阅读城市List
		List<CityItem> last_cities = AbbusApplication.getInstance().getSettingsManager().getLastCityList();

		// Inserting at 0 in both lists keeps group i aligned with child list i; the saved list is
		// used directly as that group's children.
		if( last_cities.size() > 0) {
			//在最前面加上一项，最近查看的城市
			this.mGroupCityItems.add(0, new CityItem(getResources().getString(R.string.recent_cities), 0));
			this.mChildCityItems.add(0, last_cities);
		}
	}
	
	/**
	 * Runs on each text change: toggles which list is visible, recomputes the matches and notifies
	 * the filter adapter, in that order.
	 */
	private TextWatcher mFilterEditWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Input is trimmed, so text made only of spaces counts as empty and brings back the
			// full expandable list.
			String inputCityName = mFilterCityNameEdit.getText().toString().trim();

			setMultiAndFilterCityListViewVisibility(inputCityName);
				
			List<ABCity> filteredCities = this.filterCitiesByUserInput(inputCityName);
			this.updateFilterCityItems(filteredCities);
			this.refreshFileterListView();
		}

		private List<ABCity> filterCitiesByUserInput(String inputCityName) {
			List<ABCity> filteredCities = new ArrayList<ABCity>();
			
			// Empty input returns an empty list, which also empties the filtered list.
			if ( !TextUtils.isEmpty(inputCityName)) {
				filteredCities.clear();
				
				List<ABCity> allSuppotCities = AbbusApplication.getInstance().getAllSupportCities();
				
				for (int i = 0; i < allSuppotCities.size(); i++) {
					ABCity city = allSuppotCities.get(i);
					// Case-insensitive substring test on three fields; for example, input "Shan"
					// matches any city whose name, pinyin or simple pinyin contains "shan".
					if (city.getName().toLowerCase().contains(inputCityName.toLowerCase())
						|| city.getPinyin().toLowerCase().contains(inputCityName.toLowerCase())
							|| city.getSimplePinyin().toLowerCase().contains(inputCityName.toLowerCase())) {
						addfilteredCity(filteredCities, city);
					}
				}
			}

			return filteredCities;
		}
		
		// A city matched through more than one field, or listed twice, is kept once, keyed by
		// name; the first occurrence keeps its place in the order.
		private void addfilteredCity(List<ABCity> cityList, ABCity addCity) {
			if ( cityList == null || addCity == null) {
				return ;
			}

			boolean isHas = false;
			for (int i = 0; i < cityList.size(); i++) {
				ABCity city = cityList.get(i);
				if (city.getName().equals(addCity.getName())) {
					isHas = true;
					break;
				}
			}
			
			if (!isHas) {
				cityList.add(addCity);
			}
		}
		
		private void setMultiAndFilterCityListViewVisibility(
				String inputCityName) {
			if (!TextUtils.isEmpty(inputCityName)) {
				mMultiCityListLl.setVisibility(View.GONE);
				mFileterCityLv.setVisibility(View.VISIBLE);
			} else {
				mMultiCityListLl.setVisibility(View.VISIBLE);
				mFileterCityLv.setVisibility(View.GONE);
			}
		}

		private void refreshFileterListView() {
			mFilterListAdapter.notifyDataSetChanged();
		}

		// Only names carry over; each filtered CityItem is built with 0, like the items in the
		// expandable list.
		private void updateFilterCityItems(List<ABCity> filteredCities) {
			mFilteredCityItems.clear();
			if ( filteredCities.size() > 0 ) {
				for ( int j = 0 ; filteredCities != null && j < filteredCities.size() ; j ++ ) {
					String cityName = filteredCities.get(j).getName();
					mFilteredCityItems.add( new CityItem(cityName, 0) );
				}
			}
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tapped item is kept in a field and passed to the subclass; returning true consumes
		// the click.
		city = mChildCityItems.get(groupPosition).get(childPosition);
		this.onListItemClick(city);
		return true;
	}
	
	public abstract void onListItemClick(CityItem city);
	
	private void readExtras() {
		// getInt returns 0 for a missing key, so an explicit 0 and an absent extra both leave
		// mCheckId at 0.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().getInt("checkedId") != 0) {
			this.mCheckId = this.getIntent().getExtras().getInt("checkedId");
		}
	}
	
	protected void initView() {
		mMultiCityListLl = (LinearLayout)this.findViewById(R.id.cityListLl);
		mFilterCityNameEdit = (EditText)this.findViewById(R.id.cityNameEdit);
		mFileterCityLv = (ListView)this.findViewById(R.id.cityLv);
		this.mFilterListAdapter = new FilterListAdapter();
		mFileterCityLv.setAdapter(mFilterListAdapter);
		
		mFilterCityNameEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning false lets the EditText handle the touch normally, so focus and the
				// keyboard still work.
				return false;
			}
		});
		
		mFilterCityNameEdit.addTextChangedListener(mFilterEditWatcher);
		
		mFileterCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes mFilteredCityItems directly; this holds because the adapter
				// is notified after every rebuild.
				cityQuery = mFilteredCityItems.get(position);
				onListItemClick(cityQuery);
			}
		});
	}

	class FilterListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return mFilteredCityItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mFilteredCityItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if ( convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_map_city_child, parent, false);
			}
			
			// The item is set as the row's tag before the subclass hook runs, so the subclass can
			// read it from the view.
			convertView.setTag(getItem(position));
			
			return CityBaseActivity.this.getView(position, convertView, parent, getItem(position));
		}
		
	}
	
	/**
	 * Hook for a row of the flat filter list; item is the CityItem at that position.
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, Object item);
	
	/**
	 * Hook for a child row of the expandable list; the view already carries item as its tag.
	 */
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, Object item);
	
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {    // 获取子列表里的子条目的详细信息
            return mChildCityItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {    // 为子条目设置id
            // Child and group ids are just positions within their group or list.
            return childPosition;
        }

        @Override
        public int getChildrenCount (int groupPosition) {    // 子列表里的子条目数量
            return mChildCityItems.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,    // 添加从getChild里获取的数据
                boolean isLastChild, View convertView, ViewGroup parent) {
	
			if ( convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_offline_map_city_child, parent, false);
			}
			
			CityItem item = (CityItem)getChild(groupPosition, childPosition);
			convertView.setTag(item);
			
			return CityBaseActivity.this.getChildView(groupPosition, childPosition, isLastChild, convertView, parent, item);
        }


        @Override    // 返回与给定的组相关的数据
        public Object getGroup(int groupPosition) {
            return mGroupCityItems.get(groupPosition);
        }

        @Override    // 组数量
        public int getGroupCount() {
            return mGroupCityItems.size();
        }

        @Override    // 为组列表添加id属性
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
                                                            // 为组列表添加详细数据
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {

            if (convertView == null) {
                // Inflates with a null parent, so root layout parameters from the group layout are
                // not applied.
                convertView = LayoutInflater.from(
                        CityBaseActivity.this).inflate(R.layout.panel_swith_city_group,
                        null);
            }
            // 实现组条目的获取以及展开箭头的控制
            TextView textView = (TextView) convertView.findViewById(R.id.tv_city);
            CityItem cityItem = (CityItem) getGroup(groupPosition);
            textView.setText(cityItem.mCity);

            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_indicator);
            // 根据isExpanded的值，设置ImageView的图片
            iv.setImageResource(isExpanded ? R.drawable.expand : R.drawable.collapse);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) { // 子列表中子条目是否响应用户的点击事件
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
