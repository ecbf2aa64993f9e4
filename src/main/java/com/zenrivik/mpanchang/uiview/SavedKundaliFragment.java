/*
 * Lists saved kundali records from the app database in the reverse of the order the database
 * returns them, filters them as the user types, and turns a picked record into a boy or girl
 * profile for matching. The host must be a KundliMatchActivity. It supplies the shared database
 * helper, receives the pick through MatchSelectionListener and shows its boy details fragment. A
 * pick also writes the birth data into the AppNavigator singleton and the record key into a static
 * field of KundliMatchFragment.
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
import com.zenrivik.mpanchang.activity.KundliMatchActivity;
import com.zenrivik.mpanchang.adapter.MatchKundaliAdapter;
import com.zenrivik.mpanchang.listener.EntryIndexListener;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.MaleFemaleModel;
import com.zenrivik.mpanchang.model.PanchangInfo;

import java.util.ArrayList;
import java.util.Collections;

public class SavedKundaliFragment extends Fragment implements EntryIndexListener {

    Context context;
    EditText searchView;
    ImageView clearButton;
    RecyclerView recyclerView;
    KundliMatchActivity activity;
    MatchSelectionListener listener;
    ArrayList<PanchangInfo> kundaliList;
    MatchKundaliAdapter adapter;
    MaleFemaleModel maleModel, femaleModel;

    /**
     * Called on the host after each pick. Exactly one of male and female is non-null: male when
     * boyGirlIndex is 0, female for any other value.
     */
    public interface MatchSelectionListener{
        void onMatchSelected(MaleFemaleModel male, MaleFemaleModel female, int boyGirlIndex);
    }

    /**
     * Must be called only after adapter is set, because afterTextChanged hands the lowercased text
     * to the adapter's Filter.
     */
    private void setupSearch(EditText searchView){
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().toLowerCase();
                adapter.getFilter().filter(text);
                if (s.length() != 0)
                    clearButton.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                else
                    clearButton.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_search));
            }
        });
        // Setting the text to empty runs afterTextChanged again, which resets the filter with an
        // empty string and brings back the search icon.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.open_kundali_match_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both fields point at the same host, so a host that is not a KundliMatchActivity throws
        // ClassCastException here; the assignment also requires KundliMatchActivity to implement
        // MatchSelectionListener.
        this.listener =  this.activity = (KundliMatchActivity)context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView noDataView = (TextView) view.findViewById(R.id.no_datafound_tv);
        recyclerView = (RecyclerView) view.findViewById(R.id.km_recyclerview);
        clearButton = (ImageView) view.findViewById(R.id.clear_img);

        // The helper is kept on the activity and created on first use, so other fragments of the
        // same activity share it.
        if(activity.kundliHelper == null){
            activity.kundliHelper = new AstrologyDatabase(context);
        }
        kundaliList = (ArrayList) activity.kundliHelper.getAllEntries("kundali");
        // Reverses the list in place before the adapter gets it, so the last entry returned by
        // getAllEntries is shown first.
        Collections.reverse(kundaliList);
        //To show no data found if there is no saved kundli
        if (kundaliList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
        // This fragment, an EntryIndexListener, is passed in so picks can come back to
        // onEntrySelected.
        adapter = new MatchKundaliAdapter(getActivity(), kundaliList, this, recyclerView, noDataView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The search is set up only after the adapter exists, since the text watcher calls
        // adapter.getFilter().
        searchView = (EditText) view.findViewById(R.id.search_view);
        setupSearch(searchView);

    }

    @Override
    public void onEntrySelected(PanchangInfo kundaliModel, int boyGirlIndex) {
        // The record text comes from getMasa and its key from getVara; the key is stored as the
        // last boy or girl key below.
        String kundaliData = kundaliModel.getMasa();
        String parentKey = kundaliModel.getVara();
        // The record is "/"-separated with at least nine fields: name, birth date, birth time,
        // geo id, latitude, longitude, city, timezone, country. A "/" inside a field shifts every later
        // field. Latitude and longitude must parse as doubles.
        String[] data = kundaliData.split("/");
        AppNavigator appNavigator = AppNavigator.getInstance();

        // Both models are reset, so the one not chosen by boyGirlIndex is passed as null rather
        // than left over from an earlier pick.
        maleModel = femaleModel = null;

        if(boyGirlIndex == 0){
            maleModel = new MaleFemaleModel();
            maleModel.setName(data[0]);
            maleModel.setFatherName(data[1]);
            maleModel.setMotherName(data[2]);
            maleModel.setBirthPlace(data[3]);
            maleModel.setBirthTime(data[6]);
            maleModel.setLatitude(Double.parseDouble(data[4]));
            maleModel.setLongitude(Double.parseDouble(data[5]));
            maleModel.setTimezone(data[7]);
            maleModel.setCountry(data[8]);
            // Month is always set to 1, whatever the record holds.
            maleModel.setMonth(1);

            KundliMatchFragment.lastBoyKey = parentKey;
            appNavigator.setMaleBirthPlace(maleModel.getBirthPlace());
            appNavigator.setBoyLatitude(maleModel.getLatitude());
            appNavigator.setBoyLongitude(maleModel.getLongitude());
            appNavigator.setMaleBirthTime(maleModel.getBirthTime());
            appNavigator.setMaleCountry(maleModel.getCountry());
            appNavigator.setMaleTimezone(maleModel.getTimezone());
        }else{
            femaleModel = new MaleFemaleModel();
            femaleModel.setName(data[0]);
            femaleModel.setFatherName(data[1]);
            femaleModel.setMotherName(data[2]);
            femaleModel.setBirthPlace(data[3]);
            femaleModel.setBirthTime(data[6]);
            femaleModel.setLatitude(Double.parseDouble(data[4]));
            femaleModel.setLongitude(Double.parseDouble(data[5]));
            femaleModel.setTimezone(data[7]);
            femaleModel.setCountry(data[8]);
            femaleModel.setMonth(1);

            KundliMatchFragment.lastGirlKey = parentKey;
            appNavigator.setFemaleBirthPlace(femaleModel.getBirthPlace());
            appNavigator.setGirlLatitude(femaleModel.getLatitude());
            appNavigator.setGirlLongitude(femaleModel.getLongitude());
            appNavigator.setFemaleBirthTime(femaleModel.getBirthTime());
            appNavigator.setFemaleCountry(femaleModel.getCountry());
            appNavigator.setFemaleTimezone(femaleModel.getTimezone());

        }
        // The host is notified before tab 1 is selected, and the boy details fragment is shown for
        // either index.
        listener.onMatchSelected(maleModel, femaleModel, boyGirlIndex);
        KundliMatchActivity.tabLayout.getTabAt(1).select();
        ((KundliMatchActivity)context).showFragment(activity.boyDetailsFragment,false);
    }

}
