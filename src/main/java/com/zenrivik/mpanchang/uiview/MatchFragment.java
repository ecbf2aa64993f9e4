/*
 * Lists saved kundali entries from AstrologyDatabase in reversed order, filters them by typed
 * text, and on a pick turns the entry's "/"-separated masa string into a MaleFemaleModel for one
 * partner. The host must be LoveCaculatorActivity: onAttach casts context to it and uses it as the
 * OnCoupleSelectedListener, and onViewCreated reuses or creates its matchHelper. MatchViewAdapter
 * gets this fragment as its EntryIndexListener. On a pick, onEntrySelected copies the birth data
 * into the AppNavigator singleton and stores a cache key on LoveMatchFragment. It then notifies
 * the activity, selects tab 1 and shows resultFragment.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.LoveCaculatorActivity;
import com.zenrivik.mpanchang.adapter.MatchViewAdapter;
import com.zenrivik.mpanchang.listener.EntryIndexListener;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.model.PanchangInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MatchFragment extends Fragment implements EntryIndexListener{
    Context context;
    RecyclerView recyclerView;
    MatchViewAdapter adapter;
    ArrayList<PanchangInfo> kundalis;
    /**
     * This is the same object as context; the cast throws ClassCastException if the host is any
     * other activity.
     */
    LoveCaculatorActivity activity;
    MaleFemaleModel male;
    MaleFemaleModel female;
    EditText searchView;
    ImageView searchClearIcon;

    OnCoupleSelectedListener listener;

    /**
     * Each call carries one filled side and passes null for the other.
     */
    public interface OnCoupleSelectedListener {
        void onCoupleSelected(MaleFemaleModel male, MaleFemaleModel female, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.love_calculator_open_frament, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (LoveCaculatorActivity) context;
        listener = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView noDatafoundTV =  (TextView)view.findViewById(R.id.no_datafound_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.love_recyclerview);
        searchClearIcon = (ImageView) view.findViewById(R.id.clear_img);

        // The database helper lives on the activity and is created on first use, then reused.
        if (activity.matchHelper == null)
            activity.matchHelper = new AstrologyDatabase(context);
         kundalis = (ArrayList) activity.matchHelper.getAllEntries("kundali");
        // The returned list is reversed in place, and the adapter receives that same list.
        Collections.reverse(kundalis);

        // An empty list shows the message; the adapter also gets the TextView.
        if(kundalis.size() == 0)
            noDatafoundTV.setVisibility(View.VISIBLE);

        adapter = new MatchViewAdapter(getActivity(),kundalis,this,recyclerView,noDatafoundTV);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        searchView = (EditText) view.findViewById(R.id.search_view);
        setupSearch(searchView);

    }

    private void setupSearch(final EditText searchView){

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The query is lowercased before filtering, and the adapter's filter decides how
                // rows are matched.
                String text = editable.toString().toLowerCase();
                adapter.getFilter().filter(text);

                if (editable.length() != 0) {
                    searchClearIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                } else {
                    searchClearIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_search));

                }
            }
        });
        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text fires afterTextChanged, which restores the full list and the search
                // icon.
                searchView.setText("");
            }
        });

    }


    @Override
    public void onEntrySelected(PanchangInfo info,int position){

        // masa packs nine fields split on "/": name, father, mother, place, latitude, longitude,
        // birth time, timezone, country. Fewer parts, or non-numeric parts 4 and 5, throw here.
        // vara becomes the cache key.
        String dataString = info.getMasa();
        String name = info.getVara();
        String[] result = dataString.split("/");

        AppNavigator navigator = AppNavigator.getInstance();

        // Both are reset so that the side not chosen is passed on as null.
        male = null;
        female = null;
        // position 0 fills the male side, any other the female side
        if(position == 0) {
             male = new MaleFemaleModel();
             male.setName(result[0]);
             male.setFatherName(result[1]);
             male.setMotherName(result[2]);
             male.setBirthPlace(result[3]);
             male.setBirthTime(result[6]);
             // For masa "n/f/m/p/18.5/73.8/t/z/c", latitude is 18.5, longitude 73.8 and birth time
             // "t".
             male.setLatitude(Double.parseDouble(result[4]));
             male.setLongitude(Double.parseDouble(result[5]));
             male.setTimezone(result[7]);
             male.setCountry(result[8]);
             // The month is fixed at 1 for either side.
             male.setMonth(1);
             // A static field, so LoveMatchFragment can read the key without a reference to this
             // fragment.
             LoveMatchFragment.boyCacheKey = name;
            navigator.setMaleBirthPlace(male.getBirthPlace());
            navigator.setMaleLatitude(male.getLatitude());
            navigator.setMaleLongitude(male.getLongitude());
            navigator.setMaleBirthTime(male.getBirthTime());
            navigator.setMaleCountry(male.getCountry());
            navigator.setMaleTimezone(male.getTimezone());

        }
        else {
             female = new MaleFemaleModel();
            female.setName(result[0]);
            female.setFatherName(result[1]);
            female.setMotherName(result[2]);
            female.setBirthPlace(result[3]);
            female.setBirthTime(result[6]);
            female.setLatitude(Double.parseDouble(result[4]));
            female.setLongitude(Double.parseDouble(result[5]));
            female.setTimezone(result[7]);
            female.setCountry(result[8]);
            female.setMonth(1);
            LoveMatchFragment.girlCacheKey = name;
            navigator.setFemaleBirthPlace(female.getBirthPlace());
            navigator.setFemaleLatitude(female.getLatitude());
            navigator.setFemaleLongitude(female.getLongitude());
            navigator.setFemaleBirthTime(female.getBirthTime());
            navigator.setFemaleCountry(female.getCountry());
            navigator.setFemaleTimezone(female.getTimezone());

        }

        // The listener receives the model before the tab switch and fragment change below.
        listener.onCoupleSelected(male, female, position);
        // Tab 1 is selected before resultFragment is shown through the activity.
        LoveCaculatorActivity.tabLayout.getTabAt(1).select();
         ((LoveCaculatorActivity) context).showFragment(activity.resultFragment,false);

    }



}
