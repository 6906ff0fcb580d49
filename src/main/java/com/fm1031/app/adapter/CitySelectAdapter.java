/*
 * Backs an expandable province/city list. Groups are the entries of CityData.provice, and the
 * children of group n are the values of the TreeMap at index n of CityData.city, read in the map's
 * key order, so the two lists must share indices. Group and child rows inflate their layout once,
 * keep their sub-views in a holder stored as the view tag, and reuse that holder when the list
 * recycles a row. When a skin package other than the app's own is set, background and text colours
 * are read from it by resource name, but only when a row is first inflated.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.CityData;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;

import java.util.List;
import java.util.TreeMap;

public class CitySelectAdapter extends BaseExpandableListAdapter
{
	private List<String> provice; // 省份
	private List<TreeMap<Object, String>> citys; // 城市
	private List<String> curGroup; // 当前点击的Group 的内容
	private Context context;
	/**
	 * These holder fields are overwritten on every getGroupView and getChildView call, so they
	 * only ever refer to the row currently being bound.
	 */
	private ExpandableGroupHolder groupHolder;
	private ExpandableItemHolder itemHolder;
	private static final String TAG = "CitySelectAdapter";
	/**
	 * Read once when the adapter is constructed, so a theme package change made later is not seen
	 * by this instance.
	 */
	private String skinPkgName = BaseApp.mApp.themePackageName;

	public CitySelectAdapter(Context mContext, CityData cityData)
	{
		this.context = mContext;
		this.citys = cityData.city;
		this.provice = cityData.provice;
	}

	@Override
	public int getGroupCount()
	{
		return this.provice.size(); // 一级目录的标签数

	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// The child count is the number of entries in that province's TreeMap, so it always
		// matches the array that getChildView indexes.
		return this.citys.get(groupPosition).size(); // 指定标签对应的子列表内容数

	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.citys.get(groupPosition); // 返回一级元素（包含组下List对象）

	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Reads the city map directly, in the same order as getChildView.
		return this.citys.get(groupPosition).values().toArray()[childPosition]; // 返回子列表内容

	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are the positions themselves, so child ids repeat across groups.
		return groupPosition;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;

	}

	@Override
	public boolean hasStableIds()
	{
		return true;

	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{ // 第一次加载 为所有元素View
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_select_group, null);
			groupHolder = new ExpandableGroupHolder();
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.cts_province_tv);
			groupHolder.foldIcon = (ImageView) convertView
					.findViewById(R.id.cts_fold_icon_iv);
			// Skin colours apply only when a skin package name is set and differs from the running
			// app's package; otherwise the layout's own colours stay.
			if (!StringUtil.empty(skinPkgName)
					&& !context.getPackageName().equals(skinPkgName))
			{
				convertView
						.setBackgroundColor(ReflectionUtil
								.color(context, skinPkgName, "v3_item_n"));
				groupHolder
						.title
						.setTextColor(ReflectionUtil
								.color(context, skinPkgName,
										"v3_font_w_content"));
			}
			convertView.setTag(groupHolder);
		}
		else
		{
			groupHolder = (ExpandableGroupHolder) convertView.getTag();

		}
		// The arrow is set on every bind rather than at inflation, because a recycled group view
		// may come from a group in the opposite expanded state.
		if (isExpanded)
		{
			groupHolder.foldIcon.setBackgroundResource(R.drawable.arrows_below);

		}
		else
		{
			groupHolder.foldIcon.setBackgroundResource(R.drawable.arrows_right);

		}
		groupHolder.title.setText(this.provice.get(groupPosition)); // 当前groupPosition对应的一级元素标签加载

		return convertView;

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_select_item, null);
			itemHolder = new ExpandableItemHolder();
			itemHolder.cityName = (TextView) convertView
					.findViewById(R.id.cts_city_name_tv);
			itemHolder.divider = (ImageView) convertView
					.findViewById(R.id.cts_divider_iv);
			if (!StringUtil.empty(skinPkgName)
					&& !context.getPackageName().equals(skinPkgName))
			{
				convertView
						.setBackgroundDrawable(ReflectionUtil.drawable(context,
								skinPkgName, "tran_item_selector"));
				itemHolder
						.cityName
						.setTextColor(ReflectionUtil
								.color(context, skinPkgName,
										"v3_font_w_content"));
			}
			convertView.setTag(itemHolder);
		}
		else
		{
			itemHolder = (ExpandableItemHolder) convertView.getTag();
		}
		// The map's values are copied into a new array on each bind; TreeMap returns them in
		// ascending key order, so childPosition selects the same city as getChild.
		Object[] cityList = this.citys.get(groupPosition).values().toArray();// 当前groupPositon对应的城市名

		itemHolder.cityName.setText(cityList[childPosition].toString());

		// The divider is hidden under the last city of a group; INVISIBLE keeps its space, so the
		// last row has the same height as the others.
		if (isLastChild)
		{
			itemHolder.divider.setVisibility(View.INVISIBLE);
		}
		else
		{
			itemHolder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;

	}

	/**
	 * Holds the group row's title and arrow so a recycled view skips findViewById.
	 */
	public static class ExpandableGroupHolder

	{
		TextView title;
		ImageView foldIcon;

	}

	public static class ExpandableItemHolder
	{

		TextView cityName;
		ImageView divider;

	}

}
