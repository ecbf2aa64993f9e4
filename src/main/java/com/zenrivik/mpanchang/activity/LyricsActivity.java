/*
 * Shows a menu of devotional lyric categories and, on a tap, opens LyricsViewListActivity with
 * that category's tab labels, its title lists and a folder name. onCreate binds views, registers
 * this activity as the click listener and starts the banner ad. It then fills every array and
 * folder field through loadStringArrays, and onClick reads those fields. The extras use fixed
 * keys: "tab" for the labels, "aarti" and then "aarti1" to "aarti4" for as many title lists as the
 * category has, plus "folder" and "title". onPause and onResume pause and resume the banner, and
 * onResume also reapplies the chosen language.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.AartiRepository;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

public class LyricsActivity extends BannerAdActivity implements View.OnClickListener {
    RelativeLayout backButton;
	RelativeLayout aartiLayout;
	RelativeLayout chalisaLayout;
	RelativeLayout stotramLayout;
	RelativeLayout mantraLayout;
	RelativeLayout ashtakamLayout;
	RelativeLayout namaLayout;
	RelativeLayout sunderkandLayout;
    TextView titleText;
    AdView adView;
    ImageView languageButton;
    LinearLayout oneBottomLayout;
    LinearLayout twoBottomLayout;
    LinearLayout threeBottomLayout;
    LinearLayout fourBottomLayout;
    FloatingActionButton floatingButton;
    Context context;

	/**
	 * Array contents come from resources under the current configuration, while the folder names
	 * are fixed strings that do not vary with it. This must run before any category tap, because
	 * onClick passes these fields as extras.
	 */
	private void loadStringArrays() {
		aartiTabs = getResources().getStringArray(R.array.aarti_tab_select);
		chalisaTabs = getResources().getStringArray(R.array.chalisa_tab_select);
		stotramTabs = getResources().getStringArray(R.array.stotram_tab_select);
		mantraTabs = getResources().getStringArray(R.array.mantra_tab_select);
		ashtakamTabs = getResources().getStringArray(R.array.ashtakam_tab_select);
		namaTabs = getResources().getStringArray(R.array.nama_tab_select);
		sunderkandTabs = getResources().getStringArray(R.array.sunderkand_tab_select);

		aartiFolder = "aarti_collection";
		ashtakamFolder = "ashtakam_collection";
		chalisaFolder = "chalisa_collection";
		namaFolder = "nama_ramayanam";
		stotramFolder = "satotram_collection";
		sunderkandFolder = "sunderkand";
		vedicMantraFolder = "vedic-mantra";

		ganeshAarti = getResources().getStringArray(R.array.ganesh_aarti);
		goddessAarti = getResources().getStringArray(R.array.goddess_aarti);
		godsAarti = getResources().getStringArray(R.array.gods_aarti);
		santsAarti = getResources().getStringArray(R.array.sants_aarti);
		weekdaysAarti = getResources().getStringArray(R.array.weekdays_aarti);
		goddessChalisa = getResources().getStringArray(R.array.goddess_chalisa);
		godsChalisa = getResources().getStringArray(R.array.gods_chalisa);
		santsChalisa = getResources().getStringArray(R.array.sants_chalisa);
		goddessStotram = getResources().getStringArray(R.array.goddess_stotram);
		godsStotram = getResources().getStringArray(R.array.gods_stotram);
		mangalStotram = getResources().getStringArray(R.array.mangal_stotram);
		goddessDashaMantra = getResources().getStringArray(R.array.goddess_dasha_mantra);
		goddessMantra = getResources().getStringArray(R.array.goddess_mantra);
		godsMantra = getResources().getStringArray(R.array.gods_mantra);
		otherVedicMantra = getResources().getStringArray(R.array.other_vedic_mantra);
		goddessAshtakam = getResources().getStringArray(R.array.goddess_ashtakam);
		godsAshtakam = getResources().getStringArray(R.array.gods_ashtakam);
		namaRamayanam = getResources().getStringArray(R.array.nama_ramayanam);
		sunderkand = getResources().getStringArray(R.array.sunderkand);
	}

    /**
     * Besides finding views, registers this activity as the listener for the seven category rows,
     * the back button and the floating button.
     */
    private void bindViews() {
        languageButton = (ImageView) findViewById(R.id.lyrics_language);
        floatingButton = (FloatingActionButton) findViewById(R.id.lyrics_floating);
        oneBottomLayout = (LinearLayout) findViewById(R.id.one_bottom);
        twoBottomLayout = (LinearLayout) findViewById(R.id.two_bottom);
        threeBottomLayout = (LinearLayout) findViewById(R.id.three_bottom);
        fourBottomLayout = (LinearLayout) findViewById(R.id.four_bottom);
        aartiLayout = (RelativeLayout) findViewById(R.id.lyrics_aarti_rl);
        chalisaLayout = (RelativeLayout) findViewById(R.id.lyrics_chalisa_rl);
	    stotramLayout = (RelativeLayout) findViewById(R.id.lyrics_stotram_rl);
	    mantraLayout = (RelativeLayout) findViewById(R.id.lyrics_mantra_rl);
	    ashtakamLayout = (RelativeLayout) findViewById(R.id.lyrics_ashtakam_rl);
	    namaLayout = (RelativeLayout) findViewById(R.id.lyrics_nama_rl);
	    sunderkandLayout = (RelativeLayout) findViewById(R.id.lyrics_sunderkand_rl);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        aartiLayout.setOnClickListener(this);
        chalisaLayout.setOnClickListener(this);
        stotramLayout.setOnClickListener(this);
        mantraLayout.setOnClickListener(this);
        ashtakamLayout.setOnClickListener(this);
        namaLayout.setOnClickListener(this);
        sunderkandLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
    }

	/**
	 * Calls finish after super, then plays the slide-to-right transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LyricsActivity.this.finish();
		LyricsActivity.this.overridePendingTransition
				(R.anim.slide_from_leftt,
						R.anim.slide_to_rightt);
	}

	/**
	 * Each category case builds the intent and picks the title resource. resources is set together
	 * with intent, so it is non-null whenever the intent is. The number of title lists differs by
	 * category: five for aarti, four for mantra, three each for chalisa and stotram, two for
	 * ashtakam and one each for nama and sunderkand. They are keyed "aarti" and then "aarti1"
	 * onward, in that order.
	 */
	public void onClick(View v) {
		Intent intent = null;
		Resources resources = null;
		int nameResId = 0;
		switch (v.getId()) {
			case R.id.lyrics_aarti_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						aartiTabs).
						putExtra("aarti",ganeshAarti).
						putExtra("aarti1",goddessAarti).
						putExtra("aarti2",godsAarti).
						putExtra("aarti3",santsAarti).
						putExtra("aarti4",weekdaysAarti).
						putExtra("folder",aartiFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Aarti;
				break;
			case R.id.lyrics_chalisa_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						chalisaTabs).
						putExtra("aarti",goddessChalisa).
						putExtra("aarti1",godsChalisa).
						putExtra("aarti2",santsChalisa).
						putExtra("folder",chalisaFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Chalisa;
				break;
			case R.id.lyrics_stotram_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						stotramTabs).
						putExtra("aarti",goddessStotram).
						putExtra("aarti1",godsStotram).
						putExtra("aarti2",mangalStotram).
						putExtra("folder",stotramFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Stotram;
				break;
			case R.id.lyrics_mantra_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						mantraTabs).
						putExtra("aarti",goddessDashaMantra).
						putExtra("aarti1",goddessMantra).
						putExtra("aarti2",godsMantra).
						putExtra("aarti3",otherVedicMantra).
						putExtra("folder",vedicMantraFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Mantra;
				break;
			case R.id.lyrics_ashtakam_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						ashtakamTabs).putExtra("aarti",goddessAshtakam).
						putExtra("aarti1",godsAshtakam).
						putExtra("folder",ashtakamFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Ashtakam_collection;
				break;
			case R.id.lyrics_nama_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						namaTabs).putExtra("aarti",namaRamayanam).
						putExtra("folder",namaFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Nama_Ramayanam;
				break;
			case R.id.lyrics_sunderkand_rl:
				intent = new Intent(context, LyricsViewListActivity.class).putExtra("tab",
						sunderkandTabs).putExtra("aarti",sunderkand).
						putExtra("folder",sunderkandFolder);
				resources = getResources();
				nameResId = R.string.IDS_Menu_Sunderkand;
				break;
			// Back leaves intent null, so the method returns after onBackPressed without starting
			// anything.
			case R.id.back_button:
				onBackPressed();
				break;
		}
		// Back taps and any view without a case leave intent null and end here.
		if (intent == null) {
			return;
		}
		// The title string is resolved from the chosen resource id as the activity starts,
		// followed by the slide-in-from-right transition.
		startActivity(intent.putExtra("title", resources.getString(nameResId)));
		overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
	}

    /**
     * bindViews runs before loadStringArrays, so the listeners exist before the arrays are filled;
     * both finish inside onCreate, before any tap is delivered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);
        context = LyricsActivity.this;
        String languageToLoad = Preferences.getInstance(context).readString("LANGUAGE_CONSTANT");
        Configuration config = getBaseContext().getResources().getConfiguration();
        bindViews();
	    final AartiRepository aartiRepo = AartiRepository.getInstance(context);
	    adView = (AdView) findViewById(R.id.ad_view);
	    loadBannerAd(context, adView, "LYRICS_BOTTOM");
        loadStringArrays();
	    titleText.setText(getResources().getString(R.string.lyrics_text));
	    AppUtils.sendScreenView(this, "Lyrics Screen");
    }

    @Override
    protected void onPause() {
        // Pauses the banner while the screen is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // Language is reapplied on every resume, before super.onResume.
        AppUtils.applyLanguage(this);
        super.onResume();
    }

    /**
     * Filled by loadStringArrays; every field below is null until that call runs in onCreate.
     */
    String aartiFolder;
    String chalisaFolder;
    String stotramFolder;
    String ashtakamFolder;
    String namaFolder;
    String sunderkandFolder;
    String vedicMantraFolder;
    String[] aartiTabs;
    String[] chalisaTabs;
    String[] stotramTabs;
    String[] mantraTabs;
    String[] ashtakamTabs;
    String[] namaTabs;
    String[] sunderkandTabs;
    String[] ganeshAarti;
    String[] goddessAarti;
    String[] godsAarti;
    String[] santsAarti;
    String[] weekdaysAarti;
    String[] goddessChalisa;
    String[] godsChalisa;
    String[] santsChalisa;
    String[] goddessStotram;
    String[] godsStotram;
    String[] mangalStotram;
    String[] goddessDashaMantra;
    String[] goddessMantra;
    String[] godsMantra;
    String[] otherVedicMantra;
    String[] goddessAshtakam;
    String[] godsAshtakam;
    String[] namaRamayanam;
    String[] sunderkand;
}
