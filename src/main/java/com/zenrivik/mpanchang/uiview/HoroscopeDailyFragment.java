/*
 * Fetches one day's horoscope for one zodiac sign from a web service with a Volley POST and shows
 * it in this fragment. onViewCreated sets up the views and sizes, then calls loadHoroscope; its
 * response listener parses the reply into a HoroGetSet, and showHoroscope renders it, using
 * getSignName for the sign header. The date is kept in the static selectedDate, and the current
 * sign index, 0 to 11, is kept in app.sessionCount. The arrow clicks, swipes and taps move that
 * index through nextDay and previousDay. Failures go to showRetryView or to an offline panel, and
 * an EventBus string event can start the load again.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.HoroscopeMainActivity;
import com.zenrivik.mpanchang.activity.RahukalamActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.DateListener;
import com.zenrivik.mpanchang.model.HoroGetSet;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is both the click handler for the arrows and the Rahu Kaal link, and the DateListener that
 * receives a picked date.
 */
public class HoroscopeDailyFragment extends Fragment implements View.OnClickListener, DateListener {


	/**
	 * Static, so the chosen date outlives this fragment and is shared by every instance. It is
	 * filled with today in onViewCreated only when still null.
	 */
	public static String selectedDate;
	Context context;
	ProgressDialog progressDialog;
	DisplayMetrics metrics;
	Button retryButton;
	ArrayList<HoroGetSet> horoscopes;
	ProgressBar progressBar;
	LinearLayout contentLayout, swipeLayout;
	EventBus eventBus = EventBus.getDefault();
	/**
	 * Sign index sent with the last request; loadHoroscope overwrites it on every call, and
	 * onDateSet reuses it.
	 */
	int zodiac;
	/**
	 * Holds whichever instance was constructed last, not necessarily the one on screen.
	 */
	static HoroscopeDailyFragment instance;
	Astromux app;
	TextView  rahuKaalText,colorHeadingText,
			numberHeadingText, waitText, sorryText;
	WebView webView;
	String description, luckyColor;
	public static int screenWidth, screenHeight;
	int zodiacIndex;
	ScrollView scrollView;
	private RelativeLayout netLayout, waitingLayout;
	/**
	 * Identity mapping, so zodiacOrder[i] equals i for every index 0 to 11 that nextDay and
	 * previousDay can reach.
	 */
	int zodiacOrder[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
	ImageView leftImage, signImage, rightImage;
	TextView signNameText, descriptionText, dateText, colorText, numberText;
	/**
	 * Counts consecutive TimeoutError callbacks; the error listener resets it to 0 only after the
	 * third one.
	 */
	int timeoutCount=0;
	HoroscopeMainActivity mainActivity;
	RequestQueue requestQueue;

	/**
	 * Publishes this object through the static instance field as soon as it is created.
	 */
	public HoroscopeDailyFragment() {
		instance = this;
	}

	public static HoroscopeDailyFragment getInstance() {
		return instance;
	}

	/**
	 * Unregisters from EventBus to match the register in onViewCreated, then stops the queue and
	 * clears it so a later load builds a new one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_daily_horoscope, container, false);
	}

	/**
	 * Converts .NET ticks (100 ns units since 0001-01-01) to a Date.
	 */
	public Date toDate(long datetime) {
		Date date;
		long ticksTo1970 = (((1970 - 1) * 365L) + ((1970 - 1) / 4)
				- ((1970 - 1) / 100) + ((1970 - 1) / 400)) * 86400L * 10000000L;
		long ticksPerMillisecond = 10000;
		date = new Date((datetime - ticksTo1970) / ticksPerMillisecond);

		return date;

	}

	/**
	 * Builds the date key without zero padding; for example month 3 and day 7 give "3-7-" followed
	 * by the year. The text compare therefore treats "3-7-..." and "03-07-..." as different dates.
	 * Picking the same string again does nothing; otherwise the stored sign in the zodiac field is
	 * reloaded for the new date.
	 */
	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		String selectedDatef = (monthOfYear) + "-" + (dayOfMonth) + "-"
				+ year;

		if (selectedDatef.equalsIgnoreCase(selectedDate))
			return;
		else
			selectedDate = selectedDatef;

		try {
			loadHoroscope(selectedDate, zodiac);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


	/**
	 * The host must be a HoroscopeMainActivity or the cast throws. This fragment registers itself
	 * as the activity's horoscopeData, and context set here is used by every later method.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		mainActivity=(HoroscopeMainActivity)context;
		mainActivity.horoscopeData=this;
	}


	/**
	 * Registration is guarded because onViewCreated can run again for the same instance, and a
	 * second register call would fail.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		app = (Astromux) context.getApplicationContext();
		AppUtils.lastMessage = "dailyhoroscope";
		if (!eventBus.isRegistered(this))
			eventBus.register(this);

		// Must run before the size calculations further down, because loadScreenMetrics fills the
		// static screenWidth and screenHeight that they read.
		progressDialog = new ProgressDialog(context);
		metrics = new DisplayMetrics();
		loadScreenMetrics();
		horoscopes = new ArrayList<HoroGetSet>();
		scrollView = view.findViewById(R.id.horo_daily_scroll);
		contentLayout = view.findViewById(R.id.dialy_horo_ll);
		swipeLayout = view.findViewById(R.id.cintainer_swipe_ll);
		netLayout = view.findViewById(R.id.net_layout);
		waitingLayout = view.findViewById(R.id.waiting_net);
		progressBar = view.findViewById(R.id.waitpro);
		waitText = view.findViewById(R.id.waittext);
		sorryText = view.findViewById(R.id.sorry);
		retryButton = view.findViewById(R.id.retry_net);
		netLayout.setVisibility(View.GONE);
		swipeLayout.setVisibility(View.GONE);

		leftImage = view.findViewById(R.id.img_left);
		signImage = view.findViewById(R.id.img_horo);
		rightImage = view.findViewById(R.id.img_right);
		signNameText = view.findViewById(R.id.tv_horo_rashiName);
		descriptionText = view.findViewById(R.id.tv_horo_text);
		dateText = view.findViewById(R.id.tv_horo_date);
		webView = view.findViewById(R.id.web_horo_dis);
		webView.setBackgroundColor(Color.TRANSPARENT);
		colorHeadingText = view.findViewById(R.id.tv_horo_color_heading);
		numberHeadingText = view.findViewById(R.id.tv_horo_no_heading);

		colorText = view.findViewById(R.id.tv_horo_color);
		numberText = view.findViewById(R.id.tv_horo_no);
		 rahuKaalText = view.findViewById(R.id.tv_rahu_kaal);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		rahuKaalText.setOnClickListener(this);


		LinearLayout belowLayout = view.findViewById(R.id.belowLL);

		// On the WebView a tap calls nextDay and an upward swipe calls previousDay; left and right
		// swipes only run the base listener.
		webView.setOnTouchListener(new OnSwipeTouchListener(context) {
			@Override
			public void onSwipeRight() {
				super.onSwipeRight();
			}

			@Override
			public void onSwipeLeft() {
				super.onSwipeLeft();
			}

			@Override
			public void onTap(){
				super.onTap();
				nextDay();
			}
			@Override
			public void onSwipeUp() {
				super.onSwipeUp();
				previousDay();
			}
		});

		// Below the content, a right swipe goes to the previous sign and a left swipe goes to the
		// next one.
		belowLayout.setOnTouchListener(new OnSwipeTouchListener(context) {
			@Override
			public void onSwipeRight() {
				super.onSwipeRight();
				previousDay();
			}

			@Override
			public void onSwipeLeft() {
				super.onSwipeLeft();
				nextDay();
			}

		});

		// Sets the default date as MM-dd-yyyy in the English locale so the month digits do not
		// depend on the device language. The toLocalizedPattern result is not used.
		if (selectedDate == null) {
			Date cdate = new Date();
			String dateFormat = "MM-dd-yyyy";
			SimpleDateFormat localDateFormat = new SimpleDateFormat(dateFormat,
					Locale.ENGLISH);
			localDateFormat.toLocalizedPattern();
			selectedDate = localDateFormat.format(cdate.getTime());
		}


		// The first load uses app.sessionCount as the sign, so the sign last shown in the app is
		// shown again. Offline, the waiting panel appears without a retry button; onEvent is the
		// path in this class that loads again.
		if (AppUtils.isNetworkConnected(context)) {
			contentLayout.setVisibility(View.VISIBLE);
			netLayout.setVisibility(View.GONE);
			try {
				loadHoroscope(selectedDate, app.sessionCount);
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		} else {
			contentLayout.setVisibility(View.GONE);
			netLayout.setVisibility(View.VISIBLE);
			waitingLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
		}


		// Upper block height is 18 percent of the screen; for example, a 1920 px tall screen gives
		// 1920*18/100 = 345 px.
		LinearLayout upperLayout = view.findViewById(R.id.uper_layout);
		LinearLayout.LayoutParams upperParams = (LinearLayout.LayoutParams) upperLayout.getLayoutParams();
		upperParams.height = (screenHeight * 18) / 100;
		upperLayout.setLayoutParams(upperParams);

		// The swipe strip spans the full width and a tenth of the height, which is 192 px on a
		// 1920 px screen.
		LinearLayout.LayoutParams swipeParams = new LinearLayout.LayoutParams((int) (screenWidth/1), (int) (screenHeight/10));
		belowLayout.setLayoutParams(swipeParams);

		// Each text size is a share of the screen height passed through fitTextSize with the
		// view's typeface. For example, 3.7 percent of 1920 px is 71.04 px for the sign name.
		signNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(signNameText.getTypeface(), (float) (screenHeight * 3.7 / 100)));
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(descriptionText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(dateText.getTypeface(), (float) (screenHeight * 3.2 / 100)));
		colorHeadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(colorHeadingText.getTypeface(), (float) (screenHeight * 3.4 / 100)));
		colorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(colorText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
		numberHeadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(numberHeadingText.getTypeface(), (float) (screenHeight * 3.4 / 100)));
		numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(numberText.getTypeface(), (float) (screenHeight * 3.1 / 100)));
		AppUtils.sendScreenView(context, context.getString(R.string.IDS_Horoscope_Daily_SCREEN));

	}

	/**
	 * Clears the previous result, shows the dialog and scrolls to the top before sending, so an
	 * old reading is not left on screen while the new one loads. The same selectedDate and zodiac
	 * are captured by the listeners for retries.
	 */
	private void loadHoroscope(final String selectedDate, final int zodiac) {
		horoscopes.clear();
		showProgress();
		int languageCode = Preferences.getInstance(context).getLanguageCode();

		try {
			scrollView.fullScroll(ScrollView.FOCUS_UP);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		// Recorded before the request goes out, so onDateSet and later retries reuse this sign
		// even if the response never arrives.
		this.zodiac = zodiac;
		JSONObject postParam = null;
		try {
			postParam = new JSONObject();
			// The service gets the date string with a midnight time appended, the sign index and
			// the user's language code.
			postParam.put("HoroscopeDate", selectedDate + " 00:00:00");
			postParam.put("Zodiac", zodiac);
			postParam.put("LanguageCode", languageCode);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			// On a JSON build failure the request is still sent, with a null body.
			postParam = null;
		}

		final JsonObjectRequest getTopicJson = new JsonObjectRequest(Request.Method.POST,
				AppConstants.serviceUrl + "GetDailyHoroscope", postParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						netLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						swipeLayout.setVisibility(View.VISIBLE);
						try {
							JSONObject jsonObject = response.getJSONObject("GetDailyHoroscopeResult");
							boolean wasErrorFlag = jsonObject.getBoolean("ISEX");
							if (!wasErrorFlag) {
								JSONObject jsonObject2 = jsonObject.getJSONObject("RV");
								// Values are stored under setters that do not match the key names;
								// for example, "Content" goes into sign, "LuckyColor" into mood
								// and "ZodiacSign" into index. showHoroscope reads them back
								// through those same getters. Any missing key throws
								// JSONException, which only hides the dialog.
								HoroGetSet HoroGetSet = new HoroGetSet();
								HoroGetSet.setDate(jsonObject2.getString("Classification"));
								HoroGetSet.setSign(jsonObject2.getString("Content"));
								HoroGetSet.setName(jsonObject2.getString("DC_Description"));
								HoroGetSet.setDetail(jsonObject2.getString("DC_Subject"));
								HoroGetSet.setTimestamp(jsonObject2.getLong("HoroscopeDateLong"));
								HoroGetSet.setLuckyColor(jsonObject2.getString("DC_title"));
								HoroGetSet.setLuckyNumber(jsonObject2.getString("ErrorMessage"));
								HoroGetSet.setHoroscopeDate(jsonObject2.getString("HoroscopeDate"));
								HoroGetSet.setMood(jsonObject2.getString("LuckyColor"));
								HoroGetSet.setLove(jsonObject2.getString("LuckyNumber"));
								HoroGetSet.setCareer(jsonObject2.getString("MetaDescription"));
								HoroGetSet.setHealth(jsonObject2.getString("MetaKeyWords"));
								HoroGetSet.setFinance(jsonObject2.getString("MetaTitle"));
								HoroGetSet.setTip(jsonObject2.getString("OG_Description"));
								HoroGetSet.setRemedy(jsonObject2.getString("OG_Image_Url"));
								HoroGetSet.setSummary(jsonObject2.getString("OG_Site_Name"));
								HoroGetSet.setNote(jsonObject2.getString("OG_Title"));
								HoroGetSet.setRahuKaal(jsonObject2.getString("RahuKaal"));
								HoroGetSet.setImageUrl(jsonObject2.getString("SecurityKey"));
								HoroGetSet.setCount(jsonObject2.getInt("TemplateId"));
								HoroGetSet.setIndex(jsonObject2.getInt("ZodiacSign"));
								horoscopes.add(HoroGetSet);
								showHoroscope();
							} else {
								hideProgress();
								netLayout.setVisibility(View.VISIBLE);
								waitingLayout.setVisibility(View.VISIBLE);
								contentLayout.setVisibility(View.GONE);
								retryButton.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
							hideProgress();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Handle error
				if (AppUtils.isNetworkConnected(context)) {

					if (error instanceof NoConnectionError) {
						showRetryView(selectedDate, zodiac);
					} else if (error instanceof NetworkError) {
						showRetryView(selectedDate, zodiac);
					} else if (error instanceof ServerError) {
						netLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						showRetryView(selectedDate, zodiac);
					} else if (error instanceof ParseError) {
						showRetryView(selectedDate, zodiac);
					} else if (error instanceof TimeoutError){
						// Example: the first and second timeouts raise the count to 1 and 2 and
						// send the request again. The third reaches 3, resets the count to 0 and
						// shows the retry view. Because the count is reset only here, timeouts
						// from separate loads add up.
						timeoutCount++;
						if(timeoutCount != 3){
							loadHoroscope(selectedDate, zodiac);
						}else{
							timeoutCount=0;
							showRetryView(selectedDate, zodiac);
						}
					} else {
						showRetryView(selectedDate, zodiac);
					}
				} else {
					hideProgress();
					netLayout.setVisibility(View.VISIBLE);
					waitingLayout.setVisibility(View.VISIBLE);
					sorryText.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
				}

			}
		}

		);
		// Gives each try 60 s, lets Volley itself retry 3 times, and uses a backoff multiplier of
		// 0 so the timeout stays at 60 s. The error listener therefore runs only after Volley's
		// own retries are used up.
		getTopicJson.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 0));
		// Add the request to the RequestQueue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(getTopicJson);
	}

	/**
	 * Reads only the first entry, the single item each load adds. It copies the returned sign
	 * index into app.sessionCount so navigation steps from the sign the server actually sent. An
	 * empty list leaves the views unchanged and the dialog open.
	 */
	public void showHoroscope() {
		if (horoscopes != null && horoscopes.size() > 0) {
			app.sessionCount = horoscopes.get(0).getIndex();
			signNameText.setText(getSignName(app.sessionCount));
			description = horoscopes.get(0).getSign();
			luckyColor = horoscopes.get(0).getSummary();
			// The timestamp is treated as .NET ticks, and the date is printed with the full month
			// name in the device's default locale.
			Date date = toDate(horoscopes.get(0).getTimestamp());
			String sDate = new SimpleDateFormat("dd-MMMM-yyyy").format(date);
			System.out.println(date);
			dateText.setText(sDate);

			colorText.setText(horoscopes.get(0).getMood());
			numberText.setText(horoscopes.get(0).getLove());
			// The WebView cache, history and old page are cleared on every render so each sign's
			// text starts on a blank page.
			WebSettings webSettings = webView.getSettings();
			webView.getSettings().setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setSaveFormData(false);
			webView.clearHistory();
			webView.clearView();
			webView.clearCache(true);

			// The description is the argument to %s, not part of the format string, so a percent
			// sign inside it is printed as it is.
			String summary = "<html><body\">"
					+ description + "</body></Html>";
			webView.loadDataWithBaseURL(null, String.format(" %s ", summary),
					"text/html", "utf-8", null);

		
			// Built as HTML, with a bold black label and a red underlined link text, and rendered
			// through Html.fromHtml.
			String rahuKaltm ="<font color=#000000><b>" + context.getString(R.string.IDS_also_check) + ": </b></font>"+ "<font color=#b72a2a><u>" +context.getString(R.string.IDS_Menu_Rahu_Kaal)+ "</u></font>";
			rahuKaalText.setText(Html.fromHtml(rahuKaltm));

			colorHeadingText.setText(context.getString(R.string.IDS_lucky_color));
			numberHeadingText.setText(context.getString(R.string.IDS_lucky_number));
			leftImage.setImageResource(R.drawable.left);
			rightImage.setImageResource(R.drawable.right);
			hideProgress();
		}

	}

	/**
	 * Initiate progress
	 */
	public void showProgress() {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setCancelable(false);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.please_wait));
			if (!((Activity) context).isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Dismiss progress
	 */
	public void hideProgress() {
		try {
			if (progressDialog != null)
				progressDialog.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Besides returning the sign name, it sets the description line, the sign image and the name
	 * colour for indexes 0 to 11. Any other index returns an empty string and leaves those views
	 * as they were.
	 */
	public String getSignName(int zodiac) {
		String zodiacName = "";
		switch (zodiac) {
			case 0:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_38) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_38);
				signImage.setImageResource(R.drawable.aries);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_aries));
				break;
			case 1:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_39)+" " + context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_39);
				signImage.setImageResource(R.drawable.taurus);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_taurus));
				break;
			case 2:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_40) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_40);
				signImage.setImageResource(R.drawable.gemini);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_gemini));
				break;
			case 3:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_41) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_41);
				signImage.setImageResource(R.drawable.cancer);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_cancer));
				break;
			case 4:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_42) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_42);
				signImage.setImageResource(R.drawable.leo);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_leo));
				break;
			case 5:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_43) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_43);
				signImage.setImageResource(R.drawable.virgo);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_virgo));
				break;
			case 6:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_44)+ " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_44);
				signImage.setImageResource(R.drawable.libra);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_libra));
				break;
			case 7:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_45) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_45);
				signImage.setImageResource(R.drawable.scorpio);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_scorpio));
				break;
			case 8:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_46) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_46);
				signImage.setImageResource(R.drawable.sagittarius);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_sagittarius));
				break;
			case 9:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_47)+ " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_47);
				signImage.setImageResource(R.drawable.capricorn);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_capricorn));
				break;
			case 10:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_48) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_48);
				signImage.setImageResource(R.drawable.aquarius);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_aquarius));
				break;
			case 11:
				descriptionText.setText(context.getString(R.string.IDS_Menu_newhome_49) + " " +context.getString(R.string.IDS_Menu_newhome_16));
				zodiacName = context.getString(R.string.IDS_Menu_newhome_49);
				signImage.setImageResource(R.drawable.pisces);
				signNameText.setTextColor(context.getResources().getColor(R.color.horo_pisces));
				break;
		}

		return zodiacName;
	}

	/**
	 * Moves to the next zodiac sign, not the next date, wrapping 11 to 0. For example, index 4
	 * becomes 5. An index outside 0 to 11 does nothing, and offline the index stays unchanged.
	 */
	private void nextDay() {
		if (app.sessionCount > 11 || app.sessionCount < 0) {
			return;
		}

		if (app.sessionCount == 11) {

			if (AppUtils.isNetworkConnected(context)) {
				contentLayout.setVisibility(View.VISIBLE);
				netLayout.setVisibility(View.GONE);
				// The index is changed before the request, so a failed load still leaves
				// app.sessionCount on the new sign.
				app.sessionCount = 0;
				zodiacIndex = zodiacOrder[app.sessionCount];
				zodiac = zodiacIndex;
				try {
					loadHoroscope(selectedDate, zodiacIndex);
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			} else {
				contentLayout.setVisibility(View.GONE);
				netLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				waitText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				sorryText.setVisibility(View.VISIBLE);
			}

		} else {

			if (AppUtils.isNetworkConnected(context)) {
				contentLayout.setVisibility(View.VISIBLE);
				netLayout.setVisibility(View.GONE);
				app.sessionCount++;
				zodiacIndex = zodiacOrder[app.sessionCount];
				zodiac = zodiacIndex;
				try {
					loadHoroscope(selectedDate, zodiacIndex);
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			} else {
				contentLayout.setVisibility(View.GONE);
				netLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				waitText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				sorryText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Mirrors nextDay in the other direction: index 0 goes to 11, and for example 5 goes to 4,
	 * with the same range guard and offline handling.
	 */
	private void previousDay() {
		if (app.sessionCount > 11 || app.sessionCount < 0) {
			return;
		}
		if (app.sessionCount == 0) {

			if (AppUtils.isNetworkConnected(context)) {
				contentLayout.setVisibility(View.VISIBLE);
				netLayout.setVisibility(View.GONE);
				// wrap around from the first sign to the last one
				app.sessionCount = 11;
				zodiacIndex = zodiacOrder[app.sessionCount];
				zodiac = zodiacIndex;
				try {
					loadHoroscope(selectedDate, zodiacIndex);
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			} else {
				contentLayout.setVisibility(View.GONE);
				netLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				waitText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				sorryText.setVisibility(View.VISIBLE);
			}

		} else {

			if (AppUtils.isNetworkConnected(context)) {
				contentLayout.setVisibility(View.VISIBLE);
				netLayout.setVisibility(View.GONE);
				app.sessionCount--;
				zodiacIndex = zodiacOrder[app.sessionCount];
				zodiac = zodiacIndex;
				try {
					loadHoroscope(selectedDate, zodiacIndex);
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			} else {
				contentLayout.setVisibility(View.GONE);
				netLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				waitText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				sorryText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes the display size into static fields, so every instance reads the sizes of the last
	 * measurement.
	 */
	public void loadScreenMetrics() {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	/**
	 * Hides the dialog and shows only the retry button. Its listener is replaced on every call, so
	 * a click retries the date and sign of the latest failed request. Offline, a click only shows
	 * a toast.
	 */
	private void showRetryView(final String selectedDate, final int zodiac) {
		hideProgress();
		netLayout.setVisibility(View.VISIBLE);
		waitingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AppUtils.isNetworkConnected(context)) {
					showProgress();
					netLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					loadHoroscope(selectedDate, zodiac);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Before opening Rahu Kaal it reapplies the app language so the new activity uses it, then
	 * plays a slide animation and logs an analytics event.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.img_left:
				previousDay();
				break;

			case R.id.img_right:
				nextDay();
				break;

			case R.id.tv_rahu_kaal:
				AppUtils.applyLanguage(context);
				startActivity(new Intent(context, RahukalamActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_from_right,
						R.anim.slide_to_left);
				AppUtils.sendEvent(context, "Horoscope Result Daily", "Rahu Kaal");
				break;


		}

	}
	/**
	 * Receives every String posted on the default EventBus while registered, from onViewCreated
	 * until onDestroy. It reloads only for the "dailyhoroscope" message, which is also stored in
	 * AppUtils.lastMessage. Offline it ignores the message.
	 */
	@Subscribe
	public void onEvent(String msg) {
		if (msg.equalsIgnoreCase("dailyhoroscope")) {
			if (AppUtils.isNetworkConnected(context)) {
				netLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				try {
					loadHoroscope(selectedDate, app.sessionCount);
					try {
						scrollView.scrollTo(0, scrollView.getTop());
					} catch (Exception ex) {
						ThrowableExtension.printStackTrace(ex);
					}
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Reapplies the chosen language each time the fragment returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.applyLanguage(getActivity());

	}

}
