/*
 * Feeds an ExpandableListView with provinces as groups and their city names as children, from a
 * list of ProvinceCity items that setData appends to. A group row shows its letter header only
 * where the key changes from the row before, so each letter appears once only if the list is
 * sorted by key. getPositionForSection maps a letter back to its first group so a caller can
 * scroll there. Lookups go through getGroup, which returns null outside the list, and
 * getChildrenCount then reports 0.
 */
package com.jalnelia.template.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelia.template.service.bean.ProvinceCity;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<ProvinceCity> provinceCities;

	public ProvinceAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Appends rather than replaces: the list is created on the first call and later calls add to
	 * it, so loading the same data twice shows each province twice.
	 */
	public void setData(List<ProvinceCity> _provinceCities) {
		if(provinceCities == null){
			provinceCities = new ArrayList<ProvinceCity>();
		}
		provinceCities.addAll(_provinceCities);
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions (see getGroupId and getChildId), so they stay tied to the same
		// rows only while setData keeps appending.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		int count = getChildrenCount(groupPosition);
		// Covers groups whose getCities is null or empty, so a child request yields null instead
		// of indexing a missing list.
		if (count == 0)
			return null;
		ProvinceCity mProvinceCity = (ProvinceCity) getGroup(groupPosition);
		return  mProvinceCity.getCities().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewChildHolder childholder;
		if (convertView == null) {
			childholder = new ViewChildHolder();
			convertView = inflater.inflate(R.layout.province_item, null);
			childholder.childName = (TextView) convertView.findViewById(R.id.childName);
			convertView.setTag(childholder);
		} else {
			childholder = (ViewChildHolder) convertView.getTag();
		}
		// The cast means getCities holds city name strings.
		String cityName = (String) getChild(groupPosition, childPosition);
		childholder.childName.setText(cityName);
		return convertView;
	}

	@Override
		public int getChildrenCount(int groupPosition) {
		Object object = getGroup(groupPosition);
		if (object != null) {
			ProvinceCity mProvinceCity = (ProvinceCity) object;
			if (mProvinceCity.getCities() == null || mProvinceCity.getCities().size()==0) {
				return 0;
			}
			return mProvinceCity.getCities().size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (provinceCities != null && !provinceCities.isEmpty() && groupPosition <getGroupCount() && groupPosition>=0) {
			return provinceCities.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return provinceCities == null ? 0 : provinceCities.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ProvinceCity mProvinceCity = (ProvinceCity) getGroup(groupPosition);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.province_select_city_item, null);
			viewHolder.sort_key = (TextView) convertView.findViewById(R.id.sort_key);
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
			viewHolder.groupview = (ImageView) convertView.findViewById(R.id.groupview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in every branch because recycled rows keep their old state; with keys
		// A, A, B the header shows at 0, hides at 1 and shows at 2.
		if (groupPosition > 0) {
			ProvinceCity preSn = provinceCities.get(groupPosition - 1);
			if (mProvinceCity.getKey().equals(preSn.getKey())) {
				viewHolder.sort_key.setVisibility(View.GONE);
			} else {
				viewHolder.sort_key.setVisibility(View.VISIBLE);
			}
		}else{	
			viewHolder.sort_key.setVisibility(View.VISIBLE);
		}
		viewHolder.sort_key.setText(mProvinceCity.getKey());

		// The arrow only appears when getChildrenCount finds at least one city.
		if (getChildrenCount(groupPosition) > 0) {
			// 此组项有子项时 才显示展开收放的指示符(箭头)
			viewHolder.groupview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.groupview.setVisibility(View.GONE);
		}
		// A collapsed group gets the open image and an expanded one the close image.
		if (!isExpanded) {
			viewHolder.groupview.setBackgroundResource(R.mipmap.open);
		} else {
			viewHolder.groupview.setBackgroundResource(R.mipmap.close);
		}
		viewHolder.groupName.setText(mProvinceCity.getProvince());
		return convertView;
	}
	
	static class ViewHolder { 
		TextView sort_key;
		TextView groupName;
		ImageView groupview;
	}

	static class ViewChildHolder {
		TextView childName;
	}

	/**
	 * 返回分类首字母第一次出现的组位置，没有则返回-1
	 */
	public int getPositionForSection(String section) {
		// Linear scan returning the first match: with keys A, A, B and section "B" it returns 2;
		// an unknown letter or an empty list gives -1.
		for (int i = 0; i < getGroupCount(); i++) {
			String firstChar =provinceCities.get(i).getKey();
			if (firstChar.equals(section)) {
				return i;
			}
		}
		return -1;
	}

}
