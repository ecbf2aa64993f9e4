/*
 * Shows an expandable list of name/value pairs, where groups[i] is a header and children[i] holds
 * its rows. The two lists are read in parallel, so children needs an entry for every group. Group
 * and child views are reused when the widget passes one back, and each call rebinds text and
 * background so a reused view shows the right data. Ids are plain positions declared unstable, and
 * children cannot be selected.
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
import com.zenrivik.mpanchang.model.panchang.NamedValue;

import java.util.ArrayList;

public class PanchangExpandableAdapter extends BaseExpandableListAdapter {
	
	Context context;
	ArrayList<NamedValue> groups;
	ArrayList<ArrayList<NamedValue>> children;
	
	public PanchangExpandableAdapter(Context context, ArrayList<NamedValue> groups,
			ArrayList<ArrayList<NamedValue>> children) {
		super();
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException when children has no list for groupPosition.
		return this.children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		
		final NamedValue nv = (NamedValue) getChild(groupPosition, childPosition);
		
		if(view == null){
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.child_item_row, null);
		}
		
		TextView planet_nameStart = (TextView) view.findViewById(R.id.planet_nameStart_child);
		TextView date_interval_start = (TextView) view.findViewById(R.id.date_interval_start_child);
		LinearLayout relyMain = (LinearLayout) view.findViewById(R.id.yogini_dasha_child_ll);
		// Child rows alternate by their index within the group: even rows (0, 2, ...) get
		// horoscope_back and odd rows get white. Both branches set a color, so a reused view never
		// keeps its old one.
		if(childPosition%2 == 0){
			relyMain.setBackgroundColor(context.getResources().getColor(R.color.horoscope_back));
		}else{
			relyMain.setBackgroundColor(context.getResources().getColor(R.color.color_white));
		}
		planet_nameStart.setText(nv.getName());
		date_interval_start.setText(nv.getValue());
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		
		final NamedValue group = (NamedValue) getGroup(groupPosition);
		
		if(view == null){
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.parent_item_row, null);
		}
		
		TextView planet_nameStart = (TextView) view.findViewById(R.id.planet_nameStart);
		TextView date_interval_start = (TextView) view.findViewById(R.id.date_interval_start);
		
		LinearLayout emplty_space_ll = (LinearLayout) view.findViewById(R.id.emplty_space_ll);
		
		// Only the first group hides its spacer; every later group shows it, which sets later
		// headers apart. Both states are set on every call because the view may be reused.
		if (groupPosition == 0) {
			emplty_space_ll.setVisibility(View.GONE);
		}else {
			emplty_space_ll.setVisibility(View.VISIBLE);
		}
		planet_nameStart.setText(group.getName());
		date_interval_start.setText(group.getValue());
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
