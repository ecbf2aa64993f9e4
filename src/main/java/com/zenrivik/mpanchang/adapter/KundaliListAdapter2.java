/*
 * Lists saved kundali entries in a RecyclerView, and each row has edit, view and delete buttons
 * and can be filtered by name. Two lists are kept: kundalis is the caller's list object and is
 * displayed and changed in place, while allKundalis is a copy made in the constructor that the
 * filter searches. Edit and view pass the row's entry to the CalendarEntryListener. Delete first
 * asks for confirmation, then removes the database row and the entry from both lists, and rebinds
 * the RecyclerView. Each entry's getMasa string is split on '/' to fill the row.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.listener.CalendarEntryListener;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class KundaliListAdapter2 extends RecyclerView.Adapter implements Filterable {



	/**
	 * Same list object the caller passed in, so deletes and filter results also change the
	 * caller's list.
	 */
	private ArrayList<PanchangInfo> kundalis;
	private Context context;
	CalendarEntryListener listener;
	RecyclerView recyclerView;
	private TextView emptyView;
	private Preferences prefs;
	KundaliListAdapter2 adapter;
	/**
	 * Full set searched by the filter, so a narrowing search never drops entries for good; only a
	 * delete removes from it.
	 */
	private ArrayList<PanchangInfo> allKundalis;
	private KundaliFilter kundaliFilter;

	public KundaliListAdapter2(Context activity, ArrayList<PanchangInfo> panchangList,
										  CalendarEntryListener listen, RecyclerView recyclerView, TextView emptyView) {
		this.kundalis = panchangList;
		allKundalis = new ArrayList<>();
		allKundalis.addAll(kundalis);
		this.context = activity;
		this.listener = listen;
		this.recyclerView = recyclerView;
		this.emptyView = emptyView;
		// Lets the anonymous dialog listener reach this adapter and its RecyclerView.
		this.adapter = this;
		prefs = Preferences.getInstance(activity);
	}

	private void confirmDelete(final String kundalitype, final int pstn) {
		AlertDialog.Builder builder0;
		AlertDialog dialog0;

		builder0 = new AlertDialog.Builder(context);
		builder0.setMessage(context.getString(R.string.IDS_Delete_detail))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// Removes rows of table "kundali" whose "kundalitype" column
								// equals the key, which is the entry's getVara value.
								AstrologyDatabase adb = new AstrologyDatabase(context);
								adb.deleteRow("kundali", "kundalitype", kundalitype);
								// pstn is the position stored when the delete button was bound;
								// the entry is removed by index here and by object equality from
								// the full list.
								PanchangInfo deleteKundali = kundalis.remove(pstn);
								// Locks the same list that performFiltering locks, so a filter
								// running in the background does not iterate it during the
								// removal.
								synchronized (allKundalis) {
									allKundalis.remove(deleteKundali);
								}
								// Setting the adapter again rebinds every row, so each delete
								// button's id is reset to its position after the shift.
								adapter.recyclerView.setAdapter(adapter);
								// The empty view appears only when the full list is empty too, not
								// when a filter simply matches nothing.
								if (kundalis.size() == 0 && allKundalis.size() == 0)
									emptyView.setVisibility(View.VISIBLE);
								// The "key_kundali" preference is cleared after any delete,
								// whichever entry was removed.
								prefs.setValue("key_kundali", null);
								Snackbar.make(recyclerView, context.getString(R.string.IDS_Delete_kundali_ss), Snackbar.LENGTH_LONG).show();
							}
						}).setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		dialog0 = builder0.create();
		dialog0.setTitle(context
				.getString(R.string.IDS_Delete_kaalsarp_txt));
		dialog0.show();

	}


	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			PanchangInfo edit = (PanchangInfo) v.getTag();
			// The tag is the row's PanchangInfo, set in bindKundali.
			listener.onEdit(edit);
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			PanchangInfo kundali = (PanchangInfo) v.getTag();
			listener.onSync(kundali);

		}
	};
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The delete button's id holds the row position.
			int pos = v.getId();
			PanchangInfo deleteKandali = kundalis.get(pos);
			// The entry's getVara value is the database key used to delete it.
			confirmDelete(deleteKandali.getVara(), pos);
		}
	};



	@Override
	public int getItemCount() {
		return kundalis.size();
	}

	/**
	 * Holds the five text fields and three button layouts of one kundali_list_row.
	 */
	public class KundaliViewHolder extends RecyclerView.ViewHolder {



		TextView nameText,dateText,timeText,moonSignText,locationText;
		RelativeLayout editButton,viewButton,deleteButton;
		public KundaliViewHolder(View vw) {
			super(vw);
			nameText = (TextView)vw.findViewById(R.id.k_name_tv);
			dateText =  (TextView) vw.findViewById(R.id.k_date_tv);
			timeText =  (TextView) vw.findViewById(R.id.k_time_tv);
			moonSignText =  (TextView) vw.findViewById(R.id.call_api_tv);
			locationText =  (TextView) vw.findViewById(R.id.k_location_tv);
			editButton = (RelativeLayout)vw.findViewById(R.id.edit_relative);
			viewButton = (RelativeLayout)vw.findViewById(R.id.view_kundali);
			deleteButton = (RelativeLayout)vw.findViewById(R.id.delete_kundali_btn);
		}
	}


	public KundaliViewHolder createKundaliViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.
				from(context).
				inflate(R.layout.kundali_list_row, viewGroup, false);

		return new KundaliViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		bindKundali((KundaliViewHolder) holder,i);

	}

	public void bindKundali(KundaliViewHolder kundaliViewHolder, int pos) {
		// The masa string must hold at least nine '/'-separated fields, because index 8 is read,
		// or this throws. For example "N/D/T/a/b/c/City/State/Country" shows name N, date D, time
		// T and location "City State,Country".
		String row[] = kundalis.get(pos).getMasa().split("/");
		kundaliViewHolder.nameText.setText(row[0]);
		kundaliViewHolder.dateText.setText(row[1]);
		kundaliViewHolder.timeText.setText(row[2]);
		// Every row shows the same fixed moon-sign label, not a value from the entry.
		kundaliViewHolder.moonSignText.setText(context.getResources().getString(R.string.IDS_Menu_Moon_Sign));
		kundaliViewHolder.locationText.setText(row[6]+" "+row[7]+","+row[8]);
		kundaliViewHolder.editButton.setTag(kundalis.get(pos));
		kundaliViewHolder.viewButton.setTag(kundalis.get(pos));
		// The view id is overwritten with the row position, and deleteClickListener reads it back.
		kundaliViewHolder.deleteButton.setId(pos);
		kundaliViewHolder.editButton.setOnClickListener(editClickListener);
		kundaliViewHolder.viewButton.setOnClickListener(itemClickListener);
		kundaliViewHolder.deleteButton.setOnClickListener(deleteClickListener);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createKundaliViewHolder(parent,viewType);
	}

	@Override
	public Filter getFilter() {
		// One filter is made on first call and reused, always over the full list.
		if (kundaliFilter == null)
			kundaliFilter = new KundaliFilter(this,allKundalis);
		return kundaliFilter;
	}

	public class KundaliFilter extends Filter {

		private KundaliListAdapter2 kundaliAdapter;
		private ArrayList<PanchangInfo> filteredList;
		private ArrayList<PanchangInfo> sourceList;

		public KundaliFilter(KundaliListAdapter2 adapter, ArrayList<PanchangInfo> sourceL) {
			super();
			kundaliAdapter = adapter;
			sourceList = sourceL;
			filteredList = new ArrayList<>();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A fresh result list is made for each call to this filter instance.
			filteredList = new ArrayList<>();
			final FilterResults results = new FilterResults();
			// sourceList is allKundalis, the same object that the delete handler locks.
			synchronized (sourceList) {
			// A null constraint would throw here. An empty one copies the whole source list.
			if (constraint.length() == 0) {
				filteredList.addAll(sourceList);
			} else {
				// The search text is lower-cased and trimmed, then matched as a substring of the
				// lower-cased first masa field. For example " Ka" becomes "ka" and matches a first
				// field of "Makar".
				final String filterPattern = constraint.toString().toLowerCase().trim();
				for (final PanchangInfo mWords : sourceList) {
					if (mWords.getMasa().split("/")[0].toLowerCase().contains(filterPattern)) {
						filteredList.add(mWords);
					}
				}
			}
			}
			results.values = filteredList;
			results.count = filteredList.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and swaps the displayed list's contents in place for the
			// filter result.
			kundaliAdapter.kundalis.clear();
			kundaliAdapter.kundalis.addAll((ArrayList<PanchangInfo>) results.values);
			if(constraint.length()!=0 && results.count!=0) {
				kundaliAdapter.notifyDataSetChanged();
			}
			// Reached for every result, so the list also redraws when the search is empty or
			// matches nothing.
			kundaliAdapter.notifyDataSetChanged();
		}
	}

}
