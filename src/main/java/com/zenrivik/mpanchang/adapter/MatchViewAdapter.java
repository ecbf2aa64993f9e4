/*
 * Lists saved PanchangInfo records in a RecyclerView for choosing the two sides of a love match,
 * with a name filter and a confirmed delete. items is the list the rows show; allItems is the full
 * set that the filter searches and copies back into items. A row's boy or girl area sends its
 * record to the EntryIndexListener with index 0 or 1. Deleting removes the stored row, takes the
 * record out of both lists, clears two static keys on LoveMatchFragment and a saved preference,
 * and sets the adapter again so rows rebind.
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
import com.zenrivik.mpanchang.listener.EntryIndexListener;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.uiview.LoveMatchFragment;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class MatchViewAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The caller's list itself; filtering and deletion change it in place.
     */
    ArrayList<PanchangInfo> items;
    /**
     * Complete set copied from items in the constructor, read by the filter and shrunk by deletes,
     * each under its lock.
     */
    ArrayList<PanchangInfo> allItems;
    EntryIndexListener listener;
    RecyclerView recyclerView;
    TextView emptyView;
    Context context;
    MatchViewFilter filter;
    /**
     * This adapter, kept so the dialog's anonymous listener can pass it to setAdapter.
     */
    MatchViewAdapter adapter;
    private Preferences prefs;

    /**
     * Takes a FragmentActivity but stores it as a plain Context for inflating, strings and
     * dialogs.
     */
    public MatchViewAdapter(android.support.v4.app.FragmentActivity context, ArrayList<PanchangInfo> items, EntryIndexListener listener, RecyclerView recyclerView, TextView emptyView) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(this.items);
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.adapter = this;
        this.prefs = Preferences.getInstance(this.context);
    }

    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PanchangInfo item = (PanchangInfo)v.getTag();
            // Index 0 marks a pick through the boy area, which bindRow wires to this listener.
            listener.onEntrySelected(item,0);
        }
    };

    /**
     * The dialog can't be closed by back or an outside touch; OK deletes the record at position,
     * using its getVara value as the database key.
     */
    private void showDeleteDialog(final String key, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.IDS_Delete_kundali))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new AstrologyDatabase(context).deleteRow("kundali", "kundalitype", key);

                        // position refers to the shown list, so the same object is then removed
                        // from allItems by equality.
                        PanchangInfo info = items.remove(position);
                        // Locked because performFiltering loops over allItems on the filter's
                        // worker thread.
                        synchronized (allItems) {
                            allItems.remove(info);
                        }

                        // Setting the adapter again rebinds every row, so each delete button's id
                        // follows the shifted positions.
                        adapter.recyclerView.setAdapter(adapter);

                        // Appears only once no records are left, not when a filter simply matches
                        // nothing.
                        if(items.size() == 0 && allItems.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                        // Both cached keys are cleared on any delete, regardless of which record
                        // they referred to.
                        LoveMatchFragment.boyCacheKey = null;
                        LoveMatchFragment.girlCacheKey = null;
                        prefs.save("key_kundali", null);
                        Snackbar.make(recyclerView, context.getString(R.string.IDS_Delete_kundali_ss), Snackbar.LENGTH_LONG)
                                .show();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setTitle(context.getString(R.string.IDS_Delete_kundali_txt));
        dialog.show();
    }


    private View.OnClickListener viewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PanchangInfo item = (PanchangInfo)v.getTag();
            // Index 1 marks a pick through the girl area.
            listener.onEntrySelected(item,1);
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindRow stored the row position as this view's id; it indexes items, the shown list.
            int index = v.getId();
            PanchangInfo item = items.get(index);
            showDeleteDialog(item.getVara(), index);
        }
    };

    @Override
    public int getItemCount() {
        // Size of the shown list, so a filter with no matches leaves no rows.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((MatchViewAdapter.MatchViewHolder)holder,position);
    }

    public MatchViewHolder createRow(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself.
        View convertView = inflater.inflate(R.layout.mathch_kundali_adapter,parent,false);
        MatchViewHolder holder = new MatchViewHolder(convertView);
        return holder;
    }

    public void bindRow(MatchViewAdapter.MatchViewHolder holder, int position)
    {
        // getMasa must have at least nine '/'-separated parts: 0 name, 1 date, 2 time, 6, 7, 8
        // location; "N/D/T/x/y/z/C/S/K" gives N, D, T and "C S,K", and fewer parts make an index
        // read throw.
        String nameField = items.get(position).getMasa();
        String[] nameVal = nameField.split("/");
        holder.nameText.setText(nameVal[0]);
        holder.dateText.setText(nameVal[1]);
        holder.timeText.setText(nameVal[2]);
        holder.locationText.setText(nameVal[6] + " " + nameVal[7] + "," + nameVal[8]);

        // The record goes on both areas as a tag so the listeners need no position lookup.
        holder.forBoyLayout.setTag(items.get(position));
        holder.forGirlLayout.setTag(items.get(position));
        // the row position is kept in the view id for the delete listener
        holder.deleteLayout.setId(position);

        holder.forBoyLayout.setOnClickListener(editListener);
        holder.forGirlLayout.setOnClickListener(viewListener);
        holder.deleteLayout.setOnClickListener(deleteListener);
    }


    /**
     * Keeps the row's views, found once when the holder is created, for every later bind.
     */
    public class MatchViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView locationText;
        RelativeLayout forGirlLayout;
        RelativeLayout forBoyLayout;
        RelativeLayout deleteLayout;

        public MatchViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView)itemView.findViewById(R.id.k_name_tv);
            dateText = (TextView)itemView.findViewById(R.id.k_date_tv);
            timeText = (TextView)itemView.findViewById(R.id.k_time_tv);
            locationText = (TextView)itemView.findViewById(R.id.k_location_tv);
            forGirlLayout = (RelativeLayout)itemView.findViewById(R.id.forGirl_relative);
            forBoyLayout = (RelativeLayout)itemView.findViewById(R.id.forBoy_relative);
            deleteLayout = (RelativeLayout)itemView.findViewById(R.id.delete_kundali_btn);
        }
    }

    @Override
    public Filter getFilter() {
        // One filter is made on first call and kept in the field for reuse.
        if(filter == null)
            filter = new MatchViewFilter(this,allItems);
        return  filter;
    }


    /**
     * performFiltering runs on Android's filter worker thread over the shared allItems list, and
     * publishResults moves its result into the adapter's items on the UI thread.
     */
    public class MatchViewFilter extends Filter
    {

        private MatchViewAdapter owner;
        private ArrayList<PanchangInfo> filtered;
        private ArrayList<PanchangInfo> allItems;

        public MatchViewFilter(MatchViewAdapter owner, ArrayList<PanchangInfo> all)
        {
            this.owner = owner;
            this.allItems = all;
            this.filtered = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            filtered = new ArrayList<>();
            FilterResults results = new FilterResults();
            synchronized (allItems) {
            // An empty constraint returns the whole set.
            if(constraint.length() == 0)
            {
                filtered.addAll(allItems);
            }else
            {
                // Case-insensitive substring test on the name after trimming; " ra " matches
                // "Ravi" and "Tara".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(PanchangInfo info : allItems)
                {
                    String nameField = info.getMasa();
                    // Split like bindRow, so index 0 is the name shown in the row.
                    String nameVal[] = nameField.split("/");
                    if(nameVal[0].toLowerCase().contains(filterPattern))
                    {
                        filtered.add(info);
                    }
                }
            }
            }

            // values is this filter's own list and is replaced by a new one on its next run.
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list object is kept and only its contents are swapped, so the caller's list sees
            // the result too.
            owner.items.clear();
            owner.items.addAll((ArrayList<PanchangInfo>) results.values);
            if(constraint.length() != 0 && results.count != 0)
            {
                this.owner.notifyDataSetChanged();
            }
            // Runs for every result, so rows refresh even when the constraint is empty or nothing
            // matches.
            this.owner.notifyDataSetChanged();
        }
    }
}
