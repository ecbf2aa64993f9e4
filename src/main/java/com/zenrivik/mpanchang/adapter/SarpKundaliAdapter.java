/*
 * Lists saved PanchangInfo records in a RecyclerView for the sarp dosha screen, with a name filter
 * and a confirmed delete. items is what the rows show, and allItems is the full set the filter
 * searches and copies back into items. Each row shows fields split from getMasa plus a fixed
 * sarp_dosha label, and its edit and view areas pass the record to the CalendarEntryListener. A
 * delete removes the stored row and the record from both lists, clears a saved preference, and
 * sets the adapter again so rows rebind.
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
import java.util.List;

public class SarpKundaliAdapter extends RecyclerView.Adapter implements Filterable {


    private Context context;
    /**
     * The caller's own list; filtering and deletion change it in place.
     */
    private ArrayList<PanchangInfo> items;
    /**
     * Full set, filled from items once in the constructor, read by the filter and reduced by
     * deletes under its lock.
     */
    private ArrayList<PanchangInfo> allItems;
    CalendarEntryListener listener;
    RecyclerView recyclerView;
    private TextView emptyView;
    private SarpKundaliFilter filter;
    /**
     * This adapter, held so the dialog's anonymous listener can pass it to setAdapter.
     */
    SarpKundaliAdapter adapter;
    Preferences prefs;

    public SarpKundaliAdapter(Context context, List<PanchangInfo> items, CalendarEntryListener listener, RecyclerView recyclerView, TextView emptyView) {
        // The cast requires the passed List to be an ArrayList, or ClassCastException is thrown
        // here.
        this.items = (ArrayList<PanchangInfo>) items;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(this.items);
        this.context = context;
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.adapter = this;
        this.prefs = Preferences.getInstance(context);
    }


    /**
     * OK deletes the record at position using its getVara value as the database key; the dialog
     * can't be closed by back or an outside touch.
     */
    private void showDeleteDialog(final String key, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.IDS_Delete_detail)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new AstrologyDatabase(context).deleteRow("kundali", "kundalitype", key);

                        // position indexes the shown list, so the same object is then removed from
                        // allItems by equality, not index.
                        PanchangInfo info = items.remove(position);
                        // Shares the lock performFiltering takes while it iterates allItems on its
                        // worker thread.
                        synchronized (allItems) {
                            allItems.remove(info);
                        }

                        // Setting the adapter again rebinds every row, so each delete id follows
                        // the shifted positions.
                        adapter.recyclerView.setAdapter(adapter);

                        // The empty view appears only when no records remain; an empty filter
                        // result leaves it hidden.
                        if(items.size() == 0 && allItems.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                        // The key_kundali preference is cleared on any delete, whichever record
                        // was removed.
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
        dialog.setTitle(context.getString(R.string.IDS_Delete_kaalsarp_txt));
        dialog.show();
    }


    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag was set in bindRow to the row's record.
            PanchangInfo item = (PanchangInfo)v.getTag();
            listener.onEdit(item);
        }
    };

    private View.OnClickListener viewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PanchangInfo item = (PanchangInfo)v.getTag();
            listener.onSync(item);
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id holds the row position from bindRow, indexing items, the shown list.
            int index = v.getId();
            PanchangInfo item = items.get(index);
            showDeleteDialog(item.getVara(), index);
        }
    };


    @Override
    public int getItemCount() {
        // Size of the shown list, so no matches means no rows.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((SarpKundaliAdapter.SarpKundaliHolder)holder,position);
    }

    public SarpKundaliAdapter.SarpKundaliHolder createRow(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row itself.
        View convertView = inflater.inflate(R.layout.kundali_list_row,parent,false);
        SarpKundaliAdapter.SarpKundaliHolder holder = new SarpKundaliAdapter.SarpKundaliHolder(convertView);
        return holder;
    }

    public void bindRow(SarpKundaliAdapter.SarpKundaliHolder holder, int position)
    {
        // getMasa needs at least nine '/'-separated fields: 0 name, 1 date, 2 time, 6, 7, 8
        // location. "N/D/T/x/y/z/C/S/K" shows N, D, T and "C S,K"; fewer fields make an index read
        // throw.
        String nameField = items.get(position).getMasa();
        String[] nameVal = nameField.split("/");
        holder.nameText.setText(nameVal[0]);
        holder.dateText.setText(nameVal[1]);
        holder.timeText.setText(nameVal[2]);
        // Every row gets the same sarp_dosha label in the call_api_tv view.
        holder.callApiText.setText(context.getResources().getString(R.string.sarp_dosha));
        holder.locationText.setText(nameVal[6] + " " + nameVal[7] + "," + nameVal[8]);

        // The record is each button's tag so the listeners read it from the clicked view.
        holder.editLayout.setTag(items.get(position));
        holder.viewLayout.setTag(items.get(position));
        // the row position is kept in the view id for the delete listener
        holder.deleteLayout.setId(position);

        // Shared listener fields are attached, so binding makes no new objects per row.
        holder.editLayout.setOnClickListener(editListener);
        holder.viewLayout.setOnClickListener(viewListener);
        holder.deleteLayout.setOnClickListener(deleteListener);
    }


    /**
     * Keeps the row's views, looked up once in the constructor, for reuse on every bind.
     */
    public class SarpKundaliHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView locationText;
        TextView callApiText;
        RelativeLayout editLayout;
        RelativeLayout viewLayout;
        RelativeLayout deleteLayout;

        public SarpKundaliHolder(View itemView) {
            super(itemView);

            nameText     = (TextView)itemView.findViewById(R.id.k_name_tv);
            dateText     = (TextView)itemView.findViewById(R.id.k_date_tv);
            timeText     = (TextView)itemView.findViewById(R.id.k_time_tv);
            callApiText = (TextView)itemView.findViewById(R.id.call_api_tv);
            locationText = (TextView)itemView.findViewById(R.id.k_location_tv);
            editLayout = (RelativeLayout)itemView.findViewById(R.id.edit_relative);
            viewLayout = (RelativeLayout)itemView.findViewById(R.id.view_kundali);
            deleteLayout = (RelativeLayout)itemView.findViewById(R.id.delete_kundali_btn);
        }
    }

    @Override
    public Filter getFilter() {

        // One filter is built on first call and reused. It reads the allItems list itself, not a
        // copy.
        if (filter == null) {
            filter = new SarpKundaliAdapter.SarpKundaliFilter(this, allItems);
        }
        return filter;
    }



    /**
     * performFiltering builds a new list on Android's filter worker thread from the shared
     * allItems, and publishResults copies it into the adapter's items on the UI thread.
     */
    public class SarpKundaliFilter extends Filter
    {
        private SarpKundaliAdapter owner;
        private ArrayList<PanchangInfo> filtered;
        private ArrayList<PanchangInfo> source;

        public SarpKundaliFilter(SarpKundaliAdapter owner, ArrayList<PanchangInfo> items )
        {
            this.owner = owner;
            this.source = items;
            this.filtered = new ArrayList<PanchangInfo>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filtered = new ArrayList<PanchangInfo>();
            FilterResults filterResults = new FilterResults();
            synchronized (source) {
            // An empty constraint restores the whole set.
            if(constraint.length() == 0)
            {
                filtered.addAll(source);
            }else
            {
                // Trimmed and lowercased, then matched as a substring of the lowercased name; " ra
                // " matches "Ravi" and "Tara".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(PanchangInfo info : source)
                {
                    String  nameField = info.getMasa();
                    // Split like bindRow, so index 0 is the displayed name.
                    String[] nameVal = nameField.split("/");
                    if(nameVal[0].toLowerCase().contains(filterPattern))
                    {
                        filtered.add(info);
                    }
                }
            }
            }

            // values is this filter's own list, replaced by a new one at the start of each run.
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Clears and refills rather than replacing the list, so the caller's list changes as
            // well.
            this.owner.items.clear();
            this.owner.items.addAll((ArrayList<PanchangInfo>)results.values);
            if(constraint.length() != 0 && results.count != 0)
            {
                this.owner.notifyDataSetChanged();
            }
            // Runs for every result, including an empty constraint or no matches, so rows always
            // refresh.
            this.owner.notifyDataSetChanged();
        }
    }
}
