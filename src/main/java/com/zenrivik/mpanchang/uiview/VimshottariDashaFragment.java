/*
 * Shows Vimshottari dasha periods for the host DashaActivity, fetched as JSON through Volley and
 * explored one level at a time. loadDasha posts the request and turns the returned end times into
 * a PanchangDetails whose events name each period by one of nine planet strings, taken in
 * rotation. It shows them through a DashaAdapter that reports taps to onIndexChanged. A tap works
 * out the tapped path, its lord indices and its start in ticks, and stores them in fields. It then
 * calls loadSubDasha, which pushes each fetched level onto the static dashaStack and sets
 * currentDasha; the level-up button pops that stack. Timeouts, the retry buttons and EventBus
 * string messages send the last request again from those stored fields, while eventLocked and
 * fullDashaLoading keep loads from repeating.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.DashaActivity;
import com.zenrivik.mpanchang.adapter.DashaAdapter;
import com.zenrivik.mpanchang.listener.IndexListener;
import com.zenrivik.mpanchang.model.AppPreferences;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.model.panchang.NamedValue;
import com.zenrivik.mpanchang.model.panchang.PanchangDetails;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as adapterListener to every DashaAdapter, so list taps come back to onIndexChanged
 * and depth queries come back to getIndex.
 */
public class VimshottariDashaFragment extends Fragment implements View.OnClickListener, IndexListener {

	/**
	 * Static, so the reference is shared by all instances; every onViewCreated assigns it again.
	 */
	static ListView dashaList;
	/**
	 * -1 until a top-level load succeeds, which sets it to 0.
	 */
	public static int dashaDepth = -1;

	/**
	 * Static stack of loaded levels, created once in onAttach and cleared in each onViewCreated;
	 * the loaders push onto it and onClick pops from it.
	 */
	public static Stack<PanchangDetails> dashaStack;
	Context context;
	DashaActivity activity;
	ProgressDialog progressDialog;
	private RelativeLayout netLayout,waitingNetLayout;
	ScrollView dashaScroll;
	Button retryButton,levelUpButton;
	ProgressBar waitProgress;
	TextView waitText,sorryText;
	EventBus eventBus=EventBus.getDefault();
	IndexListener adapterListener=this;
	ArrayList<String> planetNames;
	/**
	 * Counts TimeoutError callbacks in a row and is shared by both loaders; it goes back to 0 on
	 * any reply that reaches parsing and after the third timeout.
	 */
	int retryCount=0;
	TextView planetNameText,dayDiffText,balanceText;
	/**
	 * Set in loadDasha and cleared only on the error and offline paths; after a successful load it
	 * stays true, so a later A message does not reload the top level.
	 */
	private boolean fullDashaLoading;
	private boolean eventLocked;
	/**
	 * The level whose events the list is showing; each push and each level-up replaces it.
	 */
	public static PanchangDetails currentDasha;
	/**
	 * Asks for the periods inside one tapped period: Lords carries the index of each name in
	 * currentPath, StartTime carries the parent's start in .NET ticks, and the reply's RV array
	 * holds one end time per sub-period. Names rotate from lordIndex, so lordIndex 7 labels the
	 * entries 7, 8, 0, 1 and so on, each prefixed with currentPath and a dash.
	 */
	private void loadSubDasha(final String currentPath, final ArrayList<String> lordIndexes, final long startTime, final int lordIndex) {
		levelUpButton.setVisibility(View.VISIBLE);
		showProgress();
		netLayout.setVisibility(View.GONE);
		dashaScroll.setVisibility(View.VISIBLE);
		/*ke,ve,su,mo,ma,ra,ju,sa,me */
		final String[] planetIndexes={context.getString(R.string.IDS_ke),context.getString(R.string.IDS_ve),context.getString(R.string.IDS_Su),
				context.getString(R.string.IDS_mo),context.getString(R.string.IDS_ma),context.getString(R.string.IDS_ra),
				context.getString(R.string.IDS_ju),context.getString(R.string.IDS_sa),context.getString(R.string.IDS_me)
				};
		// If building the body throws, this stays null and the request goes out without a body.
		JSONObject reqParams= null;
		try {
			AppPreferences preferences=AppPreferences.getInstance();
			JSONObject rootJsonObject=new JSONObject();
			// GeoId takes the calendar type preference; Lords becomes a JSON array of index
			// strings such as ["0","2"].
			rootJsonObject.put("GeoId",preferences.getCalendarType());
			JSONArray jsonArray=new JSONArray(lordIndexes);
			rootJsonObject.put("Lords",jsonArray);
			rootJsonObject.put("StartTime",startTime);
			String rootJsonString=rootJsonObject.toString();
			reqParams = new JSONObject(rootJsonString);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				AppConstants.serviceUrl + "GetVimshottariSubDasha",
				reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("M/d/yyyy");
						try {
							retryCount = 0;
							JSONObject vimshottariDashaResult = response.getJSONObject("GetVimshottariSubDashaResult");
							PanchangDetails currentYoginiDasha=new PanchangDetails();
							// The level is pushed and made current before its fields are read, so
							// a reply that fails to parse after this point still leaves a partly
							// filled level on the stack.
							dashaStack.push(currentYoginiDasha);
							currentDasha=currentYoginiDasha;
							currentYoginiDasha.setTithiNumber(vimshottariDashaResult.getInt("EC"));
							currentYoginiDasha.setKshaya(vimshottariDashaResult.getBoolean("ISEX"));
							// the level starts where its parent period starts; its first entry is drilled from here
							currentYoginiDasha.setTimestamp(startTime);
							int yogaNumb=lordIndex;
							JSONArray rvNode = vimshottariDashaResult.getJSONArray("RV");
							ArrayList<NamedValue> vimDashaEvents = new ArrayList<NamedValue>();
							currentYoginiDasha.setEvents(vimDashaEvents);
							ArrayList<Long> timeValues=new ArrayList<Long>();
							currentYoginiDasha.setTimes(timeValues);
							// times keeps the raw end ticks, so onIndexChanged can use entry i-1's
							// end as entry i's start; events hold the M/d/yyyy date shown in the
							// list.
							for (int u = 0; u < rvNode.length(); u++) {
								long ticks = rvNode.getLong(u);
								timeValues.add(ticks);
								Date endDate=ticksToDate(ticks);
								String endDateStr=simpleDateFormat.format(endDate);
								NamedValue subDashaItem = new NamedValue();
								subDashaItem.setValue(endDateStr);
								subDashaItem.setName(currentPath+"-"+planetIndexes[yogaNumb]);
								vimDashaEvents.add(subDashaItem);

								// The name index wraps back to 0 after 8, which keeps it inside
								// the nine-entry planetIndexes array.
								if(yogaNumb==8){
									yogaNumb=0;
								}else{
									yogaNumb++;
								}

							}
							// Puts a fresh DashaAdapter over currentDasha's events.
							refreshAdapter();
							hideProgress();
						} catch (Exception e) {
							hideProgress();
							ThrowableExtension.printStackTrace(e);
							e.getMessage();

						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// When online, a connection or network error goes straight to the retry
						// screen. A ServerError changes visibility but still reaches
						// showNetworkRetry below. A ParseError calls showNetworkRetry here and
						// again below. A timeout sends the request again twice; the third timeout
						// in a row resets the count and shows the retry screen.
						if (AppUtils.isNetworkConnected(context)) {
							if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
								if (error instanceof ServerError) {
									netLayout.setVisibility(View.GONE);
									dashaScroll.setVisibility(View.VISIBLE);
								} else {
									if (error instanceof ParseError) {
										showNetworkRetry();
									}
									if (error instanceof TimeoutError) {
										retryCount = retryCount + 1;
										if (retryCount != 3) {
											// Sends again using the fields stored by
											// onIndexChanged, not this call's parameters.
											loadSubDasha(VimshottariDashaFragment.this.currentPath,VimshottariDashaFragment.this.lordIndexes,
													VimshottariDashaFragment.this.startTime,VimshottariDashaFragment.this.lordIndex);
											return;
										}
										retryCount = 0;
									}
								}
							}
							showNetworkRetry();
						} else {
							eventLocked = false;
							hideProgress();
							netLayout.setVisibility(View.VISIBLE);
							waitingNetLayout.setVisibility(View.VISIBLE);
							retryButton.setVisibility(View.GONE);
							sorryText.setVisibility(View.VISIBLE);
							dashaScroll.setVisibility(View.GONE);
						}
					}
				}
				);


		// With DefaultRetryPolicy(60000, 3, 0), Volley itself retries up to three times before a
		// TimeoutError reaches the listener; a backoff multiplier of 0 keeps each try at 60 s.
		int socketTimeout = 60000;
		DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 0);
		jsObjRequest.setRetryPolicy(policy);
		getRequestQueue().add(jsObjRequest);
	}

	/**
	 * Fetches the top level. The request body is the language preference parsed as JSON. The
	 * reply's RV gives Start, the index of the first planet name, StartTime in ticks, and EndTimes
	 * with one entry per period. On success it shows the level, sets dashaDepth to 0 and then
	 * starts the host activity's yogini load, so that load follows only a successful parse.
	 */
	private void loadDasha() {
		showProgress();
		fullDashaLoading=true;
		final String[] planetIndexes={context.getString(R.string.IDS_ke),context.getString(R.string.IDS_ve),context.getString(R.string.IDS_Su),
				context.getString(R.string.IDS_mo),context.getString(R.string.IDS_ma),context.getString(R.string.IDS_ra),
				context.getString(R.string.IDS_ju),context.getString(R.string.IDS_sa),context.getString(R.string.IDS_me)
		};
		JSONObject reqParams= null;
		try {
			AppPreferences preferences=AppPreferences.getInstance();
			String strParams=preferences.getLanguage();
			// A preference string that is not JSON leaves reqParams null.
			reqParams = new JSONObject(strParams);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				AppConstants.serviceUrl + "GetVimshottariDasha",
				reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						SimpleDateFormat simpleDateFormat=new SimpleDateFormat("M/d/yyyy");
						try {
							retryCount = 0;
							JSONObject vimshottariDashaResult = response.getJSONObject("GetVimshottariDashaResult");
							PanchangDetails currentYoginiDasha=new PanchangDetails();
							dashaStack.push(currentYoginiDasha);
							currentDasha=currentYoginiDasha;
							currentYoginiDasha.setTithiNumber(vimshottariDashaResult.getInt("EC"));
							currentYoginiDasha.setKshaya(vimshottariDashaResult.getBoolean("ISEX"));
							JSONObject rvNode=vimshottariDashaResult.getJSONObject("RV");
							// Start must be between 0 and 8, because it indexes the nine planet
							// names directly.
							int yogaNumb=rvNode.getInt("Start");
							currentYoginiDasha.setYogaNumber(yogaNumb);
							currentYoginiDasha.setTimestamp(rvNode.getLong("StartTime"));
							JSONArray endTimesNode=rvNode.getJSONArray("EndTimes");
							ArrayList<NamedValue> vimDashaEvents = new ArrayList<NamedValue>();
							currentYoginiDasha.setEvents(vimDashaEvents);
							ArrayList<Long> timeValues=new ArrayList<Long>();
							currentYoginiDasha.setTimes(timeValues);
							for (int u = 0; u < endTimesNode.length(); u++) {
								// Only the first entry also fills the header: its planet name goes
								// to moon sign and, when a birth date is cached, the time from
								// birth to its end goes to weekday name; showDasha reads both.
								if (u == 0) {
									long ticks = endTimesNode.getLong(u);
									timeValues.add(ticks);
									Date endDate=ticksToDate(ticks);
									String endDateStr=simpleDateFormat.format(endDate);
									Date nowDate=new Date();
									AstroCacheUtil cacheUtil = AstroCacheUtil.getInstance();
									if (cacheUtil.getBirthDate() != null) {
										// The cached birth date is turned into text and parsed as
										// dd-MM-yyyy in UTC; text in any other form throws, the
										// outer catch swallows it, and the list is never shown.
										String strDate  = String.valueOf(cacheUtil.getBirthDate());
										SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
										df.setTimeZone(TimeZone.getTimeZone("UTC"));
										Date x = df.parse(strDate);
										// milliseconds since 1970 to .NET ticks
										long ticksz = 10000L * ( x.getTime() + 62135596800000L );
										// Going through ticks gives the birth date the same day
										// truncation as the end dates; for example, getTime() 0
										// gives 621355968000000000 ticks, which comes back as 1
										// January 1970.
										Date origDate=ticksToDate(ticksz);
										String dateDiff=formatDuration(origDate,endDate);
										currentYoginiDasha.setWeekdayName(dateDiff);

									}
									formatDuration(nowDate,endDate);

									currentYoginiDasha.setMoonSign(planetIndexes[yogaNumb]);
									NamedValue entryName = new NamedValue();
									entryName.setValue(endDateStr);
									entryName.setName(planetIndexes[yogaNumb]);
									vimDashaEvents.add(entryName);

									// After index 8 the name index returns to 0, so Start 7 with
									// five periods names them 7, 8, 0, 1, 2.
									if(yogaNumb==8){
										yogaNumb=0;
									}else{
										yogaNumb++;
									}
								} else {
									long ticks = endTimesNode.getLong(u);
									timeValues.add(ticks);
									Date endDate=ticksToDate(ticks);
									String endDateStr=simpleDateFormat.format(endDate);

									NamedValue entryName = new NamedValue();

									entryName.setName(planetIndexes[yogaNumb]);

									entryName.setValue(endDateStr);
									vimDashaEvents.add(entryName);

									if(yogaNumb==8){
										yogaNumb=0;
									}else{
										yogaNumb++;
									}

								}

							}
							showDasha();
							dashaDepth=0;
							activity.yoginiFragment.loadYoginiDasha();
						} catch (Exception e) {
							hideProgress();
							ThrowableExtension.printStackTrace(e);
							e.getMessage();

						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Branches the same way as loadSubDasha's error listener, but the retry
						// screen here is showErrorState, which reloads the top level and clears
						// fullDashaLoading.
						if (AppUtils.isNetworkConnected(context)) {
							if (!(error instanceof NoConnectionError) && !(error instanceof NetworkError)) {
								if (error instanceof ServerError) {
									netLayout.setVisibility(View.GONE);
									dashaScroll.setVisibility(View.VISIBLE);
								} else {
									if (error instanceof ParseError) {
										showErrorState();
									}
									if (error instanceof TimeoutError) {
										retryCount = retryCount + 1;
										if (retryCount != 3) {
											// The repeated call sets fullDashaLoading again and
											// shows the dialog again.
											loadDasha();
											return;
										}
										retryCount = 0;
									}
								}
							}
							showErrorState();
						} else {
							fullDashaLoading=false;
							eventLocked = false;
							hideProgress();
							netLayout.setVisibility(View.VISIBLE);
							waitingNetLayout.setVisibility(View.VISIBLE);
							retryButton.setVisibility(View.GONE);
							sorryText.setVisibility(View.VISIBLE);
							dashaScroll.setVisibility(View.GONE);
						}
					}
				}
				);


		int socketTimeout = 60000;
		DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 0);
		jsObjRequest.setRetryPolicy(policy);
		getRequestQueue().add(jsObjRequest);
	}

	/**
	 * Created on first use from the application context; onDestroy stops it and sets it to null,
	 * so the next call builds a new queue.
	 */
	private RequestQueue requestQueue;

	private RequestQueue getRequestQueue(){
		if(requestQueue==null){
			requestQueue=Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Retry screen for the top level. It clears both flags so messages and new loads can run
	 * again, and its button reloads only when the network is up; otherwise it shows a toast.
	 */
	private void showErrorState(){
		fullDashaLoading=false;
		eventLocked = false;
		hideProgress();
		netLayout.setVisibility(View.VISIBLE);
		waitingNetLayout.setVisibility(View.GONE);
		dashaScroll.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isNetworkConnected(context)){
					showProgress();
					netLayout.setVisibility(View.GONE);
					dashaScroll.setVisibility(View.VISIBLE);
					loadDasha();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration happens in onViewCreated but is undone only here; stopping the queue ends
		// its dispatcher threads.
		eventBus.unregister(this);
		if(requestQueue!=null){
			requestQueue.stop();
			requestQueue=null;
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.vimshottaridasha_fragment_layout,container,false);
		return view;
	}



	/**
	 * Describes the span from startDate to endDate using Joda's Period. Years and months get the
	 * suffixes " year " or "Y " and " month " or "M ", zero fields are left out, and weeks are
	 * folded into days, so 2 years, 1 month, 2 weeks and 3 days gives "2Y 1 month 17D ". Hours are
	 * ignored, and a span with no years, months or days returns "0 days".
	 */
	public String formatDuration(Date startDate, Date endDate) {
			DateTime start = new DateTime(startDate);
			DateTime end = new DateTime(endDate);
			Period p = new Period(start, end);
			PeriodFormatter formatter = new PeriodFormatterBuilder()
					.appendYears().appendSuffix(" year ", "Y ")
					.appendMonths().appendSuffix(" month ", "M ")
					.printZeroNever().toFormatter();
			String elapsedMonths = formatter.print(p);
			int days = p.getDays() + (p.getWeeks() * 7);
			if (days > 0) {
				elapsedMonths += days + (days == 1 ? " day " : "D ");
			}
		if (p.getYears() == 0 && p.getMonths() == 0 && days==0){
			elapsedMonths="0 days";
		}
		return elapsedMonths;
	}


	// Converts .NET ticks to a date, cut to the day in UTC
	public Date ticksToDate(long netTicks) {

		// 621355968000000000 is the number of ticks from 1 January of year 1 to 1970; dividing by
		// 10000 turns 100 ns ticks into milliseconds.
		long millis = (netTicks - 621355968000000000L) / 10000L;
		SimpleDateFormat inputDf = new SimpleDateFormat("MM/dd/yyyy");
		inputDf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Formatting as MM/dd/yyyy in UTC drops the time of day; the deprecated Date(String) then
		// reads that text in the default time zone, giving local midnight of the UTC day.
		String utcTime = inputDf.format(new Date(millis));
		return new Date(utcTime);

	}


	/**
	 * The adapter calls this with the tapped row. It stores the drill target in the fields below,
	 * which loadSubDasha's timeout path, the retry button and message B all reuse.
	 */
	@Override
	public void onIndexChanged(int index) {
		AppUtils.lastMessage="vimashodashafragmentB";
		PanchangDetails selDash = currentDasha;

		// The shown level is normally already on the stack, pushed by the loader that built it.
		if (!dashaStack.contains(selDash)) {
			dashaStack.push(currentDasha);
		}
		NamedValue firstItem=selDash.getEvents().get(index);
		currentPath=firstItem.getName();
		final String itemName = currentPath;
		final int itemEndTime = index;
		String pNameRaw=itemName;
		// The lord is read from the last two characters, which match the final path segment only
		// when planet names are two characters long; a name not found gives index 0.
		if(pNameRaw.length()>2){
			pNameRaw=pNameRaw.substring(pNameRaw.length()-2);
		}

		lordIndex=planetIndex(pNameRaw);

		// Entry 0 starts where its level starts, and entry i starts at entry i-1's end; for
		// example, index 3 uses times.get(2).
		if(itemEndTime==0){

			startTime=selDash.getTimestamp();
		}else{
			startTime=selDash.getTimes().get(itemEndTime - 1);
		}

		lordIndexes=new ArrayList<String>();
		// Each dash-separated name becomes its index as a string, so a path made of the first and
		// third names gives ["0","2"].
		String[] itemSplits=itemName.split("-");
		for(int i=0;i<itemSplits.length;i++){
			lordIndexes.add(""+planetIndex(itemSplits[i]));
		}


		loadSubDasha(currentPath,lordIndexes,startTime,lordIndex);

	}

	/**
	 * The last drill target, shared with onEvent and showNetworkRetry; these fields are empty
	 * until the first tap.
	 */
	String currentPath;
	ArrayList<String> lordIndexes;
	Long startTime;
	int lordIndex;
	/**
	 * The host must be a DashaActivity, because of the cast here and the yogini call in loadDasha;
	 * the static stack is created only when it is null, so later instances share it.
	 */
	@Override
	public void onAttach(Context context) {

		this.context=context;
		this.activity=(DashaActivity)context;
		if(dashaStack==null){
			dashaStack =new Stack<PanchangDetails>();
		}

		super.onAttach(context);

	}

	/**
	 * Binds the views, resets the shared stack and currentDasha, and then loads at once when
	 * online or shows the waiting layout when offline.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppUtils.lastMessage="vimashodashafragmentA";
		progressDialog=new ProgressDialog(context);
		// The check is needed because a fragment's view can be created again while it is still
		// registered, and registration lasts until onDestroy.
		if(!eventBus.isRegistered(this)){
			eventBus.register(this);
		}
		dashaScroll=(ScrollView)view.findViewById(R.id.vimsho_scroll);
		netLayout=(RelativeLayout)view.findViewById(R.id.net_layout);
		waitingNetLayout=(RelativeLayout)view.findViewById(R.id.waiting_net);
		waitProgress=(ProgressBar)view.findViewById(R.id.waitpro);
		waitText=(TextView)view.findViewById(R.id.waittext);
		sorryText=(TextView)view.findViewById(R.id.sorry);
		retryButton=(Button)view.findViewById(R.id.retry_net);
		netLayout.setVisibility(View.GONE);
		dashaList=(ListView)view.findViewById(R.id.list_vims_dasha);
		planetNameText=(TextView)view.findViewById(R.id.palnet_name_vs_dasha);
		dayDiffText=(TextView)view.findViewById(R.id.day_diff_vs_dasha);
		levelUpButton=(Button)view.findViewById(R.id.level_up_btn);
		levelUpButton.setVisibility(View.GONE);
		balanceText=(TextView)view.findViewById(R.id.blance_vs_dasha);
		levelUpButton.setOnClickListener(this);

		if (dashaStack!=null){
			dashaStack.clear();
			currentDasha=null;
		}
		initPlanetNames();
		// The old adapter is read before loadDasha; Volley delivers the reply later on the main
		// thread, so the clear below runs before showDasha puts in a new adapter.
		ArrayAdapter arrayAdapter=(ArrayAdapter)dashaList.getAdapter();

		if (AppUtils.isNetworkConnected(context)) {
			netLayout.setVisibility(View.GONE);
			dashaScroll.setVisibility(View.VISIBLE);
			loadDasha();
		} else {
			dashaScroll.setVisibility(View.GONE);
			netLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			waitProgress.setVisibility(View.VISIBLE);
			waitText.setVisibility(View.VISIBLE);
			sorryText.setVisibility(View.VISIBLE);
		}

		if (arrayAdapter!=null){
			arrayAdapter.clear();
			arrayAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Reuses one spinner that cannot be cancelled by the user; it is not shown while the activity
	 * is finishing, and any exception is only logged.
	 */
	public void showProgress() {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context
					.getString(R.string.please_wait));
			if (!((Activity) context).isFinishing()) {
				progressDialog.show();
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Any exception from cancel is ignored.
	 */
	public void hideProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the level-up button. When PanchangDetails.hasAdhik is set, one extra entry is popped
	 * first and the flag is cleared. With one level left, that level is peeked rather than popped
	 * and the button is hidden; otherwise the top entry is popped and its events are shown.
	 */
	@Override
	public void onClick(View v) {
		if(dashaStack!=null && dashaStack.size()>0){
			PanchangDetails currentItemC=null;
			if(PanchangDetails.hasAdhik){
				PanchangDetails.hasAdhik=false;
				dashaStack.pop();
			}
			try{

				if(dashaStack.size()==1){
					currentItemC=dashaStack.peek();
					currentDasha=currentItemC;
					levelUpButton.setVisibility(View.GONE);
				}else{
					currentItemC=dashaStack.pop();
					currentDasha=currentItemC;
				}
				DashaAdapter adapter=new DashaAdapter(context,currentItemC.getEvents(),adapterListener);
				dashaList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}catch(Exception e){

						ThrowableExtension.printStackTrace(e);
			}

		}
	}

	/**
	 * Receives EventBus string messages. A runs the top-level load again unless one is flagged as
	 * running, and B sends the last sub-level request again. Both act only when online, but the
	 * lock is set even when offline.
	 */
	@Subscribe
	public void onEvent(String message){
		if(!eventLocked) {
			// While locked, every incoming message is ignored. The lock is cleared only by the
			// error screens, the offline branches and onResume().
			eventLocked = true;
			if (message.equalsIgnoreCase("vimashodashafragmentA")) {
				if (AppUtils.isNetworkConnected(context)) {
					netLayout.setVisibility(View.GONE);
					dashaScroll.setVisibility(View.VISIBLE);
					if (!fullDashaLoading) {
						loadDasha();
					}
				}
			} else if (message.equalsIgnoreCase("vimashodashafragmentB")) {
				if (AppUtils.isNetworkConnected(context)) {
					netLayout.setVisibility(View.GONE);
					dashaScroll.setVisibility(View.VISIBLE);
					loadSubDasha(currentPath,lordIndexes,startTime,lordIndex);
				}
			}
		}
	}

	/**
	 * Fills the header from the first entry's fields set in loadDasha, the planet name and the
	 * time from birth; the balance label gets only its caption.
	 */
	private void showDasha(){
		netLayout.setVisibility(View.GONE);
		dashaScroll.setVisibility(View.VISIBLE);
		PanchangDetails currentItemC=currentDasha;
		planetNameText.setText(currentItemC.getMoonSign());
		dayDiffText.setText(currentItemC.getWeekdayName());
		balanceText.setText(context.getString(R.string.balance_of_dasha_txt)+" : ");
		DashaAdapter adapter=new DashaAdapter(context,currentItemC.getEvents(),adapterListener);
		dashaList.setAdapter(adapter);
		hideProgress();
	}

    /**
     * Unlike showDasha, it leaves the header texts and the dialog alone.
     */
    private void refreshAdapter(){
        PanchangDetails currentItemC=currentDasha;

        DashaAdapter adapter=new DashaAdapter(context,currentItemC.getEvents(),adapterListener);
        dashaList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


	/**
	 * Holds the same nine strings in the same order as the loaders' planetIndexes arrays, so an
	 * index from findPlanetIndex names the same planet in both.
	 */
	private void initPlanetNames(){
		planetNames=new ArrayList<String>();
		planetNames.add(context.getString(R.string.IDS_ke));
		planetNames.add(context.getString(R.string.IDS_ve));
		planetNames.add(context.getString(R.string.IDS_Su));
		planetNames.add(context.getString(R.string.IDS_mo));
		planetNames.add(context.getString(R.string.IDS_ma));
		planetNames.add(context.getString(R.string.IDS_ra));
		planetNames.add(context.getString(R.string.IDS_ju));
		planetNames.add(context.getString(R.string.IDS_sa));
		planetNames.add(context.getString(R.string.IDS_me));
	}

	/**
	 * Retry screen for sub-levels. Unlike showErrorState it leaves fullDashaLoading untouched, and
	 * its button sends the stored drill target again.
	 */
	private void showNetworkRetry(){
		eventLocked=false;
		hideProgress();
		netLayout.setVisibility(View.VISIBLE);
		waitingNetLayout.setVisibility(View.GONE);
		dashaScroll.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isNetworkConnected(context)){
					showProgress();
					netLayout.setVisibility(View.GONE);
					dashaScroll.setVisibility(View.VISIBLE);
					loadSubDasha(currentPath,lordIndexes,startTime,lordIndex);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.internet_con_toast_msg), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Builds the name list on demand when it is missing or empty.
	 */
	private int planetIndex(String pIndex){
		if (planetNames==null || planetNames.size()<=0){
			initPlanetNames();
		}

		return findPlanetIndex(pIndex);

	}

	/**
	 * Returns 0 both for the first name and for any unknown name.
	 */
	private int findPlanetIndex(String name){
		int retVal=0;
		if(planetNames.contains(name)){
			retVal=planetNames.indexOf(name);
		}
		return retVal;
	}

	/**
	 * Reports the stack size, which is the number of loaded levels, or -1 before onAttach has
	 * created the stack.
	 */
	@Override
	public int getIndex() {
		int retVal=-1;
		if(dashaStack!=null){
			retVal=dashaStack.size();
		}
		return retVal;
	}

	/**
	 * Releases the event lock, so a message is handled after returning to this screen even if the
	 * last load succeeded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.applyLanguage(getActivity());
		eventLocked=false;
	}
}
