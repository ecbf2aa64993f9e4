/*
 * Lets the user enter a latitude and longitude in degrees and minutes with hemisphere choices,
 * asks a web service which place lies there, and hands that place to whichever screen opened this
 * one. Each edit to a coordinate field or direction spinner calls updateLocationFromFields. Once
 * all four number fields hold text, it computes signed decimal degrees and calls
 * fetchLocationFromLatLong. A successful reply fills the time zone field, rebuilds the shared
 * location field and shows the place in a dialog, while error codes and network failures switch
 * two error labels. On submit, the request type held by AppNavigator decides where location is
 * stored; the place is then added to the recent list and the activity finishes.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AppNavigator;
import com.zenrivik.mpanchang.model.LocationModel;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.PopupHelper;
import com.zenrivik.mpanchang.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCityFragment extends Fragment {



    /**
     * Set in onAttach and used as the context for every resource lookup, the Volley queue, the
     * dialog and preferences, so none of the methods below can run before the fragment is
     * attached.
     */
    Activity activity;
    /**
     * Created on first use by showCityDialog and reused on later replies.
     */
    Dialog dialog;
    DisplayMetrics metrics;
    /**
     * Rebuilt from each reply that carries an "RV" object and stays null until the first one
     * arrives; the submit handler reads it.
     */
    LocationModel location;
    EditText latDegreeInput;
    EditText latMinuteInput;
    EditText lonDegreeInput;
    EditText lonMinuteInput;
    EditText timezoneInput;
    Spinner dstSpinner;
    Spinner latDirectionSpinner;
    Spinner lonDirectionSpinner;
    Button submitButton;
    RelativeLayout mainLayout;
    /**
     * Shown when the service answers with an error code containing 100 while the latitude degree
     * field is filled.
     */
    TextView errorText;
    /**
     * Shown for connection failures and for errors that reach the end of the error listener.
     */
    TextView errorText2;
    RelativeLayout dstLayout;
    RelativeLayout tzLayout;
    ImageView dstDescIcon;
    PopupHelper helper;
    /**
     * Filled by readScreenMetrics in raw display pixels and used only to size the time zone and
     * DST rows.
     */
    public int screenHeight;
    public int screenWidth;
    EventBus eventBus = EventBus.getDefault();
    /**
     * Parsed values of the four number fields, written by the text watchers. The minute and
     * longitude degree fields fall back to 0 when emptied.
     */
    int latDegree;
    int latMinute;
    int lonDegree;
    int lonMinute;
    /**
     * 1 means south for latitude and west for longitude, 0 means north or east;
     * updateLocationFromFields negates the matching value when it is 1.
     */
    int latSign;
    int lonSign;
    /**
     * Counts timeouts across requests. Only every third timeout on a connected device shows the
     * error label and resets the count to 0.
     */
    int retryCount=0;
    /**
     * Entries listed in the DST spinner.
     */
    String[] dstOptions = {"0", "1","2"};
    /**
     * Holds the URL of the most recent request, which both Volley listeners write to the log.
     */
    String requestUrl=null;
    /**
     * Created lazily by fetchLocationFromLatLong, then stopped and cleared in onDestroy.
     */
    RequestQueue requestQueue;


    /**
     * Builds a GET URL with the coordinates as path segments in Java's double formatting, so 12.5
     * and -77.25 give ".../GetLocationFromLatLong/12.5/-77.25". Volley delivers both listeners on
     * the main thread, which lets them touch views directly.
     */
    private void fetchLocationFromLatLong(double latitude,double longitude) {
        requestUrl=AppConstants.serviceUrl+"GetLocationFromLatLong/"+latitude+"/"+longitude;
        if(requestQueue==null)
            requestQueue = Volley.newRequestQueue(activity);
        RequestQueue queue = requestQueue;

        // A GET request carries no body, so the request is built with a null JSON object.
        final JSONObject jsonBody =null;

        JsonObjectRequest volleyGetObjRequest = new JsonObjectRequest( Request.Method.GET,requestUrl, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppUtils.logIfEnabled("Custom location susc " + new SimpleDateFormat("EEE MMM d hh:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "Post url :" + requestUrl + "\n\n" + response.toString(),"astrogurulogs.txt");
                try {
                    // The result sits under one key. It may hold "RV" with the place details and
                    // "EC" with an error code, and each is checked on its own.
                    JSONObject jsonResponse=response.getJSONObject("GetLocationFromLatLongResult");
                    if(jsonResponse.has("RV"))
                    {
                        // The time zone comes only from this reply. The submit handler stops while
                        // this field is empty, so a lookup must succeed before submit can proceed.
                        timezoneInput.setText(""+jsonResponse.getJSONObject("RV").getString("TimeZoneHour"));
                        errorText.setVisibility(View.GONE);
                        errorText2.setVisibility(View.GONE);
                        location=new LocationModel();
                        location.setCountry(jsonResponse.getJSONObject("RV").getString("Country"));
                        location.setCity(jsonResponse.getJSONObject("RV").getString("City"));
                        location.setState(jsonResponse.getJSONObject("RV").getString("State"));
                        location.setLatitude(jsonResponse.getJSONObject("RV").getDouble("Latitude"));
                        location.setLongitude(jsonResponse.getJSONObject("RV").getDouble("Longitude"));
                        // The geo id arrives as a string and is parsed to an int before it is
                        // stored.
                        location.setGeoId(Integer.parseInt(jsonResponse.getJSONObject("RV").getString("GeoId")));
                        // Dialog text in the form "City, State, Country".
                        String cityDir=jsonResponse.getJSONObject("RV").getString("City")+", "+jsonResponse.getJSONObject("RV").getString("State")+", "+jsonResponse.getJSONObject("RV").getString("Country");
                        showCityDialog(cityDir);
                    }

                    if(jsonResponse.has("EC") ){
                        String ecCode=jsonResponse.getString("EC");
                        // Any code whose text contains 100 clears the time zone, which blocks
                        // submit until a later lookup succeeds.
                        if(ecCode.contains("100")) {
                            timezoneInput.getText().clear();
                            // With the latitude degree field empty, both labels are hidden;
                            // otherwise only the coordinate error label is shown.
                            if(latDegreeInput.getText().toString().equals(""))
                            {
                                errorText.setVisibility(View.GONE);
                                errorText2.setVisibility(View.GONE);
                            }
                            else
                            {
                                errorText.setVisibility(View.VISIBLE);
                                errorText2.setVisibility(View.GONE);
                            }
                            return;
                        }
                    }


                }
                catch (JSONException je)
                {
                    // A reply missing an expected key is only printed, and the views keep whatever
                    // state they had.
                    je.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logIfEnabled("Custom location error " + new SimpleDateFormat("EEE MMM d hh:mm:ss")
                        .format(new Date(System.currentTimeMillis())) + "Post url :" + requestUrl + "\n\n" + error.toString(),"astrogurulogs.txt");


                // On a connected device, a NoConnectionError or an error with no message shows the
                // connection label. The method then returns unless this is the third timeout. For
                // example, timeouts one and two return early, and the third resets the count and
                // shows the label. When the device is offline, the label is always shown.
                if(AppUtils.isNetworkConnected(activity)) {
                    if(error instanceof NoConnectionError || error.getMessage()==null)
                    {
                        errorText.setVisibility(View.GONE);
                        errorText2.setVisibility(View.VISIBLE);
                    }
                    if(error instanceof TimeoutError)
                    {
                        retryCount++;
                    }

                    if(retryCount==3)
                    {
                        retryCount=0;
                    }
                    else  return;
                }
                errorText.setVisibility(View.GONE);
                errorText2.setVisibility(View.VISIBLE);

            }
        });
        // Each attempt waits 60 seconds, with up to 3 retries. A backoff multiplier of 0 keeps
        // every retry at the same 60 seconds, so a request can make four attempts before the error
        // listener runs.
        volleyGetObjRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0.0f));
        queue.add(volleyGetObjRequest);
    }

    /**
     * Shows the DST description as a tooltip anchored below the given icon. It is dismissed by a
     * tap outside it.
     */
    private void showDstPopup(ImageView imageView) {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View popupView = layoutInflater.inflate(R.layout.popup, null);

            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            TextView desctv=(TextView) popupView.findViewById(R.id.tooltip_text);
            desctv.setText(activity.getResources().getString(R.string.IDS_location_dst_desc));
            // PopupWindow on older platform versions dismisses on an outside touch only when it
            // has a background drawable, so an empty one is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(imageView);

        }
        catch(Exception ex)
        {
            // Any inflation or display failure is printed and no tooltip appears.
            ex.printStackTrace();
        }
    }

    /**
     * Keeps at most five recent places, newest first, and saves them to default shared preferences
     * as JSON under "SAVE_LOCATION". Whether a place counts as already present depends on
     * LocationModel's equals.
     */
    private void saveRecentLocation(LocationModel loc)
    {

        try {
            if(AppUtils.locationList.contains(loc))
                return;
            else
            {
                // When the list is full, the oldest entry at the end is removed before the new one
                // is inserted at the front. For example, five entries become four and then five
                // again.
                if(AppUtils.locationList.size()>=5)
                    AppUtils.locationList.remove(AppUtils.locationList.size()-1);
                AppUtils.locationList.add(0,loc);
                SharedPreferences mPrefs= PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor mPrefsEditor=mPrefs.edit();
                Gson gson = new Gson();
                String json = gson.toJson(AppUtils.locationList);
                mPrefsEditor.putString("SAVE_LOCATION", json);
                // commit writes synchronously, so the list is on disk before the submit handler
                // finishes the activity.
                mPrefsEditor.commit();

            }


        }
        catch (Exception ex)
        {
            // Failures are only printed; the submit flow continues and still closes the activity.
            ex.getMessage();
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to showDstPopup, which loads the description string on its own.
     */
    private void showDstPopupForDesc(String message,ImageView icon)
    {
        showDstPopup(icon);
    }


    /**
     * Shows the found place in a dialog with an OK label that closes it. Setting the content view
     * on each call gives fresh views, so the text and listener below apply to what is displayed.
     */
    private void showCityDialog(String message) {
        if(dialog==null)
            dialog = new Dialog(activity);
        dialog.setContentView(R.layout.customcityfind);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView city=(TextView) dialog.findViewById(R.id.custom_city_txt);
        TextView okButton=(TextView) dialog.findViewById(R.id.custom_city_txt1);
        city.setText(message);
        // A dialog still open from an earlier reply is closed before being shown again with the
        // new text.
        if(dialog.isShowing())
            dialog.dismiss();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A ColorDrawable with no color is transparent, so only the layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.show();


    }



    @Override
    public void onDestroy()
    {
        // Stopping the queue halts request dispatch once the fragment is gone. Clearing the field
        // makes a later fetch build a new queue.
        super.onDestroy();
        hideKeyboard();
        if(requestQueue!=null)
        {
            requestQueue.stop();
            requestQueue=null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all view lookup and wiring happen in onViewCreated.
        View view = inflater.inflate(R.layout.custom_search_city, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context as an Activity; a host that is not an Activity would throw
        // ClassCastException here.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen metrics are read first because the row sizes below depend on screenWidth and
        // screenHeight.
        hideKeyboard();
        metrics = new DisplayMetrics();
        readScreenMetrics();
        helper=new PopupHelper(activity);
        dstLayout=(RelativeLayout)view.findViewById(R.id.mkundali_dst_rl);
        tzLayout=(RelativeLayout)view.findViewById(R.id.mkundali_tz_rl);
        dstSpinner=(Spinner)view.findViewById(R.id.spinner_boy_dst);
        dstDescIcon=(ImageView)view.findViewById(R.id.dst_desc_view);
        latDegreeInput=(EditText)view.findViewById(R.id.et_klat1);
        latMinuteInput=(EditText)view.findViewById(R.id.et_klat2);
        lonDegreeInput=(EditText)view.findViewById(R.id.et_klon1);
        lonMinuteInput=(EditText)view.findViewById(R.id.et_klon2);
        timezoneInput=(EditText)view.findViewById(R.id.ed_ktimezone);
        latDegreeInput.setVisibility(View.VISIBLE);
        lonDegreeInput.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams tzParams=null;
        LinearLayout.LayoutParams dstParams=null;
        // Row sizes are picked by screen size. For 800x1280, the time zone row becomes 533 by 58
        // and the DST row 444 by 58. For 1080x1920, the first test fails on height and the second
        // on width, so the last branch gives 705 by 128 and 600 by 128.
        if(screenWidth>=800 && screenHeight<=1280)
        {
            tzParams=new LinearLayout.LayoutParams((int)(screenWidth/1.5), screenHeight/22);
            dstParams=new LinearLayout.LayoutParams((int)(screenWidth/1.8), screenHeight/22);

        }
        else if(screenWidth>=1440 && screenHeight<=2400)
        {

            tzParams=new LinearLayout.LayoutParams((int)(screenWidth/1.53), screenHeight/17);
            dstParams=new LinearLayout.LayoutParams((int)(screenWidth/1.8), screenHeight/17);
        }
        else
        {
            tzParams=new LinearLayout.LayoutParams((int)(screenWidth/1.53), screenHeight/15);
            dstParams=new LinearLayout.LayoutParams((int)(screenWidth/1.8), screenHeight/15);

        }
        tzLayout.setLayoutParams(tzParams);
        dstLayout.setLayoutParams(dstParams);
        ArrayAdapter<String> spinarrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, dstOptions);
        dstSpinner.setAdapter(spinarrayAdapter);
        submitButton=(Button)view.findViewById(R.id.custom_city_submit_btn);
        latDirectionSpinner=(Spinner)view.findViewById(R.id.sp_klat4);
        lonDirectionSpinner=(Spinner)view.findViewById(R.id.sp_klon4);
        errorText=(TextView)view.findViewById(R.id.custom_txt_error);
        errorText2=(TextView)view.findViewById(R.id.custom_txt_error1);
        mainLayout=(RelativeLayout)view.findViewById(R.id.custm_main_layout);
        // The direction labels come from resources. The spinner listeners compare the selected
        // text against these same strings to set the signs.
        String[] latitude = new String[] { activity.getResources().getString(R.string.IDS_n), activity.getResources().getString(R.string.IDS_s) };
        String[] longitude = new String[] { activity.getResources().getString(R.string.IDS_e), activity.getResources().getString(R.string.IDS_w) };
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, latitude);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, longitude);
        latDirectionSpinner.setAdapter(adapter1);
        lonDirectionSpinner.setAdapter(adapter2);
        // Each number field rejects any keystroke that would leave it outside its range: longitude
        // degrees 0–180, latitude degrees 0–90, minutes 0–59.
        lonDegreeInput.setFilters(new InputFilter[]{ new CustomCityFragment.RangeInputFilter("0", "180")});
        latDegreeInput.setFilters(new InputFilter[]{ new CustomCityFragment.RangeInputFilter("0", "90")});
        latMinuteInput.setFilters(new InputFilter[]{ new CustomCityFragment.RangeInputFilter("0", "59")});
        lonMinuteInput.setFilters(new InputFilter[]{ new CustomCityFragment.RangeInputFilter("0", "59")});
        // An emptied latitude degree field returns without resetting latDegree. Nothing is lost,
        // because updateLocationFromFields also returns while that field is empty.
        latDegreeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String value = String.valueOf(s);
                if(value.equals("") || value==null)
                    return;
                else {
                    errorText.setVisibility(View.GONE);
                    errorText2.setVisibility(View.GONE);
                    int integerValue = Integer.parseInt(value);
                    if (value.length() > 0)
                        latDegree = Integer.parseInt(value);
                    else
                        latDegree = 0;
                    updateLocationFromFields();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // An emptied minute field resets to 0 and still calls updateLocationFromFields, which then
        // returns early because of the empty field.
        latMinuteInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String value = String.valueOf(s);
                if (value.length() > 0) {
                    errorText.setVisibility(View.GONE);
                    errorText2.setVisibility(View.GONE);
                    latMinute = Integer.parseInt(value);
                }
                else
                    latMinute=0;
                updateLocationFromFields();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        lonDegreeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String value = String.valueOf(s);
                if (value.length() > 0) {
                    errorText.setVisibility(View.GONE);
                    errorText2.setVisibility(View.GONE);
                    lonDegree = Integer.parseInt(value);
                }
                else
                    lonDegree=0;
                updateLocationFromFields();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        lonMinuteInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String value = String.valueOf(s);
                if (value.length() > 0) {
                    errorText.setVisibility(View.GONE);
                    errorText2.setVisibility(View.GONE);
                    lonMinute = Integer.parseInt(value);
                }
                else
                    lonMinute=0;
                updateLocationFromFields();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // A tap on the background hides the soft keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        // Spinners also report their initial selection when laid out. That call reaches
        // updateLocationFromFields, which returns early while the number fields are empty.
        latDirectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                String country = latDirectionSpinner.getItemAtPosition(position).toString().trim();
                // A label matching neither direction string leaves latSign unchanged and skips the
                // lookup.
                if(country.equalsIgnoreCase(activity.getResources().getString(R.string.IDS_n)))
                    latSign=0;
                else if(country.equalsIgnoreCase(activity.getResources().getString(R.string.IDS_s)))
                    latSign=1;
                else
                    return;

                updateLocationFromFields();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        lonDirectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                String country = lonDirectionSpinner.getItemAtPosition(position).toString().trim();
                if(country.equalsIgnoreCase(activity.getResources().getString(R.string.IDS_e)))
                    lonSign=0;
                else if(country.equalsIgnoreCase(activity.getResources().getString(R.string.IDS_w)))
                    lonSign=1;
                else
                    return;

                updateLocationFromFields();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The message argument is not used for display; the tooltip shows the DST description
        // string.
        dstDescIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDstPopupForDesc(activity.getResources().getString(R.string.IDS_location_dst_desc),dstDescIcon);
            }
        });
        // Validates the four coordinate fields in order, showing a short Snackbar for the first
        // empty one (-1 is Snackbar.LENGTH_SHORT). An empty time zone returns with no message,
        // because only a successful lookup fills it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if(latDegreeInput.getText().toString().equalsIgnoreCase(""))
                {
                    Snackbar.make(latDegreeInput,activity.getResources().getString(R.string.IDS_enter_latitude_degree), -1).show();

                    return;
                }
                if(latMinuteInput.getText().toString().equalsIgnoreCase(""))
                {
                    Snackbar.make(latMinuteInput,activity.getResources().getString(R.string.IDS_enter_latitude_minute), -1).show();
                    return;
                }
                if(lonDegreeInput.getText().toString().equalsIgnoreCase(""))
                {
                    Snackbar.make(lonDegreeInput,activity.getResources().getString(R.string.IDS_enter_longitude_degree), -1).show();
                    return;
                }
                if(lonMinuteInput.getText().toString().equalsIgnoreCase(""))
                {
                    Snackbar.make(lonMinuteInput,activity.getResources().getString(R.string.IDS_enter_longitude_minute), -1).show();
                    return;
                }
                if(timezoneInput.getText().toString().equalsIgnoreCase(""))
                {
                    return;
                }

                {
                    // The request type from AppNavigator chooses the destination. Type 1 sets the
                    // first city and type 3 the second. Types 2 and 5 write to SunMoonTimes, with
                    // type 2 putting the city and geo id in its sunrise and sunset fields. Types 4
                    // and 6 save city, country and state under "L_" keys. Type 7 and every other
                    // value write the same profile birth-place keys.
                    if(AppNavigator.getInstance().getRequestType() == 1) {
                        AppNavigator.getInstance().setFirstCity(location.getCity());
                        AppNavigator.getInstance().setFirstGeoId(location.getGeoId() + "");
                    }
                    else if ((AppNavigator.getInstance().getRequestType()) == 3) {

                        AppNavigator.getInstance().setSecondCity(location.getCity());
                        AppNavigator.getInstance().setSecondGeoId(location.getGeoId() + "");

                    }
                    else if((AppNavigator.getInstance().getRequestType()) == 2)
                    {
                        SunMoonTimes sunMoonTimesObject = SunMoonTimes.getInstance();
                        sunMoonTimesObject.setSunrise(location.getCity());
                        sunMoonTimesObject.setSunset(location.getGeoId() + "");
                        sunMoonTimesObject.setLatitude(location.getLatitude());
                        sunMoonTimesObject.setLongitude(location.getLongitude());

                    }
                    else if(AppNavigator.getInstance().getRequestType() == 4 || (AppNavigator.getInstance().getRequestType() ==6))
                    {
                        Preferences preferences=new Preferences(activity);
                        preferences.putString("L_CITY",location.getCity());
                        preferences.putString("L_COUNTRY",location.getCountry());
                        preferences.putString("L_STATE",location.getState());

                    }
                    else if(AppNavigator.getInstance().getRequestType() == 5)
                    {
                        SunMoonTimes sunMoonTimesObject = SunMoonTimes.getInstance();
                        sunMoonTimesObject.setSunrise(location.getCity());
                        sunMoonTimesObject.setMoonrise(location.getState());
                        sunMoonTimesObject.setMoonset(location.getCountry());
                        sunMoonTimesObject.setSunset(location.getGeoId() + "");
                        sunMoonTimesObject.setLatitude(location.getLatitude());
                        sunMoonTimesObject.setLongitude(location.getLongitude());
                    }
                    else if(AppNavigator.getInstance().getRequestType() == 7)
                    {
                        Preferences mPreferences=new Preferences(activity);
                        mPreferences.putProfileString("PROFILE_BIRTH_CITY",location.getCity());
                        mPreferences.putProfileString("PROFILE_BIRTH_COUNTRY",location.getCountry());
                        mPreferences.putProfileString("PROFILE_BIRTH_GID",String.valueOf(location.getGeoId()));
                        mPreferences.putProfileString("PROFILE_BIRTH_LAT",String.valueOf(location.getLatitude()));
                        mPreferences.putProfileString("PROFILE_BIRTH_LONG",String.valueOf(location.getLongitude()));
                        mPreferences.putProfileString("PROFILE_BIRTH_STATE",location.getState());
                    }
                    else
                    {
                        Preferences mPreferences=new Preferences(activity);

                        mPreferences.putProfileString("PROFILE_BIRTH_CITY",location.getCity());
                        mPreferences.putProfileString("PROFILE_BIRTH_COUNTRY",location.getCountry());
                        mPreferences.putProfileString("PROFILE_BIRTH_GID",String.valueOf(location.getGeoId()));
                        mPreferences.putProfileString("PROFILE_BIRTH_LAT",String.valueOf(location.getLatitude()));
                        mPreferences.putProfileString("PROFILE_BIRTH_LONG",String.valueOf(location.getLongitude()));
                        mPreferences.putProfileString("PROFILE_BIRTH_STATE",location.getState());
                    }

                }
                // The place is added to the recent list before the activity closes with a slide
                // animation.
                saveRecentLocation(location);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
            }
        });


    }
    /**
     * Hides the soft keyboard only when a view in the activity has focus; otherwise there is no
     * window token to use.
     */
    public void hideKeyboard() {
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    /**
     * Reads the full display size in pixels into metrics and copies it into the public size
     * fields.
     */
    public void readScreenMetrics() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }
    /**
     * Input filter that accepts an edit only if the whole resulting text parses as an int within
     * the bounds. The bounds are parsed once, when the filter is built.
     */
    public class RangeInputFilter implements InputFilter {
        private int minValue,maxValue;
        public RangeInputFilter(String minValue, String maxValue) {
            this.minValue = Integer.parseInt(minValue);
            this.maxValue = Integer.parseInt(maxValue);
        }

        /**
         * Accepts the bounds in either order, so (90, 0) covers the same range as (0, 90).
         */
        private boolean inRange(int min, int max, int value)
        {
            if(max > min)
                return value >= min && value <=max;
            else
                return value >= max && value <= min;
        }

        /**
         * Returning null keeps the typed text, while returning "" replaces it with nothing. For a
         * deletion the source is already empty, so clearing the field still works even though the
         * empty candidate fails to parse.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {

                // The candidate is the current text with the new characters placed where they are
                // typed, replacing any selection. In the latitude degree field, "9" then "0" gives 90 and
                // is kept, while "91" is dropped.
                String candidate = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();
                // Text that is not a plain integer, such as "-" or an empty field, throws here and
                // the edit is replaced with nothing.
                int input = Integer.parseInt(candidate);
                if (inRange(minValue, maxValue, input))
                    return null;
            } catch (NumberFormatException nfe) {

            }
            return "";
        }
    }

    public void updateLocationFromFields()
    {
        // Minutes are converted to a fraction of a degree, so 12° 30' becomes 12.5. The fields
        // start at 0, so the computation runs even before every input is filled.
        double lat = latDegree + latMinute / 60.0;
        double lon = lonDegree + lonMinute / 60.0;
        // No request is sent until all four number fields hold text, which avoids lookups for
        // partial coordinates.
        if(latDegreeInput.getText().toString().equalsIgnoreCase(""))
            return;
        if(latMinuteInput.getText().toString().equalsIgnoreCase(""))
            return;
        if(lonDegreeInput.getText().toString().equalsIgnoreCase(""))
            return;
        if(lonMinuteInput.getText().toString().equalsIgnoreCase(""))
            return;
        // The three branches negate each coordinate on its own sign. For example, latSign 1 with
        // lonSign 0 turns 12.5, 77.25 into -12.5, 77.25.
        if ((latSign==1) && (lonSign==1)) {
            lat *=-1;
            lon *=-1;
        }
        else if (lonSign==1) {
            lon *=-1;
        }
        else if (latSign==1) {
            lat *=-1;
        }
        // Each complete edit sends a new request. Replies are handled as they arrive, so the last
        // reply to come back decides the fields and location.
        fetchLocationFromLatLong(lat,lon);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
