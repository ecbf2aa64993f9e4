/*
 * Shows the saved records that the host activity's navigationHelper returns for the "kundali" key,
 * reversed, with a text box that filters them through the adapter. Row actions arrive through
 * onEdit and onSync. Each parses the record's nine '/'-separated fields into a CityDetails, writes
 * them into the shared SunMoonTimes singleton, sets the edit_db_record and from_adapter preference
 * flags and passes the city to the host. onEdit opens the host's info tab. When a network is
 * available, onSync sends a GetNakshtraSign request built from the record's date and time, and
 * onResult hides the progress dialog and starts NakshatraResultActivity with the JSON reply. The
 * activity and context set in onAttach are needed by everything that follows.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.NakshatraActivity;
import com.zenrivik.mpanchang.activity.NakshatraResultActivity;
import com.zenrivik.mpanchang.adapter.KundaliAdapter;
import com.zenrivik.mpanchang.listener.CalendarEntryListener;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Handles the adapter's row callbacks as a CalendarEntryListener and receives ApiService replies
 * as a JsonCallback.
 */
public class NakshatraListFragment extends Fragment implements JsonCallback, CalendarEntryListener {
    Context context;
    NakshatraActivity activity;
    NakshatraSelectionListener listener;
    /**
     * Hold the last date and time split by fetchNakshatraSign; each request overwrites them.
     */
    String day, month, year;
    String hour, minute, second;
    EditText searchView;
    KundaliAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout netLayout, waitingNet, containerLayout;
    Button retryButton;
    ProgressDialog progressDialog;
    /**
     * Refers to the ApiService of the most recent request; fetchNakshatraSign makes a new one each
     * time.
     */
    private ApiService networkTask;
    private Preferences preferences;
    ImageView clearIcon;

    /**
     * onAttach casts the host activity to this interface, so a host that does not implement it
     * throws ClassCastException when the fragment attaches.
     */
    public interface NakshatraSelectionListener {
        void onRecordSaved(CityDetails cityDetails);

        /**
         * Only onSync calls this, and it always passes 1.
         */
        void onCountChanged(int count);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Uses an inflater built from the host activity instead of the parameter; passing false
        // leaves attaching the view to the fragment framework.
        LayoutInflater localLayoutInflater = LayoutInflater.from(getActivity());
        view = localLayoutInflater.inflate(R.layout.fragment_saved_kaal_sarp, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that is not a NakshatraActivity implementing NakshatraSelectionListener makes
        // these casts throw ClassCastException.
        activity = (NakshatraActivity) context;
        listener = (NakshatraListFragment.NakshatraSelectionListener) activity;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = Preferences.getInstance(context);
        TextView noTextView = (TextView) view.findViewById(R.id.no_datafound_tv);
        // The dialog is made here for showProgress to reuse; showProgress builds another only if
        // this field is null.
        progressDialog = new ProgressDialog(getActivity());
        recyclerView = view.findViewById(R.id.kaalsarp_recycler);
        searchView = view.findViewById(R.id.searchView);
        clearIcon = view.findViewById(R.id.clear_img);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        containerLayout = (RelativeLayout) view.findViewById(R.id.container_layout);

        waitingNet = (RelativeLayout) view.findViewById(R.id.waiting_net);
        retryButton = (Button) view.findViewById(R.id.retry_net);
        // The unchecked cast expects getAllEntries to return an ArrayList of PanchangInfo. A null result
        // would throw at the reverse on the next line.
        ArrayList<PanchangInfo> dataItems = (ArrayList<PanchangInfo>) activity.navigationHelper.getAllEntries("kundali");
        // Reverses the list in place, so the last entries returned by the store come first.
        Collections.reverse(dataItems);
        // The empty-list message is only ever made visible here; the adapter also receives the
        // same view.
        if (dataItems.size() == 0) {
            noTextView.setVisibility(View.VISIBLE);
        }
        // This fragment is passed as the listener, so the adapter's row actions call onEdit and
        // onSync below.
        adapter = new KundaliAdapter(getActivity(), dataItems, this, recyclerView, noTextView);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must follow adapter creation, because the watcher calls adapter.getFilter on each
        // change.
        bindSearchFilter(searchView);
    }

    private void bindSearchFilter(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change re-filters with the lower-cased text; clearing the box filters with
                // an empty string.
                String text = s.toString().toLowerCase();
                adapter.getFilter().filter(text);
                // Shows the clear symbol while text is present, and the search symbol otherwise.
                if (s.length() != 0) {
                    clearIcon.setImageDrawable(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                } else {
                    clearIcon.setImageDrawable(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_search));
                }
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers afterTextChanged, which resets both the filter and
                // the icon.
                editText.setText("");
            }
        });
    }

    @Override
    public void onEdit(PanchangInfo wKundaliData) {

        // getMasa gives the '/'-joined city string; getVara is stored in the static
        // KundaliFormFragment.kundaliKey, which keeps it after this fragment is gone.
        String cityDetailsData = wKundaliData.getMasa();
        KundaliFormFragment.kundaliKey = wKundaliData.getVara();
        // The record's city fields are stored as one '/'-separated string
        String[] arrData = cityDetailsData.split("/");
        // Needs nine split parts, or the first missing index throws
        // ArrayIndexOutOfBoundsException; parts 4 and 5 must parse as doubles, or Double.valueOf
        // throws NumberFormatException.
        CityDetails cityDetails = new CityDetails();
        cityDetails.setCityName(arrData[0]);
        cityDetails.setStateName(arrData[1]);
        cityDetails.setCountryName(arrData[2]);
        cityDetails.setTimezoneName(arrData[3]);
        cityDetails.setLatitude(Double.valueOf(arrData[4]));
        cityDetails.setLongitude(Double.valueOf(arrData[5]));
        cityDetails.setRegion(arrData[6]);
        cityDetails.setDisplayName(arrData[7]);
        cityDetails.setShortName(arrData[8]);
        // The city id is set to 1 only on this path; onSync does not set it.
        cityDetails.setCityId(1);
        // The singleton's sunset, moonset, sunrise and moonrise take the timezone name, short
        // name, region and display name, and every later caller of getInstance sees these values.
        SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
        sunMoonTimes.setSunset(cityDetails.getTimezoneName());
        sunMoonTimes.setMoonset(cityDetails.getShortName());
        sunMoonTimes.setSunrise(cityDetails.getRegion());
        sunMoonTimes.setMoonrise(cityDetails.getDisplayName());
        sunMoonTimes.setLatitude(cityDetails.getLatitude());
        sunMoonTimes.setLongitude(cityDetails.getLongitude());
        // Both flags are set to true before the listener is called; nothing in this fragment
        // resets them.
        preferences.putBoolean("edit_db_record", true);
        preferences.putBoolean("from_adapter", true);
        listener.onRecordSaved(cityDetails);
        // Selects the second tab (index 1) of the activity's static tabLayout; if that tab does
        // not exist, getTabAt returns null and this line throws.
        NakshatraActivity.tabLayout.getTabAt(1).select();
        ((NakshatraActivity) context).showFragment(activity.infoFragment, false);
    }

    @Override
    public void onResult(JSONObject responseJson, String requestType) {
        // Hides the dialog for every reply type before the type is checked.
        hideProgress();
        // Only a GetNakshtraSign reply, compared without regard to case, starts the result
        // activity, with the reply's JSON text as the "response" extra.
        if (requestType.equalsIgnoreCase("GetNakshtraSign")) {
            startActivity(new Intent(getActivity(), NakshatraResultActivity.class).
                    putExtra("response", responseJson.toString()));
        }
    }

    @Override
    public void onSync(PanchangInfo wKundaliData) {
        String cityDetailsData = wKundaliData.getMasa();
        KundaliFormFragment.kundaliKey = wKundaliData.getVara();
        String[] arrData = cityDetailsData.split("/");
        CityDetails cityDetails = new CityDetails();
        cityDetails.setCityName(arrData[0]);
        cityDetails.setStateName(arrData[1]);
        cityDetails.setCountryName(arrData[2]);
        cityDetails.setTimezoneName(arrData[3]);
        cityDetails.setLatitude(Double.valueOf(arrData[4]));
        cityDetails.setLongitude(Double.valueOf(arrData[5]));
        cityDetails.setRegion(arrData[6]);
        cityDetails.setDisplayName(arrData[7]);
        cityDetails.setShortName(arrData[8]);
        SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
        sunMoonTimes.setSunset(cityDetails.getTimezoneName());
        sunMoonTimes.setMoonset(cityDetails.getShortName());
        sunMoonTimes.setSunrise(cityDetails.getRegion());
        sunMoonTimes.setMoonrise(cityDetails.getDisplayName());
        sunMoonTimes.setLatitude(cityDetails.getLatitude());
        sunMoonTimes.setLongitude(cityDetails.getLongitude());
        preferences.putBoolean("edit_db_record", true);
        preferences.putBoolean("from_adapter", true);
        listener.onRecordSaved(cityDetails);
        // Always reports 1, not the number of listed records.
        listener.onCountChanged(1);
        // When offline, the record is still applied and the listener notified, but no request or
        // dialog follows.
        if (AppUtils.isNetworkConnected(context))
            fetchNakshatraSign(arrData[0], arrData[1], arrData[2], arrData[3], arrData[4], arrData[5], arrData[6], arrData[7], arrData[8]);
    }

    /**
     * Fields arrive in record order, so longName holds field 1, split here as a date, and country
     * holds field 2, split as a time.
     */
    private void fetchNakshatraSign(String name, String longName, String country, String timeZone,
                                    String latitude, String longitude, String region,
                                    String cityDisplay, String citySpecific) {
        // Date is given as day-month-year
        String[] dateOfBirth = longName.split("-");
        // These splits run outside the try, so a date or time with fewer than three parts throws
        // ArrayIndexOutOfBoundsException before showProgress runs.
        day = dateOfBirth[0];
        month = dateOfBirth[1];
        year = dateOfBirth[2];

        // Time is given as hour:minute:second
        String[] timeOfBirth = country.split(":");
        hour = timeOfBirth[0];
        minute = timeOfBirth[1];
        second = timeOfBirth[2];
        // The dialog stays up until onResult calls hideProgress.
        showProgress();
        try {
            JSONObject obj = new JSONObject();
            // All fields go into the JSON as strings, the coordinates included, exactly as stored
            // in the record.
            obj.put("Name", name);
            obj.put("Year", year);
            obj.put("Month", month);
            obj.put("Day", day);
            obj.put("Hour", hour);
            obj.put("Minute", minute);
            obj.put("Second", second);
            // GeoId is record field 3, the value also stored as the timezone name.
            obj.put("GeoId", timeZone);
            obj.put("Latitude", latitude);
            obj.put("Longitude", longitude);
            // This request also sends MOON as the planet name.
            obj.put("PlanetName", "MOON");
            networkTask = new ApiService(this);
            // The ApiService gets this fragment as its callback, and the layouts set in
            // onViewCreated go to it along with the request type.
            networkTask.sendRequest(1, "GetNakshtraSign", obj, context, netLayout, waitingNet, retryButton, containerLayout);
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        try {
            // Falls back to a new dialog built from the stored context when none exists.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Shows the dialog only while the host activity is not finishing; the cast assumes the
            // context is an Activity, and any exception is printed rather than rethrown.
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void hideProgress() {
        try {
            if (progressDialog != null) {
                // Cancels the dialog when one exists; an exception raised here does not reach the
                // caller.
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

}
