/*
 * Lists saved PanchangInfo records in a RecyclerView for picking one side of a match, with a name
 * filter and a confirmed delete. items holds the rows shown and allItems the full set; the filter
 * searches allItems and copies its results back into items. Tapping a row's boy or girl area sends
 * the record to the EntryIndexListener with index 0 or 1. Deleting removes the stored row and the
 * record from both lists, clears a saved preference and two static keys on KundliMatchFragment,
 * then sets the adapter again so rows rebind.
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
import com.zenrivik.mpanchang.uiview.KundliMatchFragment;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class MatchKundaliAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The list passed to the constructor, not a copy, so the filter's clear and refill change the
     * caller's list too.
     */
    ArrayList<PanchangInfo> items;
    /**
     * Complete record set copied from items at construction; the filter reads it and the delete
     * dialog removes from it, both under its lock.
     */
    ArrayList<PanchangInfo> allItems;
    EntryIndexListener listener;
    RecyclerView recyclerView;
    TextView emptyView;
    Context context;
    MatchKundaliFilter filter;
    /**
     * Refers to this adapter so the dialog's anonymous listener can pass it to setAdapter.
     */
    MatchKundaliAdapter adapter;
    Preferences prefs;

    public MatchKundaliAdapter(Context context, ArrayList<PanchangInfo> items, EntryIndexListener listener, RecyclerView recyclerView, TextView emptyView) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(this.items);
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.adapter = this;
        this.prefs = Preferences.getInstance(context);
    }

    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PanchangInfo item = (PanchangInfo)v.getTag();
            // Index 0 tells the listener the record was picked through the boy area, which bindRow
            // wires to this listener.
            listener.onEntrySelected(item,0);
        }
    };

    /**
     * Shows a dialog that can't be dismissed by back or an outside touch; OK deletes the record at
     * position using its getVara value as the key.
     */
    private void showDeleteDialog(final String key, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.IDS_Delete_kundali))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new AstrologyDatabase(context).deleteRow("kundali", "kundalitype", key);

                        // position indexes the shown list, so the same object is then removed from
                        // allItems by equality rather than by index.
                        PanchangInfo info = items.remove(position);
                        // Holds the lock that performFiltering takes while it loops over allItems
                        // on its worker thread.
                        synchronized (allItems) {
                            allItems.remove(info);
                        }

                        // Re-setting the adapter rebinds every row, so each delete button's id
                        // matches its position after the shift.
                        adapter.recyclerView.setAdapter(adapter);

                        // Shown only when no records remain, not when a filter merely matches
                        // nothing.
                        if(items.size() == 0 && allItems.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                        prefs.save("key_kundali", null);
                        // Both static match keys are cleared after any delete, not only when they
                        // pointed at the removed record.
                        KundliMatchFragment.lastBoyKey = null;
                        KundliMatchFragment.lastGirlKey = null;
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
            // The id is the row position stored by bindRow and indexes items, the shown list.
            int index = v.getId();
            PanchangInfo item = items.get(index);
            showDeleteDialog(item.getVara(), index);
        }
    };

    @Override
    public int getItemCount() {
        // The shown list's size, so a filter with no matches gives zero rows.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((MatchKundaliAdapter.MatchKundaliHolder)holder,position);
    }

    public MatchKundaliAdapter.MatchKundaliHolder createRow(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself.
        View convertView = inflater.inflate(R.layout.mathch_kundali_adapter,parent,false);
        MatchKundaliAdapter.MatchKundaliHolder holder = new MatchKundaliAdapter.MatchKundaliHolder(convertView);
        return holder;
    }

    public void bindRow(MatchKundaliAdapter.MatchKundaliHolder holder, int position)
    {
        // getMasa needs at least nine '/'-separated fields: 0 name, 1 date, 2 time, and 6, 7, 8
        // the location; "N/D/T/x/y/z/C/S/K" shows N, D, T and "C S,K", and fewer fields make an
        // index read throw.
        String nameField = items.get(position).getMasa();
        String[] nameVal = nameField.split("/");
        holder.nameText.setText(nameVal[0]);
        holder.dateText.setText(nameVal[1]);
        holder.timeText.setText(nameVal[2]);
        holder.locationText.setText(nameVal[6] + " " + nameVal[7] + "," + nameVal[8]);

        // Both areas carry the record as their tag so the listeners can read it from the clicked
        // view.
        holder.forBoyLayout.setTag(items.get(position));
        holder.forGirlLayout.setTag(items.get(position));
        // the row position is kept in the view id for the delete listener
        holder.deleteLayout.setId(position);

        holder.forBoyLayout.setOnClickListener(editListener);
        holder.forGirlLayout.setOnClickListener(viewListener);
        holder.deleteLayout.setOnClickListener(deleteListener);
    }


    /**
     * Keeps the row's views, looked up once in the constructor, for reuse on every bind.
     */
    public class MatchKundaliHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView locationText;
        RelativeLayout forGirlLayout;
        RelativeLayout forBoyLayout;
        RelativeLayout deleteLayout;

        public MatchKundaliHolder(View itemView) {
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
            filter = new MatchKundaliFilter(this,allItems);
        return  filter;
    }


    /**
     * performFiltering builds results on Android's filter worker thread from the shared allItems
     * list; publishResults copies them into the adapter's items on the UI thread.
     */
    public class MatchKundaliFilter extends Filter
    {

        private MatchKundaliAdapter owner;
        private ArrayList<PanchangInfo> filtered;
        private ArrayList<PanchangInfo> allItems;

        public MatchKundaliFilter(MatchKundaliAdapter owner, ArrayList<PanchangInfo> all)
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
            // An empty constraint brings back every record.
            if(constraint.length() == 0)
            {
                filtered.addAll(allItems);
            }else
            {
                // Trimmed and lowercased, then tested as a substring of the lowercased name field;
                // " ra " matches both "Ravi" and "Tara".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(PanchangInfo info : allItems)
                {
                    String nameField = info.getMasa();
                    // Split as in bindRow, so index 0 is the displayed name.
                    String nameVal[] = nameField.split("/");
                    if(nameVal[0].toLowerCase().contains(filterPattern))
                    {
                        filtered.add(info);
                    }
                }
            }
            }

            // values is this filter's own list, replaced by a new one at the start of each run.
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's list is cleared and refilled, not replaced, so its identity with the
            // caller's list is kept.
            owner.items.clear();
            owner.items.addAll((ArrayList<PanchangInfo>) results.values);
            if(constraint.length() != 0 && results.count != 0)
            {
                this.owner.notifyDataSetChanged();
            }
            // Runs for every result, including an empty constraint or no matches, so the rows
            // always refresh.
            this.owner.notifyDataSetChanged();
        }
    }
}
