/*
 * Shows the result of matching two horoscopes: a total score and a coloured sentence about each
 * partner's mangal dosha level. onCreateView does all the work. It relies on onAttach having
 * already stored the context, and it calls measureScreen to set the static screen sizes that later
 * scale the text. It then reads two horoscope lists from the host activity's intent, sums eight
 * scores into the total, and turns two integer levels into a sentence with buildResultSpan or
 * buildDoshSpan. onActivityResult can close the host activity, and onClick does nothing for any
 * view.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MatchResultFragment extends Fragment implements
		View.OnClickListener {

	ImageView matchImage;
	TextView resultText, mangalText;
	TextView outOffText, doshDescriptionText;
	Context context;
	DisplayMetrics displayMetrics;
	/**
	 * Static, so every instance shares these values; measureScreen writes them and onCreateView
	 * reads them to size text.
	 */
	public static int screenWidth, screenHeight;
	Preferences prefs;
	ArrayList<HoroscopeGetSet> horoscopes, matchHoroscopes;
	TextView resultLabel;

	/**
	 * Builds one sentence for the case where both partners have the same level. Both names are
	 * black and bold, and a single dosh label is shown in red inside quotes.
	 */
	private Spannable buildResultSpan(String boyname, String girlname,
			String dosh) {
		String full = boyname + " & " + girlname + " "
				+ context.getResources().getString(R.string.IDS_has) + "  \""
				+ dosh + "\"";
		Spannable spann = new SpannableString(full);
		// The red span starts at a fixed 5 characters past the "names plus space" prefix and ends
		// one character before the end, so the closing quote stays uncoloured. For example,
		// boyname "Ab" and girlname "Cde" give the prefix "Ab & Cde " of length 9, so red starts
		// at index 14.
		spann.setSpan(
				new ForegroundColorSpan(Color.RED),
				(boyname + " & " + girlname + " ").length() + 5, 
				full.length() - 1, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spann.setSpan(
				new ForegroundColorSpan(Color.BLACK), 
				0, 
				boyname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Starts after the boy's name and the 3-character " & ". With "Ab" and "Cde" this covers
		// indices 5 to 8.
		spann.setSpan(
				new ForegroundColorSpan(Color.BLACK), 
				boyname.length() + " & ".length(), 
				boyname.length() + " & ".length() + girlname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new StyleSpan(Typeface.BOLD), 
				0, 
				boyname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new StyleSpan(Typeface.BOLD), 
				boyname.length() + " & ".length(), 
				boyname.length() + " & ".length() + girlname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spann;
	}

	/**
	 * Builds the sentence for unequal levels, with the boy's clause first and the girl's second.
	 * Each offset is summed from the pieces that come before it, so the two red spans cover
	 * exactly bdosh and gdosh whatever the length of the localized text.
	 */
	private Spannable buildDoshSpan (String boyname, String girlname, 
			String bdosh, String gdosh) {
		String has = " " + context.getResources().getString(R.string.IDS_has) + " \"";
		// With a boyname of length 2, has of length h and a bdosh of length 3, bdosh spans 2+h to
		// 5+h. The 4-character separator follows, so girlname starts at 9+h.
		String full = boyname + has + bdosh + "\" & " + girlname + has + gdosh + "\"";
		Spannable spann = new SpannableString(full);
		spann.setSpan(
				new ForegroundColorSpan(Color.RED), 
				boyname.length()+has.length(),
				boyname.length()+has.length()+bdosh.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new ForegroundColorSpan(Color.BLACK), 
				0, 
				boyname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new ForegroundColorSpan(Color.BLACK), 
				boyname.length()+has.length()+bdosh.length()+"\" & ".length(),
				boyname.length()+has.length()+bdosh.length()+"\" & ".length()+girlname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new StyleSpan(Typeface.BOLD), 
				0, 
				boyname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spann.setSpan(
				new StyleSpan(Typeface.BOLD), 
				boyname.length()+has.length()+bdosh.length()+"\" & ".length(), 
				boyname.length()+has.length()+bdosh.length()+"\" & ".length()+girlname.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Adds the girl's name and the second has to the offset found above, so the span covers
		// only gdosh and stops before the final quote.
		spann.setSpan(
				new ForegroundColorSpan(Color.RED), 
				boyname.length()+has.length()+bdosh.length()+"\" & ".length()+girlname.length()+has.length(),
				boyname.length()+has.length()+bdosh.length()+"\" & ".length()+girlname.length()+has.length()+gdosh.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spann;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_match_result, container,
				false);
		displayMetrics = new DisplayMetrics();
		// Must run before the setTextSize calls below, because they read the static screenWidth
		// and screenHeight that this method sets.
		measureScreen();
		// Both lists come from the host activity's intent as Serializable extras. The code below
		// needs at least one entry in horoscopes and at least eight in matchHoroscopes.
		horoscopes = (ArrayList<HoroscopeGetSet>) this.getActivity()
				.getIntent().getSerializableExtra("ho");
		matchHoroscopes = (ArrayList<HoroscopeGetSet>) this.getActivity()
				.getIntent().getSerializableExtra("horomatch");
		matchImage = (ImageView) view.findViewById(R.id.show_match_img);
		resultText = (TextView) view.findViewById(R.id.show_result);
		mangalText = (TextView) view.findViewById(R.id.show_magal);
		outOffText = (TextView) view.findViewById(R.id.outoff_tv);
		// Looked up by the same id as resultText, so the size set on resultLabel applies to the
		// view that shows the score.
		resultLabel = (TextView) view.findViewById(R.id.show_result);
		doshDescriptionText = (TextView) view
				.findViewById(R.id.dosh_description_tv);
		prefs = Preferences.getInstance(context);
		prefs.putString("come_from", "km");
		matchImage.setImageResource(R.drawable.match);

		// Uses integer arithmetic. On a 1080-pixel-wide screen the target is 1080*12/100 = 129
		// pixels, and 194 for the 18% call below.
		outOffText.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(outOffText.getTypeface(), screenWidth * 12
						/ 100));
		resultLabel.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(resultLabel.getTypeface(), screenWidth * 18
						/ 100));
		// The names are read from getLuck and getSummary of the first horoscope, and trimmed so
		// that the span offsets count no stray spaces.
		String bname = horoscopes.get(0).getLuck().trim();
		String gname = horoscopes.get(0).getSummary().trim();
		// Reads getOverall from matchHoroscopes entries 0 to 7, each exactly once. Only their sum
		// is used, so the order of the indices has no effect on the total.
		String temp1 = String.valueOf(matchHoroscopes.get(2).getOverall());
		String temp_2 = String.valueOf(matchHoroscopes.get(3).getOverall());
		String temp_3 = String.valueOf(matchHoroscopes.get(4).getOverall());
		String temp_4 = String.valueOf(matchHoroscopes.get(0).getOverall());
		String temp_5 = String.valueOf(matchHoroscopes.get(5).getOverall());
		String temp_6 = String.valueOf(matchHoroscopes.get(1).getOverall());
		String temp_7 = String.valueOf(matchHoroscopes.get(7).getOverall());
		String temp_8 = String.valueOf(matchHoroscopes.get(6).getOverall());

		double change_temp1 = 0;
		// Round-trips each value through its string form. A value whose text does not parse as a
		// number makes parseDouble throw NumberFormatException.
		change_temp1 = Double.parseDouble(temp1.toString());
		double change_temp_2 = 0;
		change_temp_2 = Double.parseDouble(temp_2.toString());
		double change_temp_3 = 0;
		change_temp_3 = Double.parseDouble(temp_3.toString());
		double change_temp_4 = 0;
		change_temp_4 = Double.parseDouble(temp_4.toString());
		double change_temp_5 = 0;
		change_temp_5 = Double.parseDouble(temp_5.toString());
		double change_temp_6 = 0;
		change_temp_6 = Double.parseDouble(temp_6.toString());
		double change_temp_7 = 0;
		change_temp_7 = Double.parseDouble(temp_7.toString());
		double change_temp_8 = 0;
		change_temp_8 = Double.parseDouble(temp_8.toString());

		// Prints at most four decimal places and no trailing zeros: a sum of 24.5 shows as "24.5"
		// and 18.0 shows as "18".
		NumberFormat formatter = new DecimalFormat("#.####");

		String temp_f = formatter.format(change_temp1 + change_temp_2
				+ change_temp_3 + change_temp_4 + change_temp_5 + change_temp_6
				+ change_temp_7 + change_temp_8);

		resultText.setText("" + temp_f);
		// The two levels are read from getDate and getSign as integers. Non-numeric text throws
		// NumberFormatException. The switch below treats 0 to 3 as levels.
		int bm = Integer.parseInt(horoscopes.get(0).getDate());
		int gm = Integer.parseInt(horoscopes.get(0).getSign());

		// && binds tighter than ||, so this is true only when both levels are equal and within 0
		// to 3. Any other pair, including levels out of range, gets the second description.
		if ((bm == 0) && (gm == 0) || (bm == 1) && (gm == 1)
				|| (bm == 2) && (gm == 2) || (bm == 3) && (gm == 3)) {
			doshDescriptionText
					.setText(context
							.getString(R.string.IDS_Menu_Boy_Details_21));
		} else {
			doshDescriptionText.setText(context
					.getString(R.string.IDS_matchview_check_id));
		}

		// Uses floating-point arithmetic, unlike the integer sizes above. A 1920-pixel-tall screen
		// gives 1920*3.2/100 = 61.44 pixels.
		mangalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				TextSizeUtils.fitTextSize(mangalText.getTypeface(), 
				(float)(screenHeight * 3.2/100)));
		// The outer switch follows bm and the inner one follows gm. Equal levels use the
		// single-label buildResultSpan. Otherwise the label for bm is passed first and the label
		// for gm second. A level outside 0 to 3 leaves mangalText without text.
		switch (bm) {
		case 0:
			switch (gm) {
			case 0:
				mangalText.setText(buildResultSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_no_mangal_dosha)));
				break;
			case 1:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_no_mangal_dosha), 
						context.getString(R.string.IDS_low_mangal_dosha)));
				break;
			case 2:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_no_mangal_dosha), 
						context.getString(R.string.IDS_medium_mangal_dosha)));
				break;
			case 3:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_no_mangal_dosha), 
						context.getString(R.string.IDS_high_mangal_dosha)));
				break;
			}
			break;
		case 1:
			switch (gm) {
			case 0:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_low_mangal_dosha), 
						context.getString(R.string.IDS_no_mangal_dosha)));
				break;
			case 1: 
				mangalText.setText(buildResultSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_low_mangal_dosha)));
				break;
			case 2:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_low_mangal_dosha), 
						context.getString(R.string.IDS_medium_mangal_dosha)));
				break;
			case 3:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_low_mangal_dosha), 
						context.getString(R.string.IDS_high_mangal_dosha)));
				break;
			}
			break;
		case 2:
			switch (gm) {
			case 0:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_medium_mangal_dosha), 
						context.getString(R.string.IDS_no_mangal_dosha)));
				break;
			case 1:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_medium_mangal_dosha), 
						context.getString(R.string.IDS_low_mangal_dosha)));
				break;
			case 2:
				mangalText.setText(buildResultSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_medium_mangal_dosha)));
				break;
			case 3:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_medium_mangal_dosha), 
						context.getString(R.string.IDS_high_mangal_dosha)));
				break;
			}
			break;
		case 3:
			switch (gm) {
			case 0:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_high_mangal_dosha), 
						context.getString(R.string.IDS_no_mangal_dosha)));
				break;
			case 1:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_high_mangal_dosha), 
						context.getString(R.string.IDS_low_mangal_dosha)));
				break;
			case 2:
				mangalText.setText(buildDoshSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_high_mangal_dosha), 
						context.getString(R.string.IDS_medium_mangal_dosha)));
				break;
			case 3:
				mangalText.setText(buildResultSpan(
						bname,
						gname, 
						context.getString(R.string.IDS_high_mangal_dosha)));
				break;
			}
			break;
		}
		// Reports this screen view once per view creation, after all text has been set.
		AppUtils.sendScreenView(context, context.getString(R.string.IDS_Kundali_Match_Result_SCREEN));
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request 101, a RESULT_OK result closes the host activity. Other request codes change
		// nothing here.
		if (requestCode == 101) {

			if (requestCode == Activity.RESULT_CANCELED) {
				return;

			} else if (resultCode == Activity.RESULT_OK) {

				getActivity().finish();
			}
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Stores the context used throughout onCreateView and measureScreen. The fragment
		// lifecycle runs onAttach before onCreateView, so the context is set by then.
		context = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Prefers the sizes from the ScreenMetrics instance. Otherwise it reads the default display's
	 * metrics into displayMetrics, which onCreateView must already have created.
	 */
	public void measureScreen() {

		int width = 0, height = 0;
		ScreenMetrics sm = ScreenMetrics.getInstance(context);
		if (sm != null) {

			height = sm.getHeight();
			width = sm.getWidth();

		} else {
			WindowManager mWinMgr = (WindowManager) getActivity()
					.getSystemService(Activity.WINDOW_SERVICE);

			Display display = mWinMgr.getDefaultDisplay();

			display.getMetrics(displayMetrics);

			height = displayMetrics.heightPixels;
			width = displayMetrics.widthPixels;
		}

		// Written to static fields, so the most recent measurement by any instance is what every
		// instance sees.
		MatchResultFragment.screenWidth = width;
		MatchResultFragment.screenHeight = height;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The switch has only a default branch, so a click on any view does nothing.
		switch (id) {
		default:
			break;

		}

	}

}
