/*
 * Shows a three-level integer table in an ExpandableListView. values.get(group) is a group, and
 * each child in it is a row of integers shown as twelve numbers plus an optional thirteenth total.
 * Group headers and child rows both take their label from one list of nine names by index: seven
 * Shubhhora strings, then lagna, then total. Each row's background color alternates by child
 * position.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;

import java.util.ArrayList;

public class PrastharashAdapter extends BaseExpandableListAdapter {

	ArrayList<ArrayList<ArrayList<Integer>>> values;
	ArrayList<String> planetNames;
	Context context;

	public PrastharashAdapter(Context c, ArrayList<ArrayList<ArrayList<Integer>>> v) {
		values = v;
		context = c;
		planetNames = new ArrayList<>();
		// This order, with strings 2, 5, 1, 4, 7, 3 and 6, then lagna and total, fixes which label
		// each group and child index gets.
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_2));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_5));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_1));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_4));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_7));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_3));
		planetNames.add(context.getString(R.string.IDS_Menu_Shubhhora_6));
		planetNames.add(this.context.getString(R.string.lagna));
		planetNames.add(context.getString(R.string.total));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return values.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		ArrayList<Integer> childList = (ArrayList<Integer>) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.prastharash_child_row, null);
		}

		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.p_container_ll);
		TextView planetName = (TextView) convertView.findViewById(R.id.pc_varga_planet_name);
		// Rows past index 8 get no label set here.
		if (childPosition < planetNames.size()) {
			planetName.setText("" + planetNames.get(childPosition));
		}
		TextView pc_varg_index1t = (TextView) convertView.findViewById(R.id.pc_varg_index1t);
		// Each child row needs at least twelve integers, or get throws for the missing index.
		pc_varg_index1t.setText(childList.get(0) + "");

		TextView pc_varg_index2t = (TextView) convertView.findViewById(R.id.pc_varg_index2t);
		pc_varg_index2t.setText(childList.get(1) + "");

		TextView pc_varg_index3t = (TextView) convertView.findViewById(R.id.pc_varg_index3t);
		pc_varg_index3t.setText(childList.get(2) + "");

		TextView pc_varg_index4t = (TextView) convertView.findViewById(R.id.pc_varg_index4t);
		pc_varg_index4t.setText(childList.get(3) + "");

		TextView pc_varg_index5t = (TextView) convertView.findViewById(R.id.pc_varg_index5t);
		pc_varg_index5t.setText(childList.get(4) + "");

		TextView pc_varg_index6t = (TextView) convertView.findViewById(R.id.pc_varg_index6t);
		pc_varg_index6t.setText(childList.get(5) + "");

		TextView pc_varg_index7t = (TextView) convertView.findViewById(R.id.pc_varg_index7t);
		pc_varg_index7t.setText(childList.get(6) + "");

		TextView pc_varg_index8t = (TextView) convertView.findViewById(R.id.pc_varg_index8t);
		pc_varg_index8t.setText(childList.get(7) + "");

		TextView pc_varg_index9t = (TextView) convertView.findViewById(R.id.pc_varg_index9t);
		pc_varg_index9t.setText(childList.get(8) + "");

		TextView pc_varg_index10t = (TextView) convertView.findViewById(R.id.pc_varg_index10t);
		pc_varg_index10t.setText(childList.get(9) + "");

		TextView pc_varg_index11t = (TextView) convertView.findViewById(R.id.pc_varg_index11t);
		pc_varg_index11t.setText(childList.get(10) + "");

		TextView pc_varg_index12t = (TextView) convertView.findViewById(R.id.pc_varg_index12t);
		pc_varg_index12t.setText(childList.get(11) + "");

		TextView pc_varg_index_total = (TextView) convertView.findViewById(R.id.pc_varg_index_total);
		// A thirteenth value is optional, and a row without one shows a blank total.
		try {
			pc_varg_index_total.setText(childList.get(12) + "");
		} catch (Exception e) {

			pc_varg_index_total.setText("");
		}
		// Even children use horoscope_back and odd children are white.
		if (childPosition % 2 == 0)
			ll.setBackgroundColor(context.getResources().getColor(R.color.horoscope_back));
		else
			ll.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return values.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return values.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return values.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ArrayList<Integer> parentList = (ArrayList<Integer>) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.prastharashtak_parent_item_view, null);
		}
		TextView start = (TextView) convertView.findViewById(R.id.planet_pStart);
		// Groups are labeled by position without a bounds check, so more than nine groups would
		// throw here.
		start.setText(planetNames.get(groupPosition) + "");
		LinearLayout all_value_ll1 = (LinearLayout) convertView.findViewById(R.id.emplty_space_ll1);
		// The spacer is hidden only above the first group.
		if (groupPosition == 0)
			all_value_ll1.setVisibility(View.GONE);
		else
			all_value_ll1.setVisibility(View.VISIBLE);

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are reported as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display-only and cannot be selected.
		return false;
	}

}
