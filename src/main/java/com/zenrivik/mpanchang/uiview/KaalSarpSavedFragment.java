/*
 * Lists saved kundali records for the Kaal Sarp screen and lets the user filter, edit or re-run
 * them. onViewCreated loads the "kundali" entries from the host activity's helper in reversed
 * order into a SarpKundaliAdapter, which calls back onEdit and onSync. Both callbacks split the
 * record's slash-separated masa text into a CityDetails, copy it into the shared SunMoonTimes
 * singleton, report it through the host's Callback and set two preference flags. onEdit then opens
 * the dosha tab. onSync either opens that tab or, when connected, posts a request; onResult
 * forwards the JSON answer, with the BasicModel filled during that request, to
 * KaalSarpResultActivity.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.KaalSarpDoshaActivity;
import com.zenrivik.mpanchang.activity.KaalSarpResultActivity;
import com.zenrivik.mpanchang.adapter.SarpKundaliAdapter;
import com.zenrivik.mpanchang.listener.CalendarEntryListener;
import com.zenrivik.mpanchang.listener.JsonCallback;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.common.BasicModel;
import com.zenrivik.mpanchang.util.ApiService;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class KaalSarpSavedFragment extends Fragment implements JsonCallback, CalendarEntryListener {
    EditText searchView;
    RecyclerView recyclerView;
    ImageView clearImage;
    RelativeLayout netLayout;
    RelativeLayout containerLayout;
    RelativeLayout waitingLayout;
    /**
     * Set in onAttach to the host activity; onEdit and onSync report each opened record through
     * it.
     */
    Callback callback;
    private Preferences preferences;
    Context context;
    KaalSarpDoshaActivity activity;
    ProgressDialog progressDialog;
    Button retryButton;
    SarpKundaliAdapter adapter;
    /**
     * Filled by requestKaalSarpDosha and read back by onResult, so onResult sends whatever the
     * last request from this fragment stored.
     */
    BasicModel basicModel;
    /**
     * Text forms of the birth time as sent in the request JSON; a time of "00:00:00" is stored as
     * "0", "0", "0".
     */
    String hour, minute, second;
    public interface Callback { //implemented by KaalSarpDoshaActivity
        void onIndexChanged(int pos);
        void onRecordSaved(CityDetails cityDetails);
    }

    /**
     * Each edit lower-cases the text, filters the adapter with it and swaps the icon: the close
     * icon while text is present, the search icon when the field is empty. Tapping the icon clears
     * the field, which fires afterTextChanged again with empty text, so the filter is reset and
     * the search icon returns.
     */
    private void setupSearch(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString().toLowerCase();
                adapter.getFilter().filter(text);
                if (editable.length() != 0) {
                    clearImage.setImageDrawable(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                } else {
                    clearImage.setImageDrawable(getActivity().getResources().getDrawable(android.R.drawable.ic_menu_search));
                }
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
    }

    /**
     * Expects date as day-month-year and time as hour:minute:second with at least three parts
     * each, otherwise indexing throws ArrayIndexOutOfBoundsException; non-numeric parts make
     * parseInt throw NumberFormatException. Example: date "15-08-1990" and time "07:05:00" put
     * "15", "08", "1990", "07", "05", "00" into the JSON as given, while the BasicModel gets the
     * ints 15, 8, 1990, 7, 5, 0.
     */
    private void requestKaalSarpDosha(String name, String date, String time, String geoId, String latitude, String longitude, String region, String displayName, String shortName) {
        showProgressDialog();
        // date is day-month-year, time is hour:minute:second
        String[] dateParts = date.split("-");
        String day = dateParts[0];
        String month = dateParts[1];
        String year = dateParts[2];
        String[] timeParts = time.split(":");
        // BasicModel is a singleton, so these setters overwrite whatever another screen left in
        // it; onResult passes this same instance on.
        basicModel = BasicModel.getInstance();
        // Only an all-zero time is rewritten to "0"; any other time keeps its text form, e.g.
        // "00:30:00" sends "00", "30", "00".
        if (timeParts[0].equalsIgnoreCase("00") && timeParts[1].equalsIgnoreCase("00") && timeParts[2].equalsIgnoreCase("00")) {
            hour = "0";
            minute = "0";
            second = "0";
            basicModel.setHour(0);
            basicModel.setMinute(0);
            basicModel.setSecond(0);
        } else {
            hour = timeParts[0];
            minute = timeParts[1];
            second = timeParts[2];
            basicModel.setHour(Integer.parseInt(hour));
            basicModel.setMinute(Integer.parseInt(minute));
            basicModel.setSecond(Integer.parseInt(second));
        }
        basicModel.setTitle(name);
        basicModel.setWeekday(Integer.parseInt(geoId));
        basicModel.setYear(Integer.parseInt(year));
        basicModel.setMonth(Integer.parseInt(month));
        basicModel.setDay(Integer.parseInt(day));
        basicModel.setLatitude(Double.parseDouble(latitude));
        basicModel.setLongitude(Double.parseDouble(longitude));
        basicModel.setSubtitle(region);
        basicModel.setDateText(displayName);
        basicModel.setTimeText(shortName);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("Name", name);
            jsonObject.put("Year", year);
            jsonObject.put("Month", month);
            jsonObject.put("Day", day);
            jsonObject.put("Hour", hour);
            jsonObject.put("Minute", minute);
            jsonObject.put("Second", second);
            jsonObject.put("GeoId", geoId);
            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);
            jsonObject.put("Email", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The answer comes back through onResult tagged with the method name
        // "GetKaalSarpDoshResponse", which onResult checks before opening the result screen.
        new ApiService(this).sendRequest(Request.Method.POST, "GetKaalSarpDoshResponse", jsonObject, context, netLayout, waitingLayout, retryButton, containerLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_saved_kaal_sarp, container, false);
    }

    /**
     * The cast requires the host to be a KaalSarpDoshaActivity, otherwise attaching throws
     * ClassCastException; the same object serves as activity and Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (KaalSarpDoshaActivity) context;
        callback = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = Preferences.getInstance(context);
        TextView textView = (TextView) view.findViewById(R.id.no_datafound_tv);
        progressDialog = new ProgressDialog(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.kaalsarp_recycler);
        searchView = (EditText) view.findViewById(R.id.searchView);
        clearImage = (ImageView) view.findViewById(R.id.clear_img);
        netLayout = (RelativeLayout) view.findViewById(R.id.net_layout);
        containerLayout = (RelativeLayout) view.findViewById(R.id.container_layout);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.waiting_net);
        retryButton = (Button) view.findViewById(R.id.retry_net);

        // Reverses the order getAllEntries returns. An empty list shows the no-data text.
        ArrayList<PanchangInfo> dataList = (ArrayList<PanchangInfo>) activity.helper.getAllEntries("kundali");
        Collections.reverse(dataList);
        if(dataList.size()==0) textView.setVisibility(View.VISIBLE);
        adapter = new SarpKundaliAdapter(getActivity(), dataList, this, recyclerView, textView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setupSearch(searchView);
    }

    @Override
    public void onEdit(PanchangInfo item) {
        // masa must hold at least nine slash-separated fields, read in order as city, state,
        // country, timezone, latitude, longitude, region, display name and short name. Fewer
        // fields throw ArrayIndexOutOfBoundsException, and since split drops trailing empty
        // strings, empty fields at the end count as missing; non-numeric coordinates throw
        // NumberFormatException.
        String masa = item.getMasa();
        // The record's vara value goes into KaalSarpFragment's static kundaliKey, shared with that
        // fragment.
        KaalSarpFragment.kundaliKey = item.getVara();
        String[] masaSplits = masa.split("/");
        CityDetails cityDetails = new CityDetails();
        cityDetails.setCityName(masaSplits[0]);
        cityDetails.setStateName(masaSplits[1]);
        cityDetails.setCountryName(masaSplits[2]);
        cityDetails.setTimezoneName(masaSplits[3]);
        cityDetails.setLatitude(Double.valueOf(masaSplits[4]));
        cityDetails.setLongitude(Double.valueOf(masaSplits[5]));
        cityDetails.setRegion(masaSplits[6]);
        cityDetails.setDisplayName(masaSplits[7]);
        cityDetails.setShortName(masaSplits[8]);
        cityDetails.setCityId(1);
        // SunMoonTimes is a singleton; its sunset, moonset, sunrise and moonrise slots receive the
        // timezone, short name, region and display name text.
        SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
        sunMoonTimes.setSunset(cityDetails.getTimezoneName());
        sunMoonTimes.setMoonset(cityDetails.getShortName());
        sunMoonTimes.setSunrise(cityDetails.getRegion());
        sunMoonTimes.setMoonrise(cityDetails.getDisplayName());
        sunMoonTimes.setLatitude(cityDetails.getLatitude());
        sunMoonTimes.setLongitude(cityDetails.getLongitude());
        // Order: the host receives the city first, then both preference flags are set, then tab 1
        // is selected and the dosha fragment is shown.
        callback.onRecordSaved(cityDetails);
        preferences.putBoolean("edit_db_record", true);
        preferences.putBoolean("from_adapter", true);
        activity.tabLayout.getTabAt(1).select();
        ((KaalSarpDoshaActivity)context).showFragment(activity.doshaFragment, false);
    }

    /**
     * Only the "GetKaalSarpDoshResponse" tag opens KaalSarpResultActivity, with the raw JSON text
     * under "resp" and the BasicModel from the last requestKaalSarpDosha under "basicmodel"; any
     * other tag just closes the dialog.
     */
    @Override
    public void onResult(JSONObject response, String tag) {
        dismissProgressDialog();
        if (tag.equalsIgnoreCase("GetKaalSarpDoshResponse")) {
            Intent intent = new Intent(getActivity(), KaalSarpResultActivity.class);
            intent.putExtra("resp", response.toString());
            intent.putExtra("basicmodel", basicModel);
            startActivity(intent);
        }
    }

    /**
     * Builds the same CityDetails as onEdit except that cityId is left unset, and also tells the
     * host to move to index 1 before the flags are set.
     */
    @Override
    public void onSync(PanchangInfo item) {
        String masa = item.getMasa();
        KaalSarpFragment.kundaliKey = item.getVara();
        String[] masaSplits = masa.split("/");
        CityDetails cityDetails = new CityDetails();
        cityDetails.setCityName(masaSplits[0]);
        cityDetails.setStateName(masaSplits[1]);
        cityDetails.setCountryName(masaSplits[2]);
        cityDetails.setTimezoneName(masaSplits[3]);
        cityDetails.setLatitude(Double.valueOf(masaSplits[4]));
        cityDetails.setLongitude(Double.valueOf(masaSplits[5]));
        cityDetails.setRegion(masaSplits[6]);
        cityDetails.setDisplayName(masaSplits[7]);
        cityDetails.setShortName(masaSplits[8]);
        SunMoonTimes sunMoonTimes = SunMoonTimes.getInstance();
        sunMoonTimes.setSunset(cityDetails.getTimezoneName());
        sunMoonTimes.setMoonset(cityDetails.getShortName());
        sunMoonTimes.setSunrise(cityDetails.getRegion());
        sunMoonTimes.setMoonrise(cityDetails.getDisplayName());
        sunMoonTimes.setLatitude(cityDetails.getLatitude());
        sunMoonTimes.setLongitude(cityDetails.getLongitude());
        callback.onRecordSaved(cityDetails);
        callback.onIndexChanged(1);
        preferences.putBoolean("edit_db_record", true);
        preferences.putBoolean("from_adapter", true);
        // a record without a name is opened for editing instead of being requested
        if(masaSplits[0].equalsIgnoreCase("")) {
            activity.tabLayout.getTabAt(1).select();
            ((KaalSarpDoshaActivity)context).showFragment(activity.doshaFragment, false);
        } else {
            // When offline no request is sent, and nothing happens after the flags are set.
            if(AppUtils.isNetworkConnected(context)) {
                // The nine masa fields are passed by position as name, date, time, geoId,
                // latitude, longitude, region, displayName and shortName, so field 1 must split as
                // day-month-year and field 2 as hour:minute:second.
                requestKaalSarpDosha(masaSplits[0],masaSplits[1],masaSplits[2],masaSplits[3],masaSplits[4],masaSplits[5],masaSplits[6],masaSplits[7],masaSplits[8]);
            }
        }
    }

    /**
     * Reuses the dialog built in onViewCreated, or makes one on the attached context if it is
     * null. The cast needs context to be an Activity; the dialog is not shown while that activity
     * is finishing, and any exception is printed and swallowed.
     */
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if(!((Activity)context).isFinishing()) {
                progressDialog.show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses cancel, so any cancel listener on the dialog runs; every exception is silently ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
        }
    }
}
