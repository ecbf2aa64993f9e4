/*
 * Presents the astrology menu screen. onCreate inflates the layout, looks up every view, then
 * attaches this activity as the one click listener, titles the screen and loads a banner ad. Each
 * tap is routed by view id in onClick. A tap may first clear shared sunrise, offset or cache
 * state, then it starts the target screen, logs an analytics event under the home-navigation
 * category and plays a slide animation.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.SunMoonTimes;
import com.zenrivik.mpanchang.model.AstroCacheUtil;
import com.zenrivik.mpanchang.util.AppUtils;

public class AstrologyModuelActivity extends BannerAdActivity implements View.OnClickListener {
	private TextView titleCenterText;
	private AdView adView;
	RelativeLayout kaalSarpLayout, mangalDoshLayout,sunSignLayout,moonSignLayout,
	nakshatraLayout, zodiacLayout, numerologyLayout, compatibilityLayout,loveLayout,backButtonLayout;
	String homeNavigation;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_astrology_moduel);
		context = this;
		// initViews must run before setClickListeners, because the listener calls use the layout
		// fields that initViews fills; in the reverse order they would throw a
		// NullPointerException.
		initViews();
		setClickListeners();
		titleCenterText.setText(R.string.Ids_astrology);
		loadBannerAd(context, adView, "Astrology_Moduels");
		
	}

	/**
	 * Registers this activity for all ten tappable views, so every tap lands in onClick and is
	 * told apart there by view id.
	 */
	private void setClickListeners() {
		kaalSarpLayout.setOnClickListener(this);
		mangalDoshLayout.setOnClickListener(this);
		sunSignLayout.setOnClickListener(this);
		moonSignLayout.setOnClickListener(this);
		nakshatraLayout.setOnClickListener(this);
		zodiacLayout.setOnClickListener(this);
		numerologyLayout.setOnClickListener(this);
		compatibilityLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		backButtonLayout.setOnClickListener(this);
	}


	private void initViews() {
		titleCenterText = findViewById(R.id.title_center_tv);
		backButtonLayout = findViewById(R.id.back_button);
		adView = findViewById(R.id.ad_view);
		kaalSarpLayout = findViewById(R.id.kaal_sharp_rl);
		mangalDoshLayout = findViewById(R.id.mangal_dosha_rl);
		sunSignLayout = findViewById(R.id.sun_sign_rl);
		moonSignLayout = findViewById(R.id.moon_sign_rl);
		nakshatraLayout = findViewById(R.id.nakshtra_rl);
		zodiacLayout = findViewById(R.id.zodice_rl);
		numerologyLayout = findViewById(R.id.numerology_rl);
		compatibilityLayout = findViewById(R.id.compatibility_r1);
		loveLayout = findViewById(R.id.love_rls);
		// Category string passed with every analytics event sent from onClick.
		homeNavigation = getResources().getString(R.string.home_navigation);
	}

	/**
	 * Slide-in animation for forward navigation. It is called right after startActivity because
	 * overridePendingTransition only applies to the transition just requested.
	 */
	private void applySlideTransition(){
		overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide, so going back mirrors the forward animation; the back button case in
		// onClick reuses this path.
		overridePendingTransition(R.anim.slide_from_leftt,
				R.anim.slide_to_rightt);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.kaal_sharp_rl:
			// Clears the shared sunrise and offset and the astro cache, so the dosha screen starts
			// from fresh input rather than values left by an earlier screen.
			SunMoonTimes.getInstance().setSunrise(null);
			SunMoonTimes.getInstance().setOffset(0);
			AstroCacheUtil.reset();
			startActivity(new Intent(context,KaalSarpDoshaActivity.class));
			AppUtils.sendEvent(context, homeNavigation, "KaalSarp_Main_Screen");
			applySlideTransition();
			break;
		case R.id.mangal_dosha_rl:
			// Resets the static flag so MangalDoshActivity opens without a previously shown
			// result.
			MangalDoshActivity.resultShown = false;
			SunMoonTimes.getInstance().setSunrise(null);
			SunMoonTimes.getInstance().setOffset(0);
			startActivity(new Intent(context,MangalDoshActivity.class));
			applySlideTransition();
			AppUtils.sendEvent(context, homeNavigation, "Mangal_Dosh");
			break;
		// The sun sign, zodiac, numerology, compatibility and love screens leave the shared
		// sunrise and offset untouched.
		case R.id.sun_sign_rl:
			startActivity(new Intent(context, SunSignActivity.class));
			AppUtils.sendEvent(context, homeNavigation, "SUNSIGN_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.moon_sign_rl:
			startActivity(new Intent(context,MoonSignActivity.class));
			// The reset comes after startActivity here. startActivity only queues the launch, so
			// the values are still cleared before the new screen is created.
			SunMoonTimes.getInstance().setSunrise(null);
			SunMoonTimes.getInstance().setOffset(0);
			AppUtils.sendEvent(context, homeNavigation, "MOONSIGN_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.nakshtra_rl:
			startActivity(new Intent(context,NakshatraActivity.class));
			SunMoonTimes.getInstance().setSunrise(null);
			SunMoonTimes.getInstance().setOffset(0);
			AppUtils.sendEvent(context, homeNavigation, "NAKSHATRA_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.zodice_rl:
			startActivity(new Intent(context,ZodiacSignActivity.class));
			AppUtils.sendEvent(context, homeNavigation, "ZODICE_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.numerology_rl:
			startActivity(new Intent(context,NumerologyActivity.class));
			AppUtils.sendEvent(context, homeNavigation, "NUMEROLOGY_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.compatibility_r1:
			startActivity(new Intent(context,SignCompatibilityActivity.class));
			AppUtils.sendEvent(context, homeNavigation, "SIGN_COMPATIBILITY_ASTRO_SCREEN");
			applySlideTransition();
			break;
		case R.id.love_rls:
			startActivity(new Intent(context,LoveCaculatorActivity.class));
			applySlideTransition();
			AppUtils.sendEvent(context, homeNavigation, "LOVE_CLACULATOR_SCREEN");
			break;
		case R.id.back_button:onBackPressed();break;
		default:break;

		}
	}
}
