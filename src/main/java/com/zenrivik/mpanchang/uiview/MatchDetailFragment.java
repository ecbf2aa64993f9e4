/*
 * Shows a kundali match breakdown. onCreateView copies two serialized lists from the host
 * activity's intent into static fields, binds the table views and builds the description dialog.
 * onActivityCreated then fills each row from matchHoroscopes, adds the eight scores into a total
 * out of 36, underlines rows that have text and attaches the click handlers. A row click, a tap on
 * the swipe layout and a nested tab selection in MatchActivity all pass that row's text to
 * showDescription, which opens a DescriptionFragment through the activity. The lifecycle order
 * matters: onAttach stores context before onCreateView reads screen metrics, and onViewCreated
 * sets prefs before onActivityCreated reads the language from it.
 */
package com.zenrivik.mpanchang.uiview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.MatchActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the eight guna rows of a match from matchHoroscopes. Each on-screen row reads a fixed list
 * index: row 1→2, 2→3, 3→4, 4→0, 5→5, 6→1, 7→7, 8→6. The click listeners, the tab switch and onActivityCreated()
 * all repeat this mapping, so a change to one must be made in all of them. The list needs at least
 * eight entries (indices 0 to 7).
 */
public class MatchDetailFragment extends Fragment {

	/**
	 * Set in onAttach. It is cast to MatchActivity in showDescription and in the tab listener, so
	 * any other host activity throws ClassCastException there.
	 */
	Context context;
	DisplayMetrics metrics;
	/**
	 * These static fields are shared by every instance and rewritten by initScreenMetrics on each
	 * onCreateView. onActivityCreated derives all text sizes from screenHeight.
	 */
	public static int screenHeight, screenWidth;
	private Preferences prefs;
	/**
	 * Static and replaced on every onCreateView from the intent extras "ho" and "horomatch". The
	 * listeners read matchHoroscopes whenever they fire, so they always see the list from the
	 * latest onCreateView of any instance.
	 */
	public static ArrayList<HoroscopeGetSet> horoscopes,matchHoroscopes;
	/**
	 * The boy column shows getLuckyDay of each row's list entry, and the girl column below it
	 * shows getLuckyNumber.
	 */
	TextView boyText1,boyText2,boyText3,boyText4,boyText5,boyText6,boyText7,boyText8;
	TextView girlText1,girlText2,girlText3,girlText4,girlText5,girlText6,girlText7,girlText8;
	TextView varnaText;
	/**
	 * Row labels. Each is clickable and is underlined when its row has description text.
	 */
	TextView gunaText1,gunaText2,gunaText3,gunaText4;
	TextView gunaText5;
	TextView gunaText6;
	TextView gunaText7;
	TextView gunaText8;
	/**
	 * Score cells hold getOverall as text, and onActivityCreated parses that text back into
	 * doubles for the total.
	 */
	TextView vashyaText, taraText,yoniText,maitriText,ganaText,bhakutaText ,nadiText ,totalText;
	/**
	 * Built in onCreateView. setupDialog takes descriptionWebView and descriptionName from its
	 * layout.
	 */
	Dialog descriptionDialog;
	WebView descriptionWebView;
    TextView descriptionName;

	/**
	 * Overwritten by whichever row handler ran last.
	 */
	String currentDescription ;
	/**
	 * Each of these per-guna fields is filled in onActivityCreated and then tested for length to
	 * decide the underline.
	 */
	String varnaDescription ;
	String vashyaDescription ;
	String taraDescription ;
	String yoniDescription ;
	String maitriDescription ;
	String ganaDescription ;
	String bhakutaDescription ;
	String nadiDescription ;
	
	 /**
	  * Reads descriptionWebView, which setupDialog assigns, so setupDialog must run first.
	  * onCreateView calls setupDialog and onActivityCreated() calls this method, which keeps that order.
	  */
	 private void setupGunaClicks(){
		 
	     // The settings are applied once, before any handler exists, so every later load in the
	     // handlers uses them.
	     descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	     descriptionWebView.getSettings().setJavaScriptEnabled(true);
	     descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	     descriptionWebView.getSettings().setSaveFormData(false);
        descriptionWebView.clearHistory();
        descriptionWebView.clearView();
	     
	    // Each handler selects the tab whose position equals its row number, so row 1 selects tab
	    // 1, row 8 selects tab 8, and tab 0 stays the summary.
	    gunaText1.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
				   
               // The view is cleared even when the length test below fails, so a row with short
               // text leaves the view empty and does nothing else.
               descriptionWebView.clearView();
				// A row opens only when its getLuckyColor text has at least 5 characters, the same
				// test onActivityCreated() uses to underline the label. The "" prefix turns a null value into
				// "null", which has four characters and so opens nothing.
				currentDescription = ""+matchHoroscopes.get(2).getLuckyColor();
				if(currentDescription.length()>=5){
					// The same justified HTML string is both loaded into the dialog's view and
					// passed to showDescription.
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					// The format pads the HTML with one space on each side. Passing null as the
					// encoding means the data is not treated as base64.
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_varna_kuta));
                    // If tab 1 was not already selected, this fires onTabSelected from
                    // onViewCreated, which updates MatchActivity.pageIndex and also calls
                    // showDescription with the unwrapped text. The showDescription call after it
                    // then runs with the HTML version.
                    MatchActivity.nestedTabs.getTabAt(1).select();
                    showDescription(title);
				}
			}
		});

	    // Row 2 uses the same steps as row 1, with list index 3 and tab 2.
	    gunaText2.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
               descriptionWebView.clearView();
				currentDescription = ""+matchHoroscopes.get(3).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_vasya_kuta));
                    MatchActivity.nestedTabs.getTabAt(2).select();
                    showDescription(title);
				}
			}
		});

	    // Row 3 uses list index 4 and tab 3.
	    gunaText3.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
				descriptionWebView.clearView();
                currentDescription = ""+matchHoroscopes.get(4).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_tara_kuta));
                    MatchActivity.nestedTabs.getTabAt(3).select();
                    showDescription(title);
                }
			}
		});

	    // Row 4 uses list index 0 and tab 4.
	    gunaText4.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
               descriptionWebView.clearView();
				currentDescription = ""+matchHoroscopes.get(0).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_yoni_kuta));
                    MatchActivity.nestedTabs.getTabAt(4).select();
                    showDescription(title);

                }
			}
		});

	    // Row 5 uses list index 5 and tab 5.
	    gunaText5.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
               descriptionWebView.clearView();
				currentDescription = ""+matchHoroscopes.get(5).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_maitri_kuta));
                    MatchActivity.nestedTabs.getTabAt(5).select();
                    showDescription(title);

                }
			}
		});

	    // Row 6 uses list index 1 and tab 6.
	    gunaText6.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
		{
               descriptionWebView.clearView();
			currentDescription = ""+matchHoroscopes.get(1).getLuckyColor();
			if(currentDescription.length()>=5){
				String title="<html><body style=\"text-align:justify\">"+ currentDescription
						+"</body></Html>";
                descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
				descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
				descriptionName.setText(context.getString(R.string.IDS_gana_kuta));
                MatchActivity.nestedTabs.getTabAt(6).select();
                showDescription(title);
            }
		}

	});
	    // Row 7 uses list index 7 and tab 7.
	    gunaText7.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
               descriptionWebView.clearView();
				currentDescription = ""+matchHoroscopes.get(7).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_bhakuta_kuta));
                    MatchActivity.nestedTabs.getTabAt(7).select();
                    showDescription(title);

                }
			}
		});

	    // Row 8 uses list index 6 and tab 8.
	    gunaText8.setOnClickListener(new View.OnClickListener() {
	       public void onClick(View v)
			{
               descriptionWebView.clearView();
				currentDescription = ""+matchHoroscopes.get(6).getLuckyColor();
				if(currentDescription.length()>=5){
					String title="<html><body style=\"text-align:justify\">"+ currentDescription
							+"</body></Html>";
                    descriptionWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
					descriptionWebView.loadData(String.format(" %s ", title), "text/html;charset=UTF-8",null);
					descriptionName.setText(context.getString(R.string.IDS_nadi_kuta));
                    MatchActivity.nestedTabs.getTabAt(8).select();
                    showDescription(title);
				}
			}
		});

	}

    /**
     * Puts the text under the key "descp" in a new DescriptionFragment's arguments and asks the
     * host MatchActivity to show that fragment, with false as the second argument.
     */
    private void showDescription(String param1) {
        Bundle args = new Bundle();
        args.putString("descp", param1);
        DescriptionFragment fragment = new DescriptionFragment();
        fragment.setArguments(args);
        ((MatchActivity) context).showFragment(fragment,false);
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_match_detail, container, false);
		metrics = new DisplayMetrics();
		// This relies on context, which onAttach sets before onCreateView runs, and on metrics,
		// which was allocated on the line above.
		initScreenMetrics();
		// These are unchecked casts, so each extra must hold an ArrayList of HoroscopeGetSet. If
		// "horomatch" is absent, matchHoroscopes is null and the first get in onActivityCreated
		// throws NullPointerException.
		horoscopes = (ArrayList<HoroscopeGetSet>) getActivity()
				.getIntent().getSerializableExtra("ho");
		matchHoroscopes = (ArrayList<HoroscopeGetSet>) getActivity()
				.getIntent().getSerializableExtra("horomatch");
		// A new dialog is made each time the view is created. setupDialog must follow immediately,
		// because the WebView and title fields only exist after the dialog's content is set.
		descriptionDialog = new Dialog(getActivity());
		setupDialog();
		
		varnaText = (TextView) rootView.findViewById(R.id.ho_varna);
		vashyaText = (TextView) rootView.findViewById(R.id.ho_vashya);
		 taraText = (TextView) rootView.findViewById(R.id.ho_tara);
		 yoniText = (TextView) rootView.findViewById(R.id.ho_yoni);
		 maitriText= (TextView) rootView.findViewById(R.id.ho_maitri);
		 ganaText= (TextView) rootView.findViewById(R.id.ho_gana);
		 bhakutaText= (TextView) rootView.findViewById(R.id.ho_bhakuta);
		 nadiText= (TextView) rootView.findViewById(R.id.ho_nadi);
		 totalText= (TextView) rootView.findViewById(R.id.tv_tot_match);

		boyText1 = (TextView) rootView.findViewById(R.id.tv_boy1);
		 boyText2 =  (TextView) rootView.findViewById(R.id.tv_boy2);
		 boyText3 =  (TextView) rootView.findViewById(R.id.tv_boy3);
		 boyText4 =  (TextView) rootView.findViewById(R.id.tv_boy4);
		 boyText5 =  (TextView) rootView.findViewById(R.id.tv_boy5);
		 boyText6 =  (TextView) rootView.findViewById(R.id.tv_boy6);
		 boyText7 =  (TextView) rootView.findViewById(R.id.tv_boy7);
		 boyText8 =  (TextView) rootView.findViewById(R.id.tv_boy8);


		girlText1 =  (TextView) rootView.findViewById(R.id.tv_girl1);
		 girlText2 =  (TextView) rootView.findViewById(R.id.tv_girl2);
		 girlText3 =  (TextView) rootView.findViewById(R.id.tv_girl3);
		 girlText4 =  (TextView) rootView.findViewById(R.id.tv_girl4);
		 girlText5 =  (TextView) rootView.findViewById(R.id.tv_girl5);
		 girlText6 =  (TextView) rootView.findViewById(R.id.tv_girl6);
		 girlText7 =  (TextView) rootView.findViewById(R.id.tv_girl7);
		 girlText8 =  (TextView) rootView.findViewById(R.id.tv_girl8);


		 gunaText1 =  (TextView) rootView.findViewById(R.id.tv_guna1);
		 gunaText2 =  (TextView) rootView.findViewById(R.id.tv_guna2);
		 gunaText3 =  (TextView) rootView.findViewById(R.id.tv_guna3);
		 gunaText4 =  (TextView) rootView.findViewById(R.id.tv_guna4);
		 gunaText5 =  (TextView) rootView.findViewById(R.id.tv_guna5);
		 gunaText6 =  (TextView) rootView.findViewById(R.id.tv_guna6);
		 gunaText7 =  (TextView) rootView.findViewById(R.id.tv_guna7);
		 gunaText8 =  (TextView) rootView.findViewById(R.id.tv_guna8);

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onActivityCreated reads LANGUAGE_CONSTANT through prefs, so this assignment has to come
		// first, and the lifecycle guarantees it does.
		prefs = Preferences.getInstance(context);
		// The value "km" is written under "come_from" every time this view is created.
		prefs.setString("come_from", "km");


		// This listener lives on the activity's shared static tab layout and refers to this
		// instance's context. Setting it through this method replaces the listener that an earlier
		// MatchDetailFragment set the same way.
		MatchActivity.nestedTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// pageIndex records the selected position before the content is switched,
				// including for position 0.
				MatchActivity.pageIndex = tab.getPosition();
				// The title stays "" for position 0 and for any position outside 1 to 8.
				String title= "";
				// Tab positions follow the on-screen guna order, which differs from the list order
				switch (tab.getPosition()) {
					case 1:
						title = "" + matchHoroscopes.get(2).getLuckyColor();
						break;
					case 2:
						title = "" + matchHoroscopes.get(3).getLuckyColor();
						break;
					case 3:
						title = "" + matchHoroscopes.get(4).getLuckyColor();
						break;
					case 4:
						title = "" + matchHoroscopes.get(0).getLuckyColor();
						break;
					case 5:
						title = "" + matchHoroscopes.get(5).getLuckyColor();
						break;
					case 6:
						title = "" + matchHoroscopes.get(1).getLuckyColor();
						break;
					case 7:
						title = "" + matchHoroscopes.get(7).getLuckyColor();
						break;
					case 8:
						title = "" + matchHoroscopes.get(6).getLuckyColor();
						break;
					default:
						break;
				}
				// Position 0 swaps in a fresh MatchDetailFragment and selects tab 0 again. Any
				// other position passes the raw text on, without the HTML wrapper or the length
				// test the click handlers use. For example, a row with no text sends the
				// four-character string "null".
				if (tab.getPosition() == 0) {
					((MatchActivity) context).showFragment(new MatchDetailFragment(), false);
					MatchActivity.nestedTabs.getTabAt(0).select();
				} else
					showDescription(title);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		// The touch listener goes on the swipe layout rather than on a single row.
		RelativeLayout parentThree = (RelativeLayout) view.findViewById(R.id.swipe_layout1);


		// A tap here acts like the first row: it selects tab 1 and shows the list entry at index
		// 2. The value is passed as is, without the "" prefix, so it may be null.
		parentThree.setOnTouchListener(new OnSwipeTouchListener(context){
			public void onTap(){
				super.onTap();
				MatchActivity.nestedTabs.getTabAt(1).select();
				showDescription(matchHoroscopes.get(2).getLuckyColor());
			}});

	}

	/**
	 * This must run after descriptionDialog is created and before setupGunaClicks, which reads
	 * descriptionWebView. A ColorDrawable with no color is transparent, so the window shows only
	 * the layout's own background.
	 */
	public void setupDialog(){
		descriptionDialog.setContentView(R.layout.description_show);
		descriptionDialog.setCancelable(true);
		descriptionDialog.setCanceledOnTouchOutside(true);
		descriptionWebView = (WebView) descriptionDialog.findViewById(R.id.guna_des);
        descriptionName = (TextView) descriptionDialog.findViewById(R.id.dis_name);
		descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The "" prefix turns a null getter result into the text "null" rather than passing null
		// to setText.
		boyText1.setText(""+matchHoroscopes.get(2).getLuckyDay());
		boyText2.setText(""+matchHoroscopes.get(3).getLuckyDay());
		boyText3.setText(""+matchHoroscopes.get(4).getLuckyDay());
		boyText4.setText(""+matchHoroscopes.get(0).getLuckyDay());
		boyText5.setText(""+matchHoroscopes.get(5).getLuckyDay());
		boyText6.setText(""+matchHoroscopes.get(1).getLuckyDay());
		boyText7.setText(""+matchHoroscopes.get(7).getLuckyDay());
		boyText8.setText(""+matchHoroscopes.get(6).getLuckyDay());

		girlText1.setText(""+matchHoroscopes.get(2).getLuckyNumber());
		girlText2.setText(""+matchHoroscopes.get(3).getLuckyNumber());
		girlText3.setText(""+matchHoroscopes.get(4).getLuckyNumber());
		girlText4.setText(""+matchHoroscopes.get(0).getLuckyNumber());
		girlText5.setText(""+matchHoroscopes.get(5).getLuckyNumber());
		girlText6.setText(""+matchHoroscopes.get(1).getLuckyNumber());
		girlText7.setText(""+matchHoroscopes.get(7).getLuckyNumber());
		girlText8.setText(""+matchHoroscopes.get(6).getLuckyNumber());


		// Each score is shown as text and then parsed back on the lines below.
		varnaText.setText(""+matchHoroscopes.get(2).getOverall());
		vashyaText.setText(""+matchHoroscopes.get(3).getOverall());
		taraText.setText(""+matchHoroscopes.get(4).getOverall());
		yoniText.setText(""+matchHoroscopes.get(0).getOverall());
		maitriText.setText(""+matchHoroscopes.get(5).getOverall());
		ganaText.setText(""+matchHoroscopes.get(1).getOverall());
		bhakutaText.setText(""+matchHoroscopes.get(7).getOverall());
		nadiText.setText(""+matchHoroscopes.get(6).getOverall());
				
		// Double.parseDouble throws NumberFormatException if any getOverall text is not numeric,
		// including "null", and that stops this method before the underlines and click handlers
		// are set.
		double varna =  (Double.parseDouble(varnaText.getText().toString()));  
	    double vashya = (Double.parseDouble(vashyaText.getText().toString()));
	    double tara = (Double.parseDouble(taraText.getText().toString()));
	    double yoni = (Double.parseDouble(yoniText.getText().toString()));
	    double maitri = (Double.parseDouble(maitriText.getText().toString()));
	    double gana = (Double.parseDouble(ganaText.getText().toString()));
	    double bhakuta = (Double.parseDouble(bhakutaText.getText().toString()));
	    double nadi = (Double.parseDouble(nadiText.getText().toString()));
	    

	    // For example, scores of 1, 2, 3, 4, 5, 6, 0 and 8 add up to 29.0, and 0.5 steps can give
	    // values such as 27.5.
	    double totalValue = varna+vashya+tara+yoni+maitri+gana+bhakuta+nadi;	    
	  		    
	    // The pattern "#.####" keeps at most four decimals and drops trailing zeros: 29.0 formats
	    // as "29", 27.50 as "27.5", and 12.123456 rounds to "12.1235".
	    DecimalFormat decFormat = new DecimalFormat("#.####");
	    
	    String result = decFormat.format(totalValue);
	    // In Hindi the maximum comes first, as "36 <out of> 27.5". Otherwise the order is
	    // "27.5<out of> 36", with no space added between the result and the resource string.
	    if(prefs.getString("LANGUAGE_CONSTANT").equalsIgnoreCase("hi"))
	    	totalText.setText("36 "+context.getString(R.string.IDS_out_of)+" "+result);
	    else
	    	totalText.setText(result+context.getString(R.string.IDS_out_of)+" 36");
	    	   	    
	    // Underline the guna labels that have a description to show
	    varnaDescription = ""+matchHoroscopes.get(2).getLuckyColor();
		if(varnaDescription.length()>=5){
			gunaText1.setPaintFlags(gunaText1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}	
			
	    vashyaDescription = ""+matchHoroscopes.get(3).getLuckyColor();
				
		if(vashyaDescription.length()>=5){
			gunaText2.setPaintFlags(gunaText2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}	    
		
	    taraDescription = ""+matchHoroscopes.get(4).getLuckyColor();
		if(taraDescription.length()>=5){
			gunaText3.setPaintFlags(gunaText3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}
		
	    yoniDescription = ""+matchHoroscopes.get(0).getLuckyColor();
		if(yoniDescription.length()>=5){
			gunaText4.setPaintFlags(gunaText4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}
		
	    maitriDescription = ""+matchHoroscopes.get(5).getLuckyColor();
		if(maitriDescription.length()>=5){
			gunaText5.setPaintFlags(gunaText5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}
		
	    ganaDescription = ""+matchHoroscopes.get(1).getLuckyColor();
		if(ganaDescription.length()>=5){
			gunaText6.setPaintFlags(gunaText6.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}	    
	    bhakutaDescription = ""+matchHoroscopes.get(7).getLuckyColor();
		if(bhakutaDescription.length()>=5){
			gunaText7.setPaintFlags(gunaText7.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}		
	    nadiDescription = ""+matchHoroscopes.get(6).getLuckyColor();
		if(nadiDescription.length()>=5){
			gunaText8.setPaintFlags(gunaText8.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);			
		}
	    
	    // This runs after onCreateView has called setupDialog, so descriptionWebView is already
	    // assigned when the handlers are attached.
	    setupGunaClicks();
						
		// The base size is 2.4 percent of the screen height in pixels, truncated to an int. For
		// example, a height of 1920 gives 46.08, which becomes 46 px. It is set in COMPLEX_UNIT_PX
		// so the result is not scaled again as sp.
		int textsize = (int)(screenHeight*2.4f/100);
		// TextSizeUtils.fitTextSize adjusts that base size for each view's typeface before it is
		// applied.
		gunaText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText1.getTypeface(),textsize));
		gunaText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText2.getTypeface(),textsize));
		gunaText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText3.getTypeface(),textsize));
		gunaText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText4.getTypeface(),textsize));
		gunaText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText5.getTypeface(),textsize));
		gunaText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText6.getTypeface(),textsize));
		gunaText7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText7.getTypeface(),textsize));
		gunaText8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(gunaText8.getTypeface(),textsize));
		
		
		boyText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText1.getTypeface(),textsize));
		boyText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText2.getTypeface(),textsize));
		boyText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText3.getTypeface(),textsize));
		boyText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText4.getTypeface(),textsize));
		boyText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText5.getTypeface(),textsize));
		boyText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText6.getTypeface(),textsize));
		boyText7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText7.getTypeface(),textsize));
		boyText8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(boyText8.getTypeface(),textsize));
		
		
		girlText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText1.getTypeface(),textsize));
		girlText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText2.getTypeface(),textsize));
		// girlText4 is sized before girlText3, which is harmless because each call touches only
		// its own view.
		girlText4.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText4.getTypeface(),textsize));
		girlText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText3.getTypeface(),textsize));
		girlText5.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText5.getTypeface(),textsize));
		girlText6.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText6.getTypeface(),textsize));
		girlText7.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText7.getTypeface(),textsize));
		girlText8.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(girlText8.getTypeface(),textsize));

		// Reports a screen view under the localized screen-name string through AppUtils.
		String screenName = context.getString(R.string.IDS_Kundali_Match_Details_SCREEN);
		AppUtils.sendScreenView(context,screenName);
		
	}
	
		
	/**
	 * Copies the default display's pixel size into the static fields. metrics must be non-null,
	 * which is why onCreateView allocates it before calling this method.
	 */
	public void initScreenMetrics(){
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;		
				
	}
}
