/*
 * Shows saved PanchangInfo records as rows in a RecyclerView, lets the user narrow them by name
 * through a Filter, and deletes a record after a confirm dialog. Two lists work together: items is
 * what the rows show, and allItems is the full set that the filter searches and copies back into
 * items. Each row's text comes from splitting getMasa on '/', and its edit and view buttons pass
 * the row's record to the CalendarEntryListener. A delete removes the stored row, takes the record
 * out of both lists, and sets the adapter again so every row rebinds with its new position.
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

public class KundaliListAdapter extends RecyclerView.Adapter implements Filterable {


    private Context context;
    /**
     * This is the caller's own list, not a copy, so filtering (clear and refill) and deletion
     * change the list the caller holds as well.
     */
    private ArrayList<PanchangInfo> items;
    /**
     * Full set of records, filled once from items in the constructor; the filter reads it and the
     * delete dialog removes from it, each while holding its lock.
     */
    private ArrayList<PanchangInfo> allItems;
    CalendarEntryListener listener;
    RecyclerView recyclerView;
    private TextView emptyView;
    private KundaliListFilter filter;
    /**
     * Holds this adapter so the dialog's anonymous click listener can pass it back to setAdapter.
     */
    KundaliListAdapter adapter;
    Preferences prefs;

    public KundaliListAdapter(Context context, List<PanchangInfo> items, CalendarEntryListener listener, RecyclerView recyclerView, TextView emptyView) {
        // The cast means the list passed in must be an ArrayList; any other List type throws
        // ClassCastException here.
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
     * Asks for confirmation before deleting the record at position, whose getVara value is passed
     * as the database key; setCancelable(false) means back or an outside touch won't close it, so
     * one of the two buttons must be pressed.
     */
    private void showDeleteDialog(final String key, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.IDS_Delete_kundali)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        new AstrologyDatabase(context).deleteRow("kundali", "kundalitype", key);

                        // position indexes items, the filtered list, so it can differ from the
                        // record's place in allItems; the removed object is therefore taken out of
                        // allItems by equality, not by index.
                        PanchangInfo info = items.remove(position);
                        // Locked on allItems because performFiltering iterates the same list on
                        // the filter's worker thread.
                        synchronized (allItems) {
                            allItems.remove(info);
                        }

                        // Setting the adapter again makes the RecyclerView rebind every row, so
                        // each delete button gets its shifted position as its id.
                        adapter.recyclerView.setAdapter(adapter);

                        // The empty view appears only when no records are left at all; a filter
                        // that matches nothing leaves it hidden.
                        if(items.size() == 0 && allItems.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);

                        // The key_kundali preference is cleared after any delete, whichever record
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
        dialog.setTitle(context.getString(R.string.IDS_Delete_kundali_txt));
        dialog.show();
    }


    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag was set in bindRow to this row's record, so no position lookup is needed.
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
            // The id set in bindRow is the row position, and it indexes items, the currently shown
            // list.
            int index = v.getId();
            PanchangInfo item = items.get(index);
            showDeleteDialog(item.getVara(), index);
        }
    };


    @Override
    public int getItemCount() {
        // Counts the shown list, so a filter that matches nothing gives zero rows.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((KundaliListAdapter.KundaliListHolder)holder,position);
    }

    public KundaliListAdapter.KundaliListHolder createRow(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View convertView = inflater.inflate(R.layout.kundali_list_row,parent,false);
        KundaliListAdapter.KundaliListHolder holder = new KundaliListAdapter.KundaliListHolder(convertView);
        return holder;
    }

    public void bindRow(KundaliListAdapter.KundaliListHolder holder, int position)
    {
        // getMasa must hold at least nine '/'-separated fields: 0 is the name, 1 the date, 2 the
        // time, and 6, 7 and 8 form the location. For example "N/D/T/x/y/z/C/S/K" shows N, D, T
        // and "C S,K"; fewer fields make an index read throw.
        String nameField = items.get(position).getMasa();
        String[] nameVal = nameField.split("/");
        holder.nameText.setText(nameVal[0]);
        holder.dateText.setText(nameVal[1]);
        holder.timeText.setText(nameVal[2]);
        holder.locationText.setText(nameVal[6] + " " + nameVal[7] + "," + nameVal[8]);

        // Both buttons carry the record itself as tag, so their listeners read it straight from
        // the clicked view.
        holder.editLayout.setTag(items.get(position));
        holder.viewLayout.setTag(items.get(position));
        // the row position is kept in the view id for the delete listener
        holder.deleteLayout.setId(position);

        // The three listeners are shared fields, so each bind attaches the same objects instead of
        // making new ones per row.
        holder.editLayout.setOnClickListener(editListener);
        holder.viewLayout.setOnClickListener(viewListener);
        holder.deleteLayout.setOnClickListener(deleteListener);
    }


    /**
     * Keeps the row's views, found once when the holder is made, so bindRow doesn't search the
     * layout on every bind.
     */
    public class KundaliListHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView locationText;
        RelativeLayout editLayout;
        RelativeLayout viewLayout;
        RelativeLayout deleteLayout;

        public KundaliListHolder(View itemView) {
            super(itemView);

            nameText     = (TextView)itemView.findViewById(R.id.k_name_tv);
            dateText     = (TextView)itemView.findViewById(R.id.k_date_tv);
            timeText     = (TextView)itemView.findViewById(R.id.k_time_tv);
            locationText = (TextView)itemView.findViewById(R.id.k_location_tv);
            editLayout = (RelativeLayout)itemView.findViewById(R.id.edit_relative);
            viewLayout = (RelativeLayout)itemView.findViewById(R.id.view_kundali);
            deleteLayout = (RelativeLayout)itemView.findViewById(R.id.delete_kundali_btn);
        }
    }

    @Override
    public Filter getFilter() {

        // One filter is made on first call and reused. It shares the adapter's allItems list
        // rather than copying it.
        if (filter == null) {
            filter = new KundaliListAdapter.KundaliListFilter(this, allItems);
        }
        return filter;
    }



    /**
     * performFiltering builds a new result list on Android's filter worker thread, and
     * publishResults copies it into the adapter's items on the UI thread.
     */
    public class KundaliListFilter extends Filter
    {
        private KundaliListAdapter owner;
        private ArrayList<PanchangInfo> filtered;
        private ArrayList<PanchangInfo> source;

        public KundaliListFilter(KundaliListAdapter owner, ArrayList<PanchangInfo> items )
        {
            this.owner = owner;
            this.source = items;
            this.filtered = new ArrayList<PanchangInfo>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A fresh list each run, so results already handed out are not changed by the next
            // search.
            filtered = new ArrayList<PanchangInfo>();
            FilterResults filterResults = new FilterResults();
            synchronized (source) {
            // An empty constraint restores every record.
            if(constraint.length() == 0)
            {
                filtered.addAll(source);
            }else
            {
                // Matching is a case-insensitive substring test on the name field after trimming
                // the constraint; for example " ra " becomes "ra" and matches both "Ravi" and
                // "Tara".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(PanchangInfo info : source)
                {
                    String  nameField = info.getMasa();
                    // Split the same way bindRow does, so index 0 is the name shown in the row.
                    String[] nameVal = nameField.split("/");
                    if(nameVal[0].toLowerCase().contains(filterPattern))
                    {
                        filtered.add(info);
                    }
                }
            }
            }

            // The returned list is this filter's own, replaced by a new one on its next run.
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // The adapter's list object is cleared and refilled rather than replaced, so the
            // caller's list changes too.
            this.owner.items.clear();
            this.owner.items.addAll((ArrayList<PanchangInfo>)results.values);
            if(constraint.length() != 0 && results.count != 0)
            {
                this.owner.notifyDataSetChanged();
            }
            // This call runs in every case, so rows also refresh for an empty constraint or a
            // result with no matches.
            this.owner.notifyDataSetChanged();
        }
    }
}
