/*
 * Shows a set of lyrics lists as tabs whose names come from the "tab" intent extra, with a spinner
 * holding the same names as a second way to switch. Picking a spinner item selects the matching
 * tab, and selecting a tab updates the spinner and puts a new LyricsListFragment into the frame
 * container through showFragment, reloading the banner ad each time. The chosen tab index and the
 * shown fragment position are kept in public static fields so other classes can read them.
 * onCreate sets tab mode and gravity from the tab count, the screen size and the language
 * preference.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.uiview.LyricsListFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

public class LyricsViewListActivity extends BannerAdActivity implements
		TabLayout.OnTabSelectedListener, View.OnClickListener {

	/**
	 * Static, so the strip is held by the class rather than the instance; bindViews replaces it
	 * each time an instance is created.
	 */
	public static TabLayout tabLayout;
	TextView titleText;
	RelativeLayout backLayout;
	Spinner tabSpinner;
	private int screenHeight, screenWidth;
	DisplayMetrics metrics;
	Context context;
	/**
	 * Position of the last tab chosen, whether through a tab or the spinner.
	 */
	public static int selectedTabIndex;
	/**
	 * Position passed to the latest showFragment call.
	 */
	public static int currentFragmentIndex;
	AdView adView;
	private Preferences preferences;

	private void bindViews() {

		tabSpinner = (Spinner) findViewById(R.id.lyrics_tool_spinner);
		backLayout = (RelativeLayout) findViewById(R.id.lyrics_back_rl);
		titleText = (TextView) findViewById(R.id.lyrics_title_txt);
		tabLayout = (TabLayout) findViewById(R.id.lyrics_tabs);

		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimaryDark));

		backLayout.setOnClickListener(this);
	}

	@Override
	public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {

	}

	/**
	 * Every case from 0 to 5 does the same work; a tab at position 6 or later only records its
	 * index and reloads the ad. Setting the spinner fires its listener only when its selection
	 * changes, and that listener's tab.select() on the already selected tab lands in the empty
	 * onTabReselected, so the two views do not call each other endlessly.
	 */
	@Override
	public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
		Fragment fragment = null;
		int position = tab.getPosition();
		selectedTabIndex = tab.getPosition();

		loadBannerAd(context, adView, "LYRICS_LIST_TOP");

		switch (position) {

		case 0:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;

		case 1:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;

		case 2:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;

		case 3:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;

		case 4:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;

		case 5:
			tabSpinner.setSelection(position);
			fragment = new LyricsListFragment();
			showFragment(fragment, false,position);
			break;


		}
	}

	/**
	 * Replaces the fragment in the frame container, adding the change to the back stack only when
	 * backtoPrevious is true; every call in this class passes false, so back leaves the activity
	 * instead of stepping through earlier tabs.
	 */
	public void showFragment(Fragment toshow, boolean backtoPrevious,int position) {
		currentFragmentIndex = position;
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction transaction = fm
				.beginTransaction();

		if (backtoPrevious) {
			transaction.addToBackStack(null);
		}

		transaction.replace(R.id.lyrics_frame_container, toshow);

		// This runs transactions committed earlier; the one built here is still uncommitted and is
		// only scheduled by commit below.
		fm.executePendingTransactions();

		transaction.commit();

	}

	@Override
	public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {

	}

	/**
	 * Needs context and metrics set first; onCreate creates metrics just before calling it.
	 */
	public void readScreenSize() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_from_leftt,R.anim.slide_to_rightt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyrics_back_rl: {
			onBackPressed();
		}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lyrics_view_list);

		context = this;
		preferences = Preferences.getInstance(context);

		bindViews();
		metrics = new DisplayMetrics();
		readScreenSize();

		// The listener is attached before any tab is added, so selections made while the tabs are
		// built already reach onTabSelected.
		tabLayout.setOnTabSelectedListener(this);
		// No tab exists yet here, so this holds the layout's no-selection position until a tab is
		// chosen.
		selectedTabIndex = tabLayout.getSelectedTabPosition();
		adView = (AdView) findViewById(R.id.ad_view);

		// Required: the loop below reads tabNames.length, so a missing "tab" extra gives null and
		// a NullPointerException there.
		String[] tabNames = getIntent().getStringArrayExtra("tab");

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			titleText.setText(title);
		}

		// Example: on a 480 x 800 screen the title is fitted to 32 px; taller or narrower screens
		// keep the layout's own size.
		if (screenWidth >= 480 && screenHeight <= 800) {
			titleText.setTextSize(0,TextSizeUtils.fitTextSize(
					titleText.getTypeface(), screenHeight * 4 / 100));
		}

		// Each pass adds one tab but builds the spinner adapter from the full array, so the
		// spinner ends up listing every name once.
		for (int position = 0; position <= tabNames.length - 1; position++) {
			tabLayout.addTab(tabLayout.newTab().setText(
					tabNames[position]));

			ArrayAdapter aa = new ArrayAdapter(context,
					R.layout.lyrics_tab_spinner, tabNames);
			tabSpinner.setAdapter(aa);
			tabSpinner.setGravity(Gravity.END);

		}

		// Both size groups agree for one tab (centered, fixed), two tabs (fixed, filling the
		// strip) and four or more (scrolling). Three tabs are fixed on screens at least 800 px
		// wide and at most 1280 px high; on other screens they are fixed only when
		// LANGUAGE_CONSTANT is "hi", case ignored, and scroll otherwise.
		if (screenWidth >= 800 && screenHeight <= 1280) {


			if (tabNames.length == 1) {
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_CENTER);
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
			}


			else if (tabNames.length == 2) {
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);

			}

			else if (tabNames.length == 3) {

				if (preferences.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
					tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
					tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
				}
				else {
					tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
					tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
				}

			}

			else {
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_SCROLLABLE);
			}

		}

		else {

			if (tabNames.length == 1) {
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_CENTER);
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
			} else if (tabNames.length == 2) {
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);

			}
			else if (tabNames.length == 3) {

				if (preferences.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi")) {
					tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
					tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_FIXED);
				}
				else {
					tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
					tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_SCROLLABLE);
				}

			}

			else {
				tabLayout.setTabGravity(android.support.design.widget.TabLayout.GRAVITY_FILL);
				tabLayout.setTabMode(android.support.design.widget.TabLayout.MODE_SCROLLABLE);
			}



		}

		// getTabAt returns null for an index with no tab, so the spinner and the tabs must be
		// built from the same array, as they are above.
		tabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				loadBannerAd(context, adView, "LYRICS_LIST_TOP");

				selectedTabIndex = position;

				TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);
				tab.select();


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Shows the first list directly at position 0 once the tabs and spinner are ready.
		LyricsListFragment fragment = new LyricsListFragment();

		showFragment(fragment, false,0);

		AppUtils.sendScreenView(this, "Lyrics List Screen");
	}

	@Override
	protected void onPause() {

		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Reapplies the app language before super.onResume each time this screen returns to the front.
	 */
	@Override
	protected void onResume() {
		AppUtils.applyLanguage(context);
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

}
