/*
 * Lists the records that the host activity's database returns for the "kundali" key, in the
 * reverse of the order the store gives them, and lets the user filter them by typed text. The
 * adapter calls back into onEdit or onSync for a row. Both split the record's '/'-joined string
 * into nine fields, fill a CityDetails and the shared SunMoonTimes singleton, set two preference
 * flags and hand the city to the host. onEdit then switches the host to its form tab. When a
 * network is available, onSync instead sends a GetPlanetSign request built from the record's date
 * and time fields; onResult closes the progress dialog and opens MoonSignResultActivity with the
 * reply. onAttach must run before onViewCreated, because view setup reads the activity and context
 * it stores.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.zenrivik.mpanchang.activity.MoonSignActivity;
import com.zenrivik.mpanchang.activity.MoonSignResultActivity;
import com.zenrivik.mpanchang.adapter.KundaliListAdapter2;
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
 * Serves as the adapter's CalendarEntryListener for row actions and as the ApiService's
 * JsonCallback for the network reply.
 */
public class MoonSignListFragment extends Fragment implements JsonCallback, CalendarEntryListener {
    Context context;
    MoonSignActivity activity;
    SignSelectionListener listener;
    /**
     * Hold the date and time parts of the record last sent by fetchPlanetSign; each call
     * overwrites them.
     */
    String day, month, year;
    String hour, minute, second;
    EditText searchView;
    KundaliListAdapter2 adapter;
    RecyclerView recyclerView;
    RelativeLayout netLayout, waitingNet, containerLayout;
    Button retryButton;
    ProgressDialog progressDialog;
    /**
     * Refers to the ApiService of the latest request; fetchPlanetSign makes a new one on each
     * call.
     */
    private ApiService networkTask;

    Preferences preferences;
    ImageView clearIcon;

    /**
     * The host activity must implement this, because onAttach casts the activity to it; a host
     * that does not implement it makes onAttach throw ClassCastException.
     */
    public interface SignSelectionListener {
        void onRecordSaved(CityDetails cityDetails);

        /**
         * Only onSync calls this, and it always passes 1.
         */
        void onCountChanged(int count);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Inflates with a LayoutInflater built from the host activity rather than the one passed
        // in; attachToRoot is false, so the fragment framework adds the view to the container
        // itself.
        LayoutInflater localLayoutInflater = LayoutInflater.from(getActivity());
        view = localLayoutInflater.inflate(R.layout.fragment_saved_kaal_sarp, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException unless the host is a MoonSignActivity that also
        // implements SignSelectionListener.
        activity = (MoonSignActivity) context;
        listener = (MoonSignListFragment.SignSelectionListener) activity;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = Preferences.getInstance(context);
        TextView noTextView = (TextView) view.findViewById(R.id.no_datafound_tv);
        // The dialog is created here so that showProgress normally reuses it; showProgress still
        // builds a new one if this field is null.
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
        ArrayList<PanchangInfo> dataItems = (ArrayList<PanchangInfo>) activity.database.getAllEntries("kundali");
        // Reverses the list in place, so the entries the store returns last are shown first.
        Collections.reverse(dataItems);
        // Only the empty-list message is turned on here; the same view is also handed to the
        // adapter below.
        if (dataItems.size() == 0) {
            noTextView.setVisibility(View.VISIBLE);
        }
        // Passing this makes onEdit and onSync the handlers for the adapter's row actions.
        adapter = new KundaliListAdapter2(getActivity(), dataItems, this, recyclerView, noTextView);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs after the adapter is created, because the text watcher calls adapter.getFilter on
        // every change.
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
                // Each edit re-runs the adapter's filter with the lower-cased text; an empty box
                // sends an empty query.
                String text = s.toString().toLowerCase();
                adapter.getFilter().filter(text);
                // The icon shows the clear symbol while there is text and the search symbol when
                // the box is empty.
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
                // Setting empty text fires afterTextChanged, which re-filters with an empty query
                // and puts back the search icon.
                editText.setText("");
            }
        });
    }

    @Override
    public void onEdit(PanchangInfo wKundaliData) {

        // getMasa supplies the '/'-joined city string; getVara goes into the static
        // NewMoonSignFragment.kundaliData, where it outlives this fragment.
        String cityDetailsData = wKundaliData.getMasa();
        NewMoonSignFragment.kundaliData = wKundaliData.getVara();
        // The record's city fields are stored as one '/'-separated string
        String[] arrData = cityDetailsData.split("/");
        // The split must yield at least nine parts, or the first missing index throws
        // ArrayIndexOutOfBoundsException; a non-numeric part 4 or 5 makes Double.valueOf throw
        // NumberFormatException.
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
        // onEdit sets the city id to 1; onSync leaves it unset.
        cityDetails.setCityId(1);
        // SunMoonTimes is a shared singleton, so these values reach every other caller of
        // getInstance; its sunset, moonset, sunrise and moonrise receive the timezone name, short
        // name, region and display name in that order.
        SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
        sunMoonTimes.setSunset(cityDetails.getTimezoneName());
        sunMoonTimes.setMoonset(cityDetails.getShortName());
        sunMoonTimes.setSunrise(cityDetails.getRegion());
        sunMoonTimes.setMoonrise(cityDetails.getDisplayName());
        sunMoonTimes.setLatitude(cityDetails.getLatitude());
        sunMoonTimes.setLongitude(cityDetails.getLongitude());
        // Both flags are set to true before the listener runs; no code in this fragment clears
        // them.
        preferences.putBoolean("edit_db_record", true);
        preferences.putBoolean("from_adapter", true);
        listener.onRecordSaved(cityDetails);
        // Index 1 is the second tab of the activity's static tabLayout; getTabAt returns null when
        // there are fewer tabs, and the select call would then throw.
        MoonSignActivity.tabLayout.getTabAt(1).select();
        ((MoonSignActivity) context).showFragment(activity.moonSignFragment, false);
    }

    @Override
    public void onResult(JSONObject responseJson, String requestType) {
        // Closes the dialog for every reply, before the request type is checked.
        hideProgress();
        // Only a GetPlanetSign reply, compared without regard to case, opens the result screen,
        // with the whole JSON passed as the "response" string extra.
        if (requestType.equalsIgnoreCase("GetPlanetSign")) {
            startActivity(new Intent(getActivity(), MoonSignResultActivity.class).
                    putExtra("response", responseJson.toString()));
        }
    }

    @Override
    public void onSync(PanchangInfo wKundaliData) {
        String cityDetailsData = wKundaliData.getMasa();
        NewMoonSignFragment.kundaliData = wKundaliData.getVara();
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
        // Reports a count of 1 whatever the size of the list.
        listener.onCountChanged(1);
        // With no connection, CityDetails, SunMoonTimes and the listener are still updated, but no
        // request is sent and no dialog appears.
        if (AppUtils.isNetworkConnected(context))
            fetchPlanetSign(arrData[0], arrData[1], arrData[2], arrData[3], arrData[4], arrData[5], arrData[6], arrData[7], arrData[8]);
    }

    /**
     * onSync passes the nine fields in order, so longName receives field 1, split below as a date,
     * and country receives field 2, split as a time.
     */
    private void fetchPlanetSign(String name, String longName, String country, String timeZone,
                                 String latitude, String longitude, String region,
                                 String cityDisplay, String citySpecific) {
        // Date is given as day-month-year
        String[] dateOfBirth = longName.split("-");
        // Both splits sit outside the try, so a date or time with fewer than three parts throws
        // ArrayIndexOutOfBoundsException before the dialog is shown.
        day = dateOfBirth[0];
        month = dateOfBirth[1];
        year = dateOfBirth[2];

        // Time is given as hour:minute:second
        String[] timeOfBirth = country.split(":");
        hour = timeOfBirth[0];
        minute = timeOfBirth[1];
        second = timeOfBirth[2];
        // Shows the dialog before the request is built; onResult is the call that hides it.
        showProgress();
        try {
            JSONObject obj = new JSONObject();
            // Every value goes into the JSON as a string, latitude and longitude included, exactly
            // as stored.
            obj.put("Name", name);
            obj.put("Year", year);
            obj.put("Month", month);
            obj.put("Day", day);
            obj.put("Hour", hour);
            obj.put("Minute", minute);
            obj.put("Second", second);
            // GeoId carries record field 3, the same value used as the timezone name.
            obj.put("GeoId", timeZone);
            obj.put("Latitude", latitude);
            obj.put("Longitude", longitude);
            // The planet is always MOON for this request.
            obj.put("PlanetName", "MOON");
            networkTask = new ApiService(this);
            // ApiService receives this fragment as the callback that later gets onResult; the four
            // layouts are set in onViewCreated, so this call needs the view to exist.
            networkTask.sendRequest(1, "GetPlanetSign", obj, context, netLayout, waitingNet, retryButton, containerLayout);
        } catch (Exception e) {
        }
    }

    public void showProgress() {
        try {
            // Builds a dialog from the stored context when the field is null.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            // Shows the dialog only while the host activity is not finishing; the context is cast
            // to Activity, and any exception is printed rather than thrown.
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
                // Cancels the dialog if one exists; an exception raised here does not reach the
                // caller.
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }

}
