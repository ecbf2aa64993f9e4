/*
 * Supplies one row per LocationModel to a list widget. Every getView call inflates a new
 * location_row instead of reusing the view passed in.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.LocationModel;

import java.util.ArrayList;

/**
 * Lists LocationModel rows labelled "City, State, Country". Each row view carries its model as its
 * tag.
 */
public class LocationAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<LocationModel> locations;	
	TextView nameView;
	LocationModel currentLocation;
	
	public LocationAdapter(Context context, ArrayList<LocationModel> locations){
		this.context = context;
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the model; callers reach the model through the row
		// view's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// currentLocation and nameView only ever hold the most recently built row.
		currentLocation = locations.get(position);
		
		view = LayoutInflater.from(context).inflate(R.layout.location_row, null);
		nameView = (TextView) view.findViewById(R.id.one_lock);
		nameView.setText(currentLocation.getCity()+", "+currentLocation.getState()+", "+currentLocation.getCountry());
		view.setTag(currentLocation);
		return view;
	}

}
