/*
 * Lists saved kundli entries with a live text filter and turns a row's edit or sync action into
 * city details for the host screen, or a remote kundli request. The host must be a
 * SingleKundliActivity, since onAttach casts the context to it for both the activity and listener
 * fields. onEdit and onSync both split a slash-separated record into city fields, copy them into
 * the SunMoonTimes singleton and the listener, and set two preference flags. fetchKundli posts
 * birth details through a lazily built Volley queue, stores the parsed reply in KundliSession,
 * AstroCacheUtil and AppUtils.dayCount, then opens VargaActivity.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.SingleKundliActivity;
import com.zenrivik.mpanchang.activity.VargaActivity;
import com.zenrivik.mpanchang.adapter.KundaliListAdapter;
import com.zenrivik.mpanchang.listener.CalendarEntryListener;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.CityDetails;
import com.zenrivik.mpanchang.model.KundliSession;
import com.zenrivik.mpanchang.model.PanchangDay;
import com.zenrivik.mpanchang.model.PanchangInfo;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.TimeWindow;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenKundliFragment extends Fragment implements CalendarEntryListener {

    Context context;
    /**
     * Set in onAttach to the same object as activity, so callbacks reach the host activity.
     */
    KundliListener listener;
    SingleKundliActivity activity;
    Preferences prefs;
    EditText searchView;
    RecyclerView recyclerView;
    KundaliListAdapter adapter;
    ImageView clearImage;
    ProgressDialog progressDialog;
    /**
     * hour, minute and second are written by fetchKundli just before they go into the request
     * body.
     */
    String hour;
    String minute;
    String second;
    /**
     * Created on the first fetchKundli call and stopped and cleared in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Each text change re-filters the adapter and swaps the icon: close while there is text,
     * search while empty.
     */
    private void setupSearch(final EditText searchView) {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // The query is lowercased before filtering, for example "Ram" becomes "ram".
                String text = s.toString().toLowerCase();
                adapter.getFilter().filter(text);
                if (s.length() != 0)
                    clearImage.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                else
                    clearImage.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_search));
            }

        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty string, which resets the
                // filter and restores the search icon.
                searchView.setText("");
            }
        });


    }


    /**
     * date is split on "-" as day-month-year and tim on ":" as hour:minute:second, so "05-11-1990"
     * gives Day "05", Month "11", Year "1990". Fewer than three parts in either throws before any
     * request is sent.
     */
    private void fetchKundli(String name,String date, String tim, String calType, String latitude, String longitude) {
        showProgress();
        String dateArr[]=date.split("-");
        String day=dateArr[0];
        String month=dateArr[1];
        String year=dateArr[2];
        String timeArr[]=tim.split(":");
        // Only the exact time "00:00:00" is sent as "0","0","0"; any other time, such as
        // "07:05:00", is sent with its parts unchanged.
        if(timeArr[0].equalsIgnoreCase("00") && timeArr[1].equalsIgnoreCase("00") && timeArr[2].equalsIgnoreCase("00") ){
          hour="0";
          minute="0";
            second="0";
        }
        else{
            hour=timeArr[0];
            minute=timeArr[1];
            second=timeArr[2];
        }
        JSONObject jsonPostObj = null;
        try {
            jsonPostObj = new JSONObject();
            jsonPostObj.put("Name", name);
            jsonPostObj.put("Year", year);
            jsonPostObj.put("Month", month);
            jsonPostObj.put("Day", day);
            jsonPostObj.put("Hour", hour);
            jsonPostObj.put("Minute", minute);
            jsonPostObj.put("Second", second);
            jsonPostObj.put("GeoId", calType);
            jsonPostObj.put("Latitude", latitude);
            jsonPostObj.put("Longitude", longitude);
            // The serialized request body is saved through setLanguage and the GeoId value through
            // setCalendarType on the AppPreferences singleton.
            AppPreferences prefs = AppPreferences.getInstance();
            prefs.setLanguage(jsonPostObj.toString());
            prefs.setCalendarType(calType);

        } catch (JSONException e) {
            hideProgress();
            e.printStackTrace();
        }


        // Posts the JSON body to AppConstants.serviceUrl plus "GetKundliInfo"; the two listeners
        // below run with the reply or the failure.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConstants.serviceUrl + "GetKundliInfo", jsonPostObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            KundliSession session = KundliSession.getInstance();
                            // The reply nests everything under GetKundliInfoResult, which holds
                            // the ISEX flag and the RV object read below.
                            final JSONObject res = response.getJSONObject("GetKundliInfoResult");
                            session.setSex(res.getBoolean("ISEX"));
                            JSONObject rv = res.getJSONObject("RV");
                            AppUtils.dayCount = rv.getInt("TransactionId");
                            PanchangDay day = new PanchangDay();
                            day.setName(rv.getString("KarakamsaAscendent"));
                            ArrayList<String> dsf = new ArrayList<String>();
                            ArrayList<TimeWindow> windows = new ArrayList<>();
                            day.setItems(dsf);
                            day.setEntries(windows);
                            session.setDay(day);

                            // Each Kundlis element is added as a string to dsf, the list handed to
                            // day.setItems above.
                            for (int i = 0; i < rv.getJSONArray("Kundlis").length(); i++) {
                                dsf.add(rv.getJSONArray("Kundlis").get(i).toString());
                            }
                            // Each Planets object becomes one TimeWindow: Id to index, IsCombusted
                            // to auspicious, IsRetrograde to inauspicious, Longitude to
                            // durationHours, NakshtraId to startHour and Pada to endHour.
                            for (int i = 0; i < rv.getJSONArray("Planets").length(); i++) {
                                TimeWindow w = new TimeWindow();
                                JSONObject jobj = rv.getJSONArray("Planets").getJSONObject(i);
                                w.setIndex(jobj.getInt("Id"));
                                w.setAuspicious(jobj.getBoolean("IsCombusted"));
                                w.setInauspicious(jobj.getBoolean("IsRetrograde"));
                                w.setDurationHours(jobj.getDouble("Longitude"));
                                w.setStartHour(jobj.getInt("NakshtraId"));
                                w.setEndHour(jobj.getInt("Pada"));
                                windows.add(w);
                            }
                            AstroCacheUtil astroCacheUtil = AstroCacheUtil.getInstance();
                            JSONObject jj = rv.getJSONObject("LocationInfo");
                            // Joined as "City State,Country", so Pune, Maharashtra and India give
                            // "Pune Maharashtra,India".
                            astroCacheUtil.setLocation(jj.getString("City") + " " + jj.getString("State") + "," + jj.getString("Country"));
                            astroCacheUtil.setName(name);
                            astroCacheUtil.setDate(date);
                            astroCacheUtil.setTime(tim);
                            astroCacheUtil.setType(0);
                            Preferences pref = new Preferences(context);
                            // Records "K" under come_from in a new Preferences object before
                            // VargaActivity starts.
                            pref.putString("come_from","K");
                            // The progress dialog is hidden before the next activity is started.
                            hideProgress();
                            // Starts VargaActivity with the CLEAR_TASK flag set.
                            startActivity(new Intent(context, VargaActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } catch (Exception e) {
                            hideProgress();
                            Toast.makeText(context, context.getString(R.string.IDS_oops_something_went_wrong), Toast.LENGTH_LONG).show();
                            e.printStackTrace();

                            e.getMessage();

                        }


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // The network dialog appears only when the device is offline or the error is a
                // NoConnectionError or NetworkError; other failures such as a timeout or server
                // error only hide the progress dialog.
                if (!AppUtils.isNetworkConnected(context)||error instanceof NoConnectionError || error instanceof NetworkError) {
                    showNetworkError();
                }
            }
        });
        // Each attempt waits 60000 ms; a backoff multiplier of 0 keeps that timeout fixed, so up
        // to four attempts of 60 seconds each can run.
        jsonObjReq
                .setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0f));
        // One queue is created on first use and reused by later calls.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(
                    context);
        requestQueue.add(jsonObjReq);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after stopping lets a later fetchKundli build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Shows a non-cancelable dialog whose Dismiss button only closes it.
     */
    private void showNetworkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Network not available")
                .setCancelable(false)
                .setPositiveButton("Dismiss",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                            }
                        }
                );

        builder.create().show();
    }

    /**
     * Implemented by the host activity: onKundliUpdated receives the parsed city and onTabSelected
     * the tab index to show.
     */
    public interface KundliListener {
        void onTabSelected(int index);

        void onKundliUpdated(CityDetails city);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.open_kundali_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host is not a SingleKundliActivity.
        activity = (SingleKundliActivity) context;
        listener = (SingleKundliActivity) context;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = Preferences.getInstance(context);

        TextView no_data__found_id = (TextView) view.findViewById(R.id.no_datafound_tv);
        progressDialog = new ProgressDialog(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.openKund_recyvlerVeiw);
        searchView = (EditText) view.findViewById(R.id.searchView);
        clearImage = (ImageView) view.findViewById(R.id.clear_img);
        // Loads the entries stored under "kundali" and reverses them, so the list shows them in
        // the opposite order to the one getAllEntries returns.
        ArrayList<PanchangInfo> kundaliList = (ArrayList<PanchangInfo>) activity.adLoader.getAllEntries("kundali");
        Collections.reverse(kundaliList);
        // The no-data label is shown only for an empty list; the adapter also gets the label.
        if(kundaliList.size()==0){no_data__found_id.setVisibility(View.VISIBLE);}
        adapter = new KundaliListAdapter(getActivity(), kundaliList, this,recyclerView,no_data__found_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setupSearch(searchView);
    }

    @Override
    public void onEdit(PanchangInfo info) {
        // getMasa must hold at least nine "/"-separated parts: city, state, country, timezone,
        // latitude, longitude, region, display name and short name. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric latitude or longitude throws
        // NumberFormatException.
        String content = info.getMasa();
        String[] split = content.split("/");
        // The row's getVara value goes into the static KundliFragment.savedUserId for the screens
        // opened next.
        KundliFragment.savedUserId=info.getVara();
        CityDetails details = new CityDetails();
        details.setCityName(split[0]);
        details.setStateName(split[1]);
        details.setCountryName(split[2]);
        details.setTimezoneName(split[3]);
        details.setLatitude(Double.valueOf(split[4]));
        details.setLongitude(Double.valueOf(split[5]));
        details.setRegion(split[6]);
        details.setDisplayName(split[7]);
        details.setShortName(split[8]);
        // The city id is fixed at 1 here; onSync leaves it unset.
        details.setCityId(1);
        // The offset is reset to 0, then timezone, short name, region and display name go into
        // sunset, moonset, sunrise and moonrise along with the coordinates.
        SunMoonTimes.getInstance().setOffset(0);
        SunMoonTimes times = SunMoonTimes.getInstance();
        times.setSunset(details.getTimezoneName());
        times.setMoonset(details.getShortName());
        times.setSunrise(details.getRegion());
        times.setMoonrise(details.getDisplayName());
        times.setLatitude(details.getLatitude());
        times.setLongitude(details.getLongitude());
        listener.onKundliUpdated(details);
        prefs.putBoolean("edit_db_record", true);
        prefs.putBoolean("from_adapter", true);
        // Selects tab 1 on the activity's static tab layout, then shows detailFragment.
        SingleKundliActivity.kundaliTabs.getTabAt(1).select();
        ((SingleKundliActivity) context).showFragment(activity.detailFragment, false);
    }

    @Override
    public void onSync(PanchangInfo info) {
        // Parses the record the same way as onEdit, but the first six parts are also passed to
        // fetchKundli as name, date, time, GeoId, latitude and longitude.
        String content = info.getMasa();
        String[] split = content.split("/");
        KundliFragment.savedUserId=info.getVara();
        CityDetails details = new CityDetails();
        details.setCityName(split[0]);
        details.setStateName(split[1]);
        details.setCountryName(split[2]);
        details.setTimezoneName(split[3]);
        details.setLatitude(Double.valueOf(split[4]));
        details.setLongitude(Double.valueOf(split[5]));
        details.setRegion(split[6]);
        details.setDisplayName(split[7]);
        details.setShortName(split[8]);
        SunMoonTimes.getInstance().setOffset(0);
        SunMoonTimes times = SunMoonTimes.getInstance();
        times.setSunset(details.getTimezoneName());
        times.setMoonset(details.getShortName());
        times.setSunrise(details.getRegion());
        times.setMoonrise(details.getDisplayName());
        times.setLatitude(details.getLatitude());
        times.setLongitude(details.getLongitude());
        listener.onKundliUpdated(details);
        listener.onTabSelected(1);
        prefs.putBoolean("edit_db_record", true);
        prefs.putBoolean("from_adapter", true);
        // An empty first part skips the request and opens the detail tab, just as onEdit does.
        if(split[0].equalsIgnoreCase("")){
            SingleKundliActivity.kundaliTabs.getTabAt(1).select();
            ((SingleKundliActivity) context).showFragment(activity.detailFragment, false);
            return;
        }
        else {
            // Otherwise the kundli is fetched only while a network is connected; with no network
            // the dialog is shown instead.
            if (AppUtils.isNetworkConnected(context)) {
                fetchKundli(split[0], split[1], split[2], split[3], split[4], split[5]);
            }else {
                showNetworkError();
            }
        }




    }

    /**
     * Builds the dialog if it is missing, makes it spinner-style and non-cancelable, and shows it
     * only while the activity is not finishing; any exception is printed and ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(context);

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            if (!((Activity) context).isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the dialog if it exists; an exception from cancel is caught and ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        } catch (Exception e) {
        }
    }


}
