/*
 * Shows saved kundali entries in a RecyclerView, with edit, view and delete actions and a name
 * search. Each row is parsed from the '/'-separated string returned by getMasa. items is the shown
 * list, while filteredItems is a copy of all entries taken at construction; it serves as the
 * filter's source, and deletes remove from both. Edit and view pass the row's PanchangInfo to the
 * CalendarEntryListener, while delete asks for confirmation, removes the database row and clears
 * the stored key_kundali preference. Filtering runs over the full copy, and publishResults refills
 * items with the matches.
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

public class KundaliAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The shown list, and the list passed in to the constructor; publishResults refills it in
     * place, so the caller's list changes too.
     */
    private ArrayList<PanchangInfo> items;
    /**
     * Holds every entry, not a filtered subset. It is the filter's source and the lock object both
     * deletes and filtering use.
     */
    private ArrayList<PanchangInfo> filteredItems;
    private Context context;
    CalendarEntryListener callback;
    RecyclerView recyclerView;
    private TextView emptyView;
    private KundaliFilter kundaliFilter;
    KundaliAdapter adapter;
    private Preferences prefs;

    public KundaliAdapter(Context context, ArrayList<PanchangInfo> items, CalendarEntryListener callback, RecyclerView recyclerView, TextView emptyView) {
        this.items = items;
        this.filteredItems = new ArrayList<PanchangInfo>();
        filteredItems.addAll(this.items);
        this.context = context;
        this.callback = callback;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.adapter = this;
        this.prefs = Preferences.getInstance(context);
    }

    public class KundaliViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, dateText, timeText, nakshatraText, locationText;
        RelativeLayout editLayout, viewLayout, deleteLayout;

        public KundaliViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.k_name_tv);
            this.dateText = (TextView) view.findViewById(R.id.k_date_tv);
            this.timeText = (TextView) view.findViewById(R.id.k_time_tv);
            this.nakshatraText = (TextView) view.findViewById(R.id.call_api_tv);
            this.locationText = (TextView) view.findViewById(R.id.k_location_tv);

            this.editLayout = (RelativeLayout) view.findViewById(R.id.edit_relative);
            this.viewLayout = (RelativeLayout) view.findViewById(R.id.view_kundali);
            this.deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_kundali_btn);
        }
    }

    /**
     * vara is the database key and i the row's position in items; both are captured now and used
     * only if the user taps OK.
     */
    private void deleteKundali(String vara, final int i) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                context);

        dialogBuilder.setMessage(context.getString(R.string.IDS_Delete_detail)).setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AstrologyDatabase astrologyDatabase = new AstrologyDatabase(context);
                        astrologyDatabase.deleteRow("kundali", "kundalitype", vara);
                        // Removing the entry from filteredItems as well keeps it from coming back
                        // on a later filter run.
                        PanchangInfo panchangInfo = items.remove(i);
                        synchronized (filteredItems) {
                            filteredItems.remove(panchangInfo);
                        }
                        // Setting the adapter again makes the RecyclerView rebind every row, so
                        // each delete button's id is reset to its new, shifted position.
                        adapter.recyclerView.setAdapter(adapter);
                        if (items.size() == 0 && filteredItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // The stored key_kundali preference is cleared on every delete, whichever
                        // entry was removed.
                        prefs.putString("key_kundali", null);
                        Snackbar.make(recyclerView, context.getString(R.string.IDS_Delete_kundali_ss), Snackbar.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog kundaliDialog = dialogBuilder.create();
        kundaliDialog.setTitle(context.getString(R.string.IDS_Delete_kaalsarp_txt));
        kundaliDialog.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public KundaliViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.kundali_list_row, parent, false);
        KundaliViewHolder holder = new KundaliViewHolder(v);
        return holder;
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PanchangInfo panchangInfo = (PanchangInfo) v.getTag();
            callback.onEdit(panchangInfo);
        }
    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PanchangInfo panchangInfo = (PanchangInfo) v.getTag();
            callback.onSync(panchangInfo);
        }
    };

    // The delete button's view id holds the row position
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // i indexes items, the shown list, so after a search it is the position among the
            // matches.
            PanchangInfo panchangInfo = items.get(i);
            deleteKundali(panchangInfo.getVara(), i);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder xholder, int position) {
        KundaliViewHolder holder = (KundaliViewHolder) xholder;
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(KundaliViewHolder holder, int position) {
        // getMasa must hold at least nine '/' fields: 0 name, 1 date, 2 time and 6 to 8 the place
        // parts. Fewer throws here uncaught. For 'Ravi/01-01-1990/10:30/a/b/c/Pune/MH/India' the
        // location reads 'Pune MH,India'.
        String masa = items.get(position).getMasa();

        String[] parts = masa.split("/");
        String name = parts[0];
        String date = parts[1];

        String time = parts[2];
        holder.nameText.setText(name);
        holder.dateText.setText(date);
        holder.timeText.setText(time);
        holder.nakshatraText.setText(context.getResources().getString(R.string.IDS_Menu_Nakshatra));


        String address = parts[6] + " " + parts[7] + "," + parts[8];
        holder.locationText.setText(address);

        // Edit and view carry the entry itself as tag, so they stay correct if positions shift,
        // unlike delete, which relies on position.
        holder.editLayout.setTag(items.get(position));
        holder.viewLayout.setTag(items.get(position));
        // This replaces the button's layout id, so a findViewById lookup for delete_kundali_btn no
        // longer finds it after the first bind.
        holder.deleteLayout.setId(position);

        holder.editLayout.setOnClickListener(editClickListener);
        holder.viewLayout.setOnClickListener(viewClickListener);
        holder.deleteLayout.setOnClickListener(deleteClickListener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public Filter getFilter() {
        // One filter is made on first call and reused, always over the full snapshot.
        if (kundaliFilter == null) {
            kundaliFilter = new KundaliFilter(this, filteredItems);
        }
        return kundaliFilter;
    }

    public class KundaliFilter extends Filter {
        private KundaliAdapter adapter;
        private ArrayList<PanchangInfo> originalList;
        private ArrayList<PanchangInfo> filteredList;

        public KundaliFilter(KundaliAdapter adapter, ArrayList<PanchangInfo> originalList) {
            super();
            this.adapter = adapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<PanchangInfo>();
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // A fresh result list is made for each run.
            filteredList = new ArrayList<PanchangInfo>();
            FilterResults results = new FilterResults();
            synchronized (originalList) {
            // Filter runs performFiltering on a worker thread, so the copy is read under the lock
            // deletes use. An empty constraint keeps every entry; otherwise the lowercased,
            // trimmed text must appear in the lowercased first '/' field, so 'av' matches 'Ravi'.
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (PanchangInfo data : originalList) {

                    String name = data.getMasa();
                    String masaName = name.split("/")[0];

                    if (masaName.toLowerCase().contains(filterPattern)) {
                        filteredList.add(data);
                    }
                }
            }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the main thread; the rows are redrawn after items is cleared and refilled
            // with the matches.
            adapter.items.clear();
            adapter.items.addAll((ArrayList<PanchangInfo>) results.values);
            if (constraint.length() != 0) {
                if (results.count != 0) {
                    adapter.notifyDataSetChanged();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
