/*
 * Hosts the signup and login tabs. onCreate reads an optional serialized profile from the
 * launching intent, registers a network-change receiver on API 24 and later, and builds the tabs.
 * The starting tab comes from the IS_PROFILE_CONFIRM preference. Every later tab change, like the
 * first selection, swaps in a new BaseLoginFragment that carries that flag and the profile, and
 * logs a screen event. The current position is kept in the static selectedTab.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.ProfilePojo;
import com.zenrivik.mpanchang.services.NetworkChangeReceiver;
import com.zenrivik.mpanchang.uiview.BaseLoginFragment;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class BaseLoginActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

	Context context;
	Preferences prefs;
	public static int selectedTab = 0;
	public static TabLayout tabLayout;
	NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
	BaseLoginFragment loginFragment;
	ProfilePojo profile;
	private String loginLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_login);
		context=this;
		prefs = new Preferences(context);

		if (getIntent() != null) {
			Bundle extra = getIntent().getExtras();
			// profile stays null when the intent has no extras, and that null is passed on to the
			// fragment unchanged.
			profile = extra != null ? (ProfilePojo) extra.getSerializable("profileModel") : null;
		}

		// From API 24, CONNECTIVITY_ACTION reaches only receivers registered at runtime. onDestroy
		// unregisters under the same version check, so registration and removal stay paired.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		}
		
		setupTabs();
	}

	private void setupTabs() {
		loginLabel = getResources().getString(R.string.login_simple);
		tabLayout = (TabLayout) findViewById(R.id.login_tabs);
		tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_signup)));
		tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.IDS_login_one)));

		// With no confirmed profile the screen opens on tab 0 (signup); with a confirmed one it
		// opens on tab 1 (login).
		if (!prefs.getBoolean("IS_PROFILE_CONFIRM")) {
			tabLayout.getTabAt(0).select();
			showLoginFragment();
			selectedTab=0;
			trackScreen(context, loginLabel, "Register");
		} else {
			tabLayout.getTabAt(1).select();
			selectedTab=1;
			showLoginFragment();
			trackScreen(context, loginLabel, "Login");
		}

		// The listener is attached only after the initial select, so that select does not fire
		// onTabSelected, build a second fragment or log a duplicate event.
		tabLayout.setOnTabSelectedListener(this);
	}

	private void showLoginFragment() {
		loginFragment = new BaseLoginFragment();
		Bundle args=new Bundle();
		args.putBoolean("isProfCred", prefs.getBoolean("IS_PROFILE_CONFIRM"));
		args.putSerializable("profileModel", profile);
		loginFragment.setArguments(args);
		replaceFragment(loginFragment,false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			unregisterReceiver(networkReceiver);
		}
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		selectedTab = tab.getPosition();
		switch (tab.getPosition()) {
		case 0:
			trackScreen(context, loginLabel, "Register");
			break;
		case 1:
			trackScreen(context, loginLabel, "Login");
			break;
		default:
			// Any position other than the two tabs returns without replacing the fragment.
			return;
		}
		showLoginFragment();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
	
	public void replaceFragment(Fragment newFrag,boolean addToBackStack){
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack((String) null);
		}
		transaction.replace(R.id.login_frame_layout,newFrag);
		// Flushes earlier queued transactions before this one is committed; commit itself still
		// runs asynchronously. Every call here passes false for addToBackStack, so back leaves the
		// activity instead of stepping through fragments.
		getSupportFragmentManager().executePendingTransactions();
		transaction.commit();
	}
	
	private void trackScreen(Context context, String event, String screen) {
		AppUtils.sendEvent(context, event, screen);
	}

}
